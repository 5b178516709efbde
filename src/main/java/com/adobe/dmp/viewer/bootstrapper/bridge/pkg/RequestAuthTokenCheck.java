/*
 * A request with no fields, identified only by its REQUEST_AUTH_TOKEN_CHECK type.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

public class RequestAuthTokenCheck
    implements RequestBase
{

    public Type getType()
    {
        return Type.REQUEST_AUTH_TOKEN_CHECK;
    }

}
