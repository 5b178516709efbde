package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * A request to obtain a list of current purchases.
 *
 */
public class RequestPurchaseList
    implements RequestBase
{

    /**
     * True if the requester is synchronizing a complete collection of the
     * currently purchased items.
     */
    public boolean mIsComplete;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        // mIsComplete is false unless set, which marks a partial synchronization.
        return Type.REQUEST_PURCHASE_LIST;
    }

}
