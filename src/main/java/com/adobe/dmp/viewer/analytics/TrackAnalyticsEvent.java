/*
 * Native extension function that turns a JSON event string into an AnalyticsBaseEvent and hands it
 * to the context's tracker. When eVar1 names one of the four video events, args[1] and args[2]
 * must hold the video length and position as numbers, and the event goes to trackVideoEvent. Every
 * other event goes to trackEvent. Any exception is logged, and the function always returns null.
 */
package com.adobe.dmp.viewer.analytics;

import android.util.Log;

import com.adobe.dmp.viewer.extensions.AnalyticsContext;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackAnalyticsEvent implements FREFunction {

	public static final String FUNCTION_NAME = "TrackAnalyticsEvent";
	public static final String TAG = "Analytics";

	public TrackAnalyticsEvent() {
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// get access to analytics service from the context that called this function
		AnalyticsContext analyticsContext = (AnalyticsContext) context;
		OmnitureAnalyticsTracker tracker = analyticsContext.getAnalyticsTracker();

		try {
			// parse each fre object for an actual object
			FREObject freEvent = args[0];
			// convert that fre object to a JSONObject
			JSONObject jEvent = new JSONObject(freEvent.getAsString());

			AnalyticsBaseEvent baseEvent = extractEvent(jEvent);
			if (isVideoEvent(baseEvent.eVars.get(OmnitureAnalyticsTracker.EVENT_NAME_INDEX))) {
				// These arguments are read only for video events, so plain events may be sent with
				// a single argument.
				double videoLength = args[1].getAsDouble();
				double videoPosition = args[2].getAsDouble();
				tracker.trackVideoEvent(baseEvent, videoLength, videoPosition);
			} else {
				// extract properties out of the JSON object to convert to an AnalyticsEvent object
				tracker.trackEvent(extractEvent(jEvent));
			}
		} catch (Exception e) {
			Log.i(TAG, " AnalyticsEvent exception : " + e);
		}
		return null;
	}

	private AnalyticsBaseEvent extractEvent(JSONObject event) {
		AnalyticsBaseEvent baseEvent = new AnalyticsBaseEvent();
		String propertyValue = "";

		// handle isContent property
		try {
			// getBoolean throws when the key is absent or not a boolean. isContent then defaults
			// to false, and the event is sent as a link.
			baseEvent.isContent = event.getBoolean(AnalyticsBaseEvent.isContentString);
		} catch (JSONException e) {
			baseEvent.isContent = false;
		}

		// handle page name
		propertyValue = getValue(event, AnalyticsBaseEvent.pageNameString);
		// An empty string counts as absent and leaves the field null; a missing key gives the same
		// result through getValue.
		if (propertyValue.length() > 0) {
			baseEvent.pageName = propertyValue;
		}

		// handle page URL
		propertyValue = getValue(event, AnalyticsBaseEvent.pageURLString);
		if (propertyValue.length() > 0) {
			baseEvent.pageURL = propertyValue;
		}

		// handle product string
		propertyValue = getValue(event, AnalyticsBaseEvent.productsString);
		if (propertyValue.length() > 0) {
			baseEvent.products = propertyValue;
		}

		// handle events string
		propertyValue = getValue(event, AnalyticsBaseEvent.eventsString);
		if (propertyValue.length() > 0) {
			baseEvent.events = propertyValue;
		}

		// add all the eVars
		int i = 1;
		while (i <= OmnitureAnalyticsTracker.MAX_EVAR_NUMBER) {
			String value = getValue(event, "eVar" + i);
			if (value.length() > 0) {
				baseEvent.eVars.put(i, value);
			}
			++i;
		}

		Log.i(TAG, "AnalyticsEvent: " + baseEvent.toString());
		return baseEvent;
	}

	/**
	 * Returns "" instead of throwing when the key is missing, and every caller treats that as no
	 * value.
	 */
	private String getValue(JSONObject event, String key) {
		String value = "";
		try {
			value = event.getString(key);
		} catch (JSONException e) {

		}
		return value;
	}

	private boolean isVideoEvent(String value) {
		boolean isVideoEvent = false;

		// Compares with the literal first, so a missing eVar1 (null) simply gives false.
		if ("Video Started".equals(value)) {
			isVideoEvent = true;
		} else if ("Video Stopped".equals(value)) {
			isVideoEvent = true;
		} else if ("Video Resumed".equals(value)) {
			isVideoEvent = true;
		} else if ("Video Paused".equals(value)) {
			isVideoEvent = true;
		}

		return isVideoEvent;
	}
}
