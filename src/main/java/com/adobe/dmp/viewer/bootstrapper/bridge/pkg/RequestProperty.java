package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.RequestBase;

/**
 * Gets or sets a platform property.
 *
 */
public class RequestProperty
    implements RequestBase
{
    /**
     * mOperation is expected to hold one of these two strings. mValue matters only for
     * PROPERTY_SET.
     */
    public static final String PROPERTY_GET = "get";
    public static final String PROPERTY_SET = "set";
    
    /**
     * Currently: "get" or "set".
     */
    public String mOperation;

    /**
     * The platform property name.
     */
    public String mName;

    /**
     * A non-null value if the opperation is "set".
     */
    public String mValue;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.REQUEST_PROPERTY;
    }

}
