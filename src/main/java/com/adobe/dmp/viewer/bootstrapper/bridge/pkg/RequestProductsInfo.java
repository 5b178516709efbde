package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

import java.util.HashSet;
import java.util.Set;

/**
 * mItemIds starts as an empty set. Duplicate ids collapse into one entry.
 */
public class RequestProductsInfo
    implements RequestBase
{
    /**
     * A set of the itemIds whose products information is being requested.
     */
    public Set<String> mItemIds = new HashSet<String>();

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.REQUEST_PRODUCTS_INFO;
    }
}
