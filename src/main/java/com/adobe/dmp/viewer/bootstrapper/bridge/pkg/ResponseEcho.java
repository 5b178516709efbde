package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A response object used of echo/ping purposes.
 *
 */
public class ResponseEcho
    extends ResponseBase
{

    /**
     * A value to send back to the client.
     */
    public String mMessage;

    public Type getType()
    {
        return Type.RESPONSE_ECHO;
    }

    public String toString()
    {
        return mMessage;
    }

    public ResponseEcho(String msg)
    {
        mMessage = msg;
    }

    /**
     * Wire form: int code, then mMessage via writeUTF. mMessage must not be null and must fit in
     * 65535 encoded bytes.
     */
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mMessage);
    }

}
