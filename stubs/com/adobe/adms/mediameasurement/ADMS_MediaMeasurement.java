/*
 * Stand-in for Adobe's ADMS media measurement SDK (ADMS_MediaMeasurement), which no registry serves. It keeps
 * what the tracker sets, and each media call writes one line to the Android log instead of going to a server.
 */
package com.adobe.adms.mediameasurement;

import android.util.Log;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ADMS_MediaMeasurement {

    private static ADMS_MediaMeasurement sInstance;

    public String trackMilestones;
    public boolean segmentByMilestones;
    public Hashtable<String, Object> contextDataMapping;
    public String trackVars;

    /** The player of each open media. */
    private final Map<String, String> mPlayers = new HashMap<String, String>();

    public static ADMS_MediaMeasurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_MediaMeasurement();
        }
        return sInstance;
    }

    public void open(String name, double length, String playerName) {
        mPlayers.put(name, playerName);
        Log.i(ADMS_Measurement.TAG, "media open name=" + name + " length=" + length + " player=" + playerName);
    }

    public void play(String name, double offset) {
        Log.i(ADMS_Measurement.TAG, "media play name=" + name + " offset=" + offset + " player=" + mPlayers.get(name));
    }

    public void stop(String name, double offset) {
        Log.i(ADMS_Measurement.TAG, "media stop name=" + name + " offset=" + offset + " player=" + mPlayers.get(name));
    }

    public void close(String name) {
        Log.i(ADMS_Measurement.TAG, "media close name=" + name + " player=" + mPlayers.remove(name));
    }
}
