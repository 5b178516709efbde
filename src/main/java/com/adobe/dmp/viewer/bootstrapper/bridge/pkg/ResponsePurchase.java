package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A non-asynchronous response for a purchase request. There's either success
 * or failure. Any asynchronous notifications come later in the event
 * {@link ResponseNewPurchases} and {@link ResponsePurchaseList}.
 *
 */
public class ResponsePurchase
    extends ResponseBase
{

    /**
     * The name of a {@link com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode}.
     */
    public String mResponseCode;

    /**
     * The item id associated with this operation.
     */
    public String mItemId;

    /**
     * A constructor with specified fields.
     *
     * @param responseCode the response code
     * @param itemId the item id
     */
    public ResponsePurchase(String responseCode, String itemId)
    {
        mResponseCode = responseCode;
        mItemId = itemId;
    }

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.RESPONSE_PURCHASE;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        // Wire form: int code, then the response code name and the item id, each via writeUTF.
        // Neither may be null, because writeUTF rejects null. The client reads these fields in
        // exactly this order.
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mResponseCode);
        outputStream.writeUTF(mItemId);
    }
}
