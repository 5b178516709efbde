/*
 * Extension entry point for the AIR runtime. createContext returns a BootstrapperContext when the
 * requested type equals "Bootstrapper" ignoring case, and an AnalyticsContext for any other
 * string.
 */
package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ViewerExtension implements FREExtension {

    public static final String TAG = "ViewerExtension";

	public static final String analyticsIdentifier = "Analytics";
	public static final String bootstrapperIdentifier = "Bootstrapper";

    public void initialize() {
    }
 
    public FREContext createContext(String contextType)
    {

        Log.d(TAG, "Create extension context arg: " + contextType);

    	FREContext context = null;

    	// The method is invoked on contextType, so a null type throws NullPointerException instead
    	// of yielding a context.
    	if (contextType.equalsIgnoreCase(bootstrapperIdentifier))
    	{
            context = new BootstrapperContext();
    	}
    	else
    	{
            context = new AnalyticsContext();
    	}

        return context;
    }
 
    public void dispose() {
    }
}
