/*
 * Carries the tracking configuration that InitAnalyticsLibrary fills from JSON and
 * OmnitureAnalyticsTracker.init applies. The *String constants are the JSON keys read for each
 * field, so renaming one changes which key is looked up. Fields left unset stay null or false, and
 * toString prints them that way.
 */
package com.adobe.dmp.viewer.analytics;

public class AnalyticsSettings {
	
	public String account;
	public String charSet;
	public String currencyCode;
	public String trackingServer;
	public String channel;
	public String movieID;
	public String applicationVersion;
	public String segmentID;
	public String codeBaseVersion;
	public String viewerType;
	/**
	 * OmnitureAnalyticsTracker.init does not pass this flag, isOptInDialogEnabled, trackClickMap
	 * or trackLocal on to the measurement library.
	 */
	public boolean isTrackingServiceEnabled;
	public boolean isOptInDialogEnabled;
	public boolean isDebugTrackingEnabled;
	public boolean isSSLEnabled;
	public boolean trackClickMap;
	public boolean trackLocal;

	// build the AnalyticsSettings constants
	public static final String accountString = "account";
	public static final String charSetString = "charSet";
	public static final String currencyCodeString = "currencyCode";
	public static final String trackingServerString = "trackingServer";
	public static final String channelString = "channel";
	public static final String movieIDString = "movieID";
	public static final String applicationVersionString = "applicationVersion";
	public static final String segmentIDString = "segmentID";
	public static final String codeBaseVersionString = "codeBaseVersion";
	public static final String viewerTypeString = "viewerType";
	public static final String isTrackingServiceEnabledString = "isTrackingServiceEnabled";
	public static final String isOptInDialogEnabledString = "isOptInDialogEnabled";
	public static final String isDebugTrackingEnabledString = "isDebugTrackingEnabled";
	public static final String isSSLEnabledString = "isSSLEnabled";
	public static final String trackClickMapString = "trackClickMap";
	public static final String trackLocalString = "trackLocal";
	
	public String toString() {
		// Each field appears as a (name,value) pair, for example "(account,null)" when the account
		// was never set. The result ends with " } ", including a trailing space.
		String out = "{ AnalyticsSettings: " +
		 "(account," + account + ")" +
		", (charSet," + charSet + ")" +
		", (currencyCode," + currencyCode + ")" +
		", (trackingServer," + trackingServer + ")" +
		", (channel," + channel + ")" +
		", (movieID," + movieID + ")" +
		", (applicationVersion," + applicationVersion + ")" +
		", (segmentID," + segmentID + ")" +
		", (codeBaseVersion," + codeBaseVersion + ")" +
		", (viewerType," + viewerType + ")" +
		", (isTrackingServiceEnabled," + isTrackingServiceEnabled + ")" +
		", (isOptInDialogEnabled," + isOptInDialogEnabled + ")" +
		", (isDebugTrackingEnabled," + isDebugTrackingEnabled + ")" +
		", (isSSLEnabled," + isSSLEnabled + ")" +
		", (trackClickMap," + trackClickMap + ")" +
		", (trackLocal," + trackLocal + ")" +
		" } ";
		return out;
	}

}
