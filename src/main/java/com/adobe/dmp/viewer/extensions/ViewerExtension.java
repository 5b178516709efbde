package com.adobe.dmp.viewer.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ViewerExtension implements FREExtension {

    public static final String TAG = "ViewerExtension";

	public static final String analyticsIdentifier = "Analytics";
	public static final String bootstraperIdentifier = "Bootstrapper";

    public void initialize() {
    }
 
    public FREContext createContext(String arg0)
    {

        Log.d(TAG, "Create extension context arg: " + arg0);

    	FREContext context = null;

    	if (arg0.equalsIgnoreCase(bootstraperIdentifier))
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
