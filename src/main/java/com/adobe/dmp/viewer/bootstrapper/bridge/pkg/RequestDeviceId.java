package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * A request to return the the device id.
 *
 */
public class RequestDeviceId
    implements RequestBase
{

    /**
     * Carries no fields. Its type alone identifies the request.
     */
    public Type getType()
    {
        return Type.REQUEST_DEVICE_ID;
    }

}
