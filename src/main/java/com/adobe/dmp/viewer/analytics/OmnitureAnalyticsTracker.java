/*
 * Wraps the measurement and media measurement libraries for page, link and video tracking. The
 * constructor stores the activity that init passes to the libraries; init then configures both
 * trackers and starts the activity, and trackEvent, trackVideoEvent and dispose rely on that. All
 * tracker state is static, so instances share it. Each event first blanks every non-persisted eVar
 * and prop and then applies its own values. Slots 2, 18, 30 and 33 keep the values set at init and
 * are never cleared or overwritten by events.
 */
package com.adobe.dmp.viewer.analytics;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;

import java.util.Hashtable;

public class OmnitureAnalyticsTracker {

	public static final String TAG = "Analytics";
	/**
	 * Upper bound of the eVar and prop slots that are cleared, copied and listed; slots are
	 * numbered from 1.
	 */
	public static final int MAX_EVAR_NUMBER = 75;
	public static final int EVENT_NAME_INDEX = 1;
	public static final String DEFAULT_VIDEO_PAGE_NAME = "Video Segment";
	public static final String DEFAULT_PLAYER_NAME = "Android Native Player";
	public static final int VIDEO_NAME_INDEX = 26;
	private static final int APP_VERSION_INDEX = 2;
	private static final int SEGMENT_ID_INDEX = 18;
	private static final int CODEBASE_VERSION_INDEX = 30;
	private static final int VIEWER_TYPE_INDEX = 33;
	private static ADMS_Measurement mTracker = null;
	private static ADMS_MediaMeasurement mMediaTracker = null;
	private static Activity mActivity = null;

	public OmnitureAnalyticsTracker(Activity act) {
		mActivity = act;
	}

	public void init(AnalyticsSettings omnitureSettings) {
		mTracker = ADMS_Measurement.sharedInstance(mActivity);
		initMediaTracker();
		mTracker.configureMeasurement(omnitureSettings.account,
				omnitureSettings.trackingServer);
		mTracker.setCharSet(omnitureSettings.charSet);
		mTracker.setCurrencyCode(omnitureSettings.currencyCode);
		mTracker.setSSL(omnitureSettings.isSSLEnabled);
		mTracker.setChannel(omnitureSettings.channel);
		mTracker.setDebugLogging(omnitureSettings.isDebugTrackingEnabled);

		mTracker.setOfflineTrackingEnabled(true);

		// persistent variables
		mTracker.setEvar(APP_VERSION_INDEX, omnitureSettings.applicationVersion);
		mTracker.setProp(APP_VERSION_INDEX, omnitureSettings.applicationVersion);
		mTracker.setEvar(SEGMENT_ID_INDEX, omnitureSettings.segmentID);
		mTracker.setProp(SEGMENT_ID_INDEX, omnitureSettings.segmentID);
		mTracker.setEvar(CODEBASE_VERSION_INDEX, omnitureSettings.codeBaseVersion);
		mTracker.setProp(CODEBASE_VERSION_INDEX, omnitureSettings.codeBaseVersion);
		mTracker.setEvar(VIEWER_TYPE_INDEX, omnitureSettings.viewerType);
		mTracker.setProp(VIEWER_TYPE_INDEX, omnitureSettings.viewerType);

		mTracker.startActivity(mActivity);
	}

	private void initMediaTracker() {
		mMediaTracker = ADMS_MediaMeasurement.sharedInstance();
		Hashtable<String, Object> contextDataMapping = new Hashtable<String, Object>();

		// map contextData keys to eVars, props and events
		contextDataMapping.put("a.media.name", "eVar8,prop8");
		contextDataMapping.put("a.media.segment", "eVar28");
		contextDataMapping.put("a.contentType", "eVar9");
		contextDataMapping.put("a.media.timePlayed", "event37");
		contextDataMapping.put("a.media.view", "event38");
		contextDataMapping.put("a.media.segmentView", "event36");
		contextDataMapping.put("a.media.complete", "event39");
		
		mMediaTracker.trackMilestones = "25,50,75";
		mMediaTracker.segmentByMilestones = true;

		mMediaTracker.contextDataMapping = contextDataMapping;
		mMediaTracker.trackVars = getAllVarsList();
	}

	private String getAllVarsList() {
		// Builds "events,eVar1,prop1,eVar2,prop2,...,eVar75,prop75", so every slot this class
		// writes is listed in the media tracker's trackVars.
		String outValue = "events";

		int i = 1;
		while (i <= MAX_EVAR_NUMBER) {
			outValue += ("," + "eVar" + i + "," + "prop" + i);
			++i;
		}
		return outValue;
	}

	public void trackEvent(AnalyticsBaseEvent baseEvent) {

		// clean up values so persisted data doesn't show in wrong event
		clearForNextEvent();

		// set the base values
		setBaseEvent(baseEvent);

		// send as page view or as custom link
		if (baseEvent.isContent == true) {
			// Content events go out as a page view. Any other value, including the false that
			// TrackAnalyticsEvent sets when isContent is absent, goes through trackLink with the
			// page name.
			mTracker.track();
		} else {
			mTracker.trackLink(null, "o", baseEvent.pageName, null, null);
		}
	}

	public void trackVideoEvent(AnalyticsBaseEvent baseEvent,
			double videoLength, double videoPosition) {

		// clean up values so persisted data doesn't show in wrong event
		clearForNextEvent();
		// set the base values
		setBaseEvent(baseEvent);

		// send out state events
		if (baseEvent.eVars.get(EVENT_NAME_INDEX).equals("Video Started")) {
			// Started opens the media item with its length and the fixed player name, then plays
			// from the given position. Stopped stops and then closes, while Resumed and Paused
			// only play or stop.
			mMediaTracker.open(baseEvent.eVars.get(VIDEO_NAME_INDEX),
					videoLength, DEFAULT_PLAYER_NAME);
			mMediaTracker.play(baseEvent.eVars.get(VIDEO_NAME_INDEX),
					videoPosition);
		} else if (baseEvent.eVars.get(EVENT_NAME_INDEX).equals("Video Stopped")) {
			mMediaTracker.stop(baseEvent.eVars.get(VIDEO_NAME_INDEX),
					videoPosition);
			mMediaTracker.close(baseEvent.eVars.get(VIDEO_NAME_INDEX));
		} else if (baseEvent.eVars.get(EVENT_NAME_INDEX).equals("Video Resumed")) {
			mTracker.setAppState(DEFAULT_VIDEO_PAGE_NAME);
			mMediaTracker.play(baseEvent.eVars.get(VIDEO_NAME_INDEX),
					videoPosition);
		} else if (baseEvent.eVars.get(EVENT_NAME_INDEX).equals("Video Paused")) {
			mTracker.setAppState(DEFAULT_VIDEO_PAGE_NAME);
			mMediaTracker.stop(baseEvent.eVars.get(VIDEO_NAME_INDEX),
					videoPosition);
		}

		// Runs for every video event, so the app state ends as "Video Segment" and replaces any
		// page name set by setBaseEvent.
		mTracker.setAppState(DEFAULT_VIDEO_PAGE_NAME);
	}

	private void clearForNextEvent() {

		// clear values
		mTracker.setProducts("");
		mTracker.setAppState("");
		mTracker.setEvents("");

		for (int i = 1; i <= MAX_EVAR_NUMBER; ++i) {
			if (!isPersistedData(i)) {
				mTracker.setEvar(i, "");
				mTracker.setProp(i, "");
			}
		}
	}

	private void setBaseEvent(AnalyticsBaseEvent baseEvent) {

		// set base values
		if (baseEvent.products != null) {
			mTracker.setProducts(baseEvent.products);
		}
		if (baseEvent.pageName != null) {
			mTracker.setAppState(baseEvent.pageName);
		}
		// Events is copied even when null, unlike products and page name, which keep the "" set by
		// clearForNextEvent when absent.
		mTracker.setEvents(baseEvent.events);

		for (int i = 1; i <= MAX_EVAR_NUMBER; ++i) {
			// Persisted slots are skipped, so an event carrying eVar2 cannot replace the
			// application version set by init.
			if (!isPersistedData(i) && baseEvent.eVars.containsKey(i)) {
				mTracker.setEvar(i, baseEvent.eVars.get(i));
				mTracker.setProp(i, baseEvent.eVars.get(i));
			}
		}
	}

	private boolean isPersistedData(int eVarNumber) {
		boolean isPersisted = false;

		if (eVarNumber == APP_VERSION_INDEX || eVarNumber == SEGMENT_ID_INDEX
				|| eVarNumber == CODEBASE_VERSION_INDEX
				|| eVarNumber == VIEWER_TYPE_INDEX) {
			isPersisted = true;
		}

		return isPersisted;
	}

	public void dispose() {
		if (mTracker != null) {
			// Stops only after init has run; before that mTracker is still null.
			mTracker.stopActivity();
		}
	}
}
