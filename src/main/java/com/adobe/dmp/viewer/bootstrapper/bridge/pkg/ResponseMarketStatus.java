/*
 * Sends a market status string back to the client. writeToStream writes the response code, then
 * the value as a length-prefixed modified UTF-8 string. toString returns that same value.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResponseMarketStatus
    extends ResponseBase
{
    public String mValue; 

    public Type getType()
    {
        return Type.RESPONSE_MARKET_STATUS;
    }

    public ResponseMarketStatus(String value)
    {
        mValue = value;
    }

    public String toString()
    {
        return mValue;
    }

    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mValue);
    }

}
