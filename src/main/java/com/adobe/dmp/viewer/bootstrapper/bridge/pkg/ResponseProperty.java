package com.adobe.dmp.viewer.bootstrapper.bridge.pkg;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets or sets a platform property. If just the name is given as a property
 * then it's interpreted as a get; otherwise if there is a value associated
 * with it then it's interpreted as a set.
 *
 */
public class ResponseProperty
    extends ResponseBase
{

    /**
     * The property name.
     */
    public String mName;

    /**
     * The new value.
     */
    public Object mValue;

    /**
     * The old value.
     */
    public Object mOldValue;

    /**
     * A canonical constructor with required fields specified.
     * @param name property name
     */
    public ResponseProperty(String name)
    {
        mName = name;
    }

    /**
     * {@inheritDoc}
     */
    public Type getType()
    {
        return Type.RESPONSE_PROPERTY;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToStream(DataOutputStream outputStream)
        throws IOException
    {
        // The whole property travels as one JSON string after the int code, for example
        // {"name":"fullscreen","value":"below"}.
        JSONObject status = new JSONObject();
        try 
        {
            status.put("name", mName);
            // A null mValue is written as JSON null, so "value" is always present. put with a null
            // value removes the key, so a null mOldValue leaves "oldValue" out.
            status.put("value", mValue == null? JSONObject.NULL : mValue);
            status.put("oldValue", mOldValue);

            // Nothing is written until the JSON is complete, so a JSONException sends neither the
            // code nor the payload.
            outputStream.writeInt(getCode());
            outputStream.writeUTF(status.toString());
        }
        catch (JSONException ex)
        {
        }
    }

}
