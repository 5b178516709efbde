package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * A request object used of echo/ping purposes.
 *
 */
public class RequestEcho
    implements RequestBase
{

    /**
     * A value to send back to the client.
     */
    public String echoMessage;

    /**
     * Canonical type for the class.
     * @return the canonical RequestEcho type
     */
    public Type getType()
    {
        return Type.REQUEST_ECHO;
    }

    /**
     * Returns echoMessage as is, so the result is null when no message was set.
     */
    public String toString()
    {
        return echoMessage;
    }

}
