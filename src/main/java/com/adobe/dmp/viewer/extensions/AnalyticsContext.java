/*
 * Native-extension context that offers two analytics functions to the AIR runtime and owns a
 * tracker built on demand from the host activity. Functions reach the tracker through
 * getAnalyticsTracker. dispose releases the tracker only if one was ever created.
 */
package com.adobe.dmp.viewer.extensions;

import com.adobe.dmp.viewer.analytics.InitAnalyticsLibrary;
import com.adobe.dmp.viewer.analytics.OmnitureAnalyticsTracker;
import com.adobe.dmp.viewer.analytics.TrackAnalyticsEvent;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsContext extends FREContext {

    public static final String TAG = "AnalyticsContext";

    private OmnitureAnalyticsTracker analyticsTracker = null;

    public OmnitureAnalyticsTracker getAnalyticsTracker()
    {
       // The tracker is created on first use, so a context that never tracks never builds one.
       // Later calls return that same instance.
       if (this.analyticsTracker == null)
       {
          this.analyticsTracker = new OmnitureAnalyticsTracker(getActivity());
       }

       return this.analyticsTracker;
    }

    @Override
	public void dispose()
    {
       if (this.analyticsTracker != null)
       {
          this.analyticsTracker.dispose();
       }
    }

	@Override
	public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put(InitAnalyticsLibrary.FUNCTION_NAME, new InitAnalyticsLibrary());
        functionMap.put(TrackAnalyticsEvent.FUNCTION_NAME, new TrackAnalyticsEvent());

        return functionMap;
	}
}
