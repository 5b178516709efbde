/*
 * Carries a user name and a token back to the client. On the wire it is the response code followed
 * by both values as modified UTF-8 strings.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResponseAuthTokenNew
    extends ResponseBase
{
    /**
     * The constructor overwrites both fields, so these empty defaults are never what gets written.
     */
    String username = "";
    String token = "";

    public ResponseAuthTokenNew(String username, String token)
    {
        this.username = username;
        this.token = token;
    }

    public Type getType()
    {
        return Type.RESPONSE_AUTH_TOKEN_NEW;
    }

    public String toString()
    {
        // For example, user "u" with token "t" prints as "u/t".
        return username + "/" + token;
    }

    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        // the code, then user name and token as two utf strings.
        outputStream.writeInt(getCode());
        outputStream.writeUTF(username);
        outputStream.writeUTF(token);
    }
}
