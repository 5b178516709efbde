/*
 * Returns the client's current purchases. writeToStream writes the response code, then the
 * mResponseCode name via writeUTF, then the purchase JSON object text via the inherited
 * safeWriteUTF.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ResponsePurchaseList
    extends ResponseBase
{

    /**
     * Status code. 
     * The name of a {@link com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode}.
     */
    public String mResponseCode;

    /**
     * JSONObject describing the set of purchases.
     */
    public JSONObject mPurchaseData;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.RESPONSE_PURCHASE_LIST;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mResponseCode);
        // If there is no object, an empty string is sent in place of the JSON text, whereas an
        // empty JSONObject would send "{}".
        String purchaseData = mPurchaseData == null ? "" : mPurchaseData.toString();
        safeWriteUTF(outputStream, purchaseData, true);
    }

}
