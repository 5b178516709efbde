/*
 * Bridges the clearWebView call. It reads a URL string from the first argument, hands it to the
 * context's shared ActivityWrapper and returns the wrapper's boolean wrapped as an FREObject.
 */
package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ClearWebView implements FREFunction {

    public static final String FUNCTION_NAME = "clearWebView";
    
    public FREObject call(FREContext context, FREObject[] args) {
        
        Log.i(BootstrapperContext.TAG, "ClearWebView invoked");
        
        BootstrapperContext bootContext = (BootstrapperContext) context;

        FREObject returnValue = null;
        
        // Any exception here, including one from an empty argument array, is only logged, and the
        // caller then receives null instead of a boolean.
        try {
            String currentURL = args[0].getAsString();
            boolean success = bootContext.getActivityWrapper().clearWebView(currentURL);            
            returnValue = FREObject.newObject(success);
            
        } catch (Exception e) {
            Log.e(BootstrapperContext.TAG, "ERROR " + e.getMessage());
        }
        
        return returnValue;
    }

}
