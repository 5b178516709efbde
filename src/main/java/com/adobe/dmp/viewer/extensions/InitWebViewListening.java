/*
 * Bridges initWebViewListening. It takes no arguments, asks the context's shared ActivityWrapper
 * to start web view listening and returns that boolean result to the caller.
 */
package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class InitWebViewListening implements FREFunction {

    public static final String FUNCTION_NAME = "initWebViewListening";
    
    public FREObject call(FREContext context, FREObject[] args) {
        
        Log.i(BootstrapperContext.TAG, "InitWebViewListening invoked");
        
        BootstrapperContext bootContext = (BootstrapperContext) context;

        FREObject returnValue = null;
      
        // Only FREWrongThreadException is caught, and in that case the caller gets null. Any
        // unchecked exception propagates out of call.
        try {
            boolean success = bootContext.getActivityWrapper().initWebViewListening();
            returnValue = FREObject.newObject(success);
            
        } catch (FREWrongThreadException e) {
            Log.e(BootstrapperContext.TAG, "ERROR " + e.getMessage());
        }
        
        return returnValue;
    }
}
