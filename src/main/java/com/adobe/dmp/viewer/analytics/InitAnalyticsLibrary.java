/*
 * Native extension function that configures analytics from a JSON settings string. The calling
 * context must be an AnalyticsContext, and its tracker receives an AnalyticsSettings built field
 * by field from args[0]. Any failure before init, such as a wrong context type, no argument or
 * unparsable JSON, is only logged. The function always returns null to its caller.
 */
package com.adobe.dmp.viewer.analytics;

import android.util.Log;

import com.adobe.dmp.viewer.extensions.AnalyticsContext;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONException;
import org.json.JSONObject;

public class InitAnalyticsLibrary implements FREFunction {
	
	public static final String FUNCTION_NAME = "InitAnalyticsLibrary";
	public static final String TAG = "Analytics";
	
	public InitAnalyticsLibrary() {
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {		
		// get access to analytics service from the context that called this function	
		AnalyticsContext analyticsContext = (AnalyticsContext) context;
		OmnitureAnalyticsTracker tracker = analyticsContext.getAnalyticsTracker();
		// Once the JSON parses, a settings object is always passed to init, even if extraction
		// stopped early, because extractSettings catches its own JSONException.
		try {
			// parse each fre object for an actual object
			FREObject freSettings = args[0];
			// convert that fre object to a JSONObject
			JSONObject jSettings = new JSONObject(freSettings.getAsString());
			// extract settings to convert to an AnalyticsSettings object
			tracker.init(extractSettings(jSettings));
		}
		catch(Exception e)
		{
			Log.i(TAG, " InitAnalyticsLibrary exception : " + e);
		}
		return null;
	}
	
	private AnalyticsSettings extractSettings(JSONObject settings)
	{
		Log.i(TAG,"Extracting Analytics Settings");
		
		// build the AnalyticsSettings object
		AnalyticsSettings analyticsSettings = new AnalyticsSettings();
		
		// parse items out of the settings
		
		try {
			// getString and getBoolean throw on a missing key, so the first failure ends the
			// block. For example, if "channel" is missing, account, charSet, currencyCode and
			// trackingServer are set, while channel through trackLocal keep null or false.
			analyticsSettings.account = settings.getString(AnalyticsSettings.accountString);
			analyticsSettings.charSet = settings.getString(AnalyticsSettings.charSetString);
			analyticsSettings.currencyCode = settings.getString(AnalyticsSettings.currencyCodeString);
			analyticsSettings.trackingServer = settings.getString(AnalyticsSettings.trackingServerString);
			analyticsSettings.channel = settings.getString(AnalyticsSettings.channelString);
			analyticsSettings.movieID = settings.getString(AnalyticsSettings.movieIDString);
			analyticsSettings.applicationVersion = settings.getString(AnalyticsSettings.applicationVersionString);
			analyticsSettings.segmentID = settings.getString(AnalyticsSettings.segmentIDString);
			analyticsSettings.codeBaseVersion = settings.getString(AnalyticsSettings.codeBaseVersionString);
			analyticsSettings.viewerType = settings.getString(AnalyticsSettings.viewerTypeString);
			analyticsSettings.isTrackingServiceEnabled = settings.getBoolean(AnalyticsSettings.isTrackingServiceEnabledString);
			analyticsSettings.isOptInDialogEnabled = settings.getBoolean(AnalyticsSettings.isOptInDialogEnabledString);
			// isSSLEnabled is read before isDebugTrackingEnabled, the reverse of the field order,
			// so a missing debug key still leaves SSL set.
			analyticsSettings.isSSLEnabled = settings.getBoolean(AnalyticsSettings.isSSLEnabledString);
			analyticsSettings.isDebugTrackingEnabled = settings.getBoolean(AnalyticsSettings.isDebugTrackingEnabledString);
			analyticsSettings.trackClickMap = settings.getBoolean(AnalyticsSettings.trackClickMapString);
			analyticsSettings.trackLocal = settings.getBoolean(AnalyticsSettings.trackLocalString);
			
			Log.i(TAG,analyticsSettings.toString());
		} catch (JSONException e) {
			Log.i(TAG,"JSONException - Could not build AnalyticsSettings : " + e);
		}

		// return that settings object
		return analyticsSettings;
	}
}
