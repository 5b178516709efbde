/*
 * Notifies the client of new purchases. It is written as the response code, then the notification
 * id via writeUTF, then the purchase JSON text via the inherited safeWriteUTF instead of writeUTF.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ResponseNewPurchases
    extends ResponseBase
{

    /**
     * JSONObject describing the purchases.
     */
    public JSONObject mPurchaseData;

    /**
     * An id to identify this notification.
     */
    public String mNotifyId;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.RESPONSE_NEW_PURCHASES;
    }
    
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mNotifyId);
        // If mPurchaseData is null, an empty string is sent instead of dereferencing it.
        String purchaseData = mPurchaseData == null ? "" : mPurchaseData.toString();
        safeWriteUTF(outputStream, purchaseData, true);
    }
}
