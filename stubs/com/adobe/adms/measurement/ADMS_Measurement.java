/*
 * Stand-in for Adobe's ADMS measurement SDK (ADMS_Measurement), which no registry serves. It keeps what the
 * tracker sets, and each hit writes one line to the Android log under TAG instead of going to a server.
 */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

    public static final String TAG = "ADMS";

    private static ADMS_Measurement sInstance;

    private String mAccount;
    private String mTrackingServer;
    private String mCharSet;
    private String mCurrencyCode;
    private boolean mSSL;
    private boolean mDebugLogging;
    private boolean mOfflineTrackingEnabled;
    private String mChannel;
    private String mAppState;
    private String mEvents;
    private String mProducts;
    private final Map<Integer, String> mEvars = new TreeMap<Integer, String>();
    private final Map<Integer, String> mProps = new TreeMap<Integer, String>();
    private Context mActivity;

    public static ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public void configureMeasurement(String account, String trackingServer) {
        mAccount = account;
        mTrackingServer = trackingServer;
    }

    public void setCharSet(String charSet) {
        mCharSet = charSet;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setSSL(boolean ssl) {
        mSSL = ssl;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    public void setOfflineTrackingEnabled(boolean enabled) {
        mOfflineTrackingEnabled = enabled;
    }

    public void setEvar(int index, String value) {
        mEvars.put(index, value);
    }

    public void setProp(int index, String value) {
        mProps.put(index, value);
    }

    public void setAppState(String appState) {
        mAppState = appState;
    }

    public void setEvents(String events) {
        mEvents = events;
    }

    public void setProducts(String products) {
        mProducts = products;
    }

    public void startActivity(Context activity) {
        mActivity = activity;
        Log.i(TAG, "startActivity " + activity.getClass().getName());
    }

    public void stopActivity() {
        Log.i(TAG, "stopActivity " + (mActivity == null ? null : mActivity.getClass().getName()));
        mActivity = null;
    }

    /** A page view hit. */
    public void track() {
        // In this stub, a page view hit only writes one Android log line built from the stored
        // settings; the real library sends the hit to the tracking server.
        StringBuilder hit = new StringBuilder("track account=" + mAccount + " server=" + mTrackingServer
                + " ssl=" + mSSL + " charSet=" + mCharSet + " currencyCode=" + mCurrencyCode
                + " channel=" + mChannel + " appState=" + mAppState
                + " events=" + mEvents + " products=" + mProducts);
        appendVars(hit, "eVar", mEvars);
        appendVars(hit, "prop", mProps);
        Log.i(TAG, hit.toString());
    }

    /** A custom link hit. */
    public void trackLink(String linkURL, String linkType, String linkName,
            Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        // This stub logs only the type and name and ignores linkURL, contextData and variables,
        // which the real library sends with the link hit.
        Log.i(TAG, "trackLink type=" + linkType + " name=" + linkName);
    }

    private static void appendVars(StringBuilder hit, String prefix, Map<Integer, String> vars) {
        for (Map.Entry<Integer, String> var : vars.entrySet()) {
            if (var.getValue() != null && var.getValue().length() > 0) {
                hit.append(' ').append(prefix).append(var.getKey()).append('=').append(var.getValue());
            }
        }
    }
}
