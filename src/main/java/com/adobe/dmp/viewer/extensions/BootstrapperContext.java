/*
 * Native-extension context for the bootstrapper side. getFunctions registers four calls by name,
 * and each one casts its context back to this class to reach one shared ActivityWrapper, which is
 * built on demand from the host activity. Disposal stops the wrapper's billing service, but only
 * when some function has already created the wrapper.
 */
package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.ActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class BootstrapperContext extends FREContext {
    public static final String TAG = "BootstrapperContext";
 
    private ActivityWrapper activityWrapper = null;

    protected ActivityWrapper getActivityWrapper()
    {
        // The wrapper is built on the first request, so every function invoked on this context
        // works on the same instance.
        if (null == this.activityWrapper)
        {
            this.activityWrapper = new ActivityWrapper(getActivity());
        }

        return this.activityWrapper;
    }
 
    @Override
    public void dispose() {
 
        Log.d(TAG, "Disposing context");
 
        // Dispose context
        if (null != this.activityWrapper)
        {
            this.activityWrapper.stopBillingService();
        }
   }
 
    @Override
    public Map<String, FREFunction> getFunctions() {
 
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        // Register all functions 

        functionMap.put(InitWebViewListening.FUNCTION_NAME, new InitWebViewListening());
        functionMap.put(GetDeviceProperties.FUNCTION_NAME, new GetDeviceProperties());
        functionMap.put(ClearWebView.FUNCTION_NAME, new ClearWebView());
        functionMap.put(StartVideo.FUNCTION_NAME, new StartVideo());

        return functionMap;
    }
}
