/*
 * Exposes a full-mode WiFi lock as a write-only environment property. set("true") acquires the
 * lock, any other value releases it, and get() returns null. The lock is created once in the
 * constructor. If no WifiManager is available, set() changes nothing but still returns true.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge.environment;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.bridge.EnvironmentProperty;

/**
 * A simple write only environment property that acquires or releases a WiFi lock.
 *
 */
public class WifiLockProperty
    extends EnvironmentProperty
{

    private static final String TAG = "WifiLockProperty";

    private WifiManager.WifiLock wifiLock;

    public WifiLockProperty(Activity activity)
    {
        wifiLock = createLock(activity);
    }

    public Boolean set(String input)
    {
        // Only this exact lowercase string acquires the lock; "TRUE" or "1" release it instead.
        if (input.equals("true"))
        {
            acquireLock();
        } 
        else 
        {
            releaseLock();
        }
        return true;
    }

    public Object get()
    {
        return null;
    }

    private WifiManager.WifiLock createLock(Context context)
    {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = (wm == null) ? null : wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLockProperty");
        // a single release() undoes any number of acquire() calls.
        if (wifiLock != null)
        {
            wifiLock.setReferenceCounted(false);
        }
        return wifiLock;
    }
    
    private void acquireLock()
    {
        Log.d(TAG, "acquire lock " + (wifiLock != null));
        if (wifiLock != null)
        {
            wifiLock.acquire();
        }
    }

    private void releaseLock()
    {
        if (wifiLock != null)
        {
            wifiLock.release();
        }
    }
}
