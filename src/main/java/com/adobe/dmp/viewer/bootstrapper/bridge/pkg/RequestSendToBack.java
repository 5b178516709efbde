package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * A request to send the viewer instance behind all other windows.
 *
 */
public class RequestSendToBack
    implements RequestBase
{

    public Type getType()
    {
        return Type.REQUEST_SEND_TO_BACK;
    }

}
