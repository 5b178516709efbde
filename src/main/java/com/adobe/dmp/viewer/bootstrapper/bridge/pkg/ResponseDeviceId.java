/*
 * Returns a device identifier to the client. It is written as the response code followed by the id
 * as one writeUTF string, whose encoded form is limited to 65535 bytes.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Returns a device identifier.
 *
 */
public class ResponseDeviceId
    extends ResponseBase
{
    public String mDeviceId; 

    public Type getType()
    {
        return Type.RESPONSE_DEVICE_ID;
    }

    public ResponseDeviceId(String deviceId)
    {
        mDeviceId = deviceId;
    }

    public String toString()
    {
        return mDeviceId;
    }

    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mDeviceId);
    }
}
