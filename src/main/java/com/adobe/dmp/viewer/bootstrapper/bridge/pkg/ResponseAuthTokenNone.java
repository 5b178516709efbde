/*
 * Signals that no token exists. Its wire form is only the four-byte response code, with no
 * payload.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResponseAuthTokenNone
    extends ResponseBase
{

    public Type getType()
    {
        return Type.RESPONSE_AUTH_TOKEN_NONE;
    }

    public String toString()
    {
        return "no token";
    }

    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
    }

}
