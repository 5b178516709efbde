/*
 * Returns product information for requested items. writeToStream writes the response code, then
 * the mResponseCode name via writeUTF, then the products JSON array text via the inherited
 * safeWriteUTF.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class ResponseProductsInfo
    extends ResponseBase
{

    /**
     * Status code.
     * The name of a {@link com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode}.
     */
    public String mResponseCode;

    /**
     * JSONArray describing the products found.
     */
    public JSONArray mProductsInfo;

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.RESPONSE_PRODUCTS_INFO;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        outputStream.writeInt(getCode());
        outputStream.writeUTF(mResponseCode);
        // If there is no array, an empty string is sent in place of the JSON text, whereas an
        // empty JSONArray would send "[]".
        String productsInfo = mProductsInfo == null ? "" : mProductsInfo.toString();
        safeWriteUTF(outputStream, productsInfo, true);
    }
}
