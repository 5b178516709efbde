package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * A request for a purchase.
 *
 */
public class RequestPurchase
    implements RequestBase
{

    /**
     * The item id.
     */
    public String mItemId;

    /**
     * Optional metadata associated with the purchase.
     */
    public String mMetadata;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        // Only the type identifies this request. mMetadata may be left null.
        return Type.REQUEST_PURCHASE;
    }
}
