/*
 * Answers getDeviceProperties with a JSON string describing the device, built from
 * android.os.Build fields. It reads no arguments and never touches the context.
 */
package com.adobe.dmp.viewer.extensions;

import android.os.Build;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

public class GetDeviceProperties implements FREFunction {

    public static final String FUNCTION_NAME = "getDeviceProperties";

    public FREObject call(FREContext context, FREObject[] args)
    {
    	Log.i(BootstrapperContext.TAG, "GetDeviceProperties invoked");

        JSONObject returnJSON = new JSONObject();
        FREObject returnValue = null;
        
        try
        {
            returnJSON.put("DEVICE_NAME", Build.MODEL);
            returnJSON.put("MANUFACTURER", Build.MANUFACTURER);
            // The API level goes in as a JSON number, unlike the two text fields.
            returnJSON.put("OS_VERSION", Build.VERSION.SDK_INT);

            // If adding a field or wrapping the string throws, the error is logged and null is
            // returned.
            returnValue = FREObject.newObject(returnJSON.toString());

        } catch (Exception e) {
            Log.e(BootstrapperContext.TAG, "ERROR " + e.getMessage());
    	}

    	return returnValue;
    }

}
