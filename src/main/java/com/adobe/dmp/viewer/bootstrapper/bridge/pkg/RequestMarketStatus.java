/*
 * A request with no fields, identified only by its REQUEST_MARKET_STATUS type.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

public class RequestMarketStatus
    implements RequestBase
{
    public Type getType()
    {
        return Type.REQUEST_MARKET_STATUS;
    }

}
