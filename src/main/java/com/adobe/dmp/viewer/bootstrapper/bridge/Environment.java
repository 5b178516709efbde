/*
 * Keeps a static registry of named environment properties built from an Activity, so other code
 * can look up the fullscreen and Wi-Fi lock handlers by string name. init fills both the map and
 * the two public fields, so lookups only succeed after it has run.
 */
package com.adobe.dmp.viewer.bootstrapper.bridge;

import android.app.Activity;
import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.bridge.environment.FullscreenProperty;
import com.adobe.dmp.viewer.bootstrapper.bridge.environment.WifiLockProperty;

import java.util.HashMap;
import java.util.Map;

public class Environment {

	private static Map<String, EnvironmentProperty> 
	properties = new HashMap<String, EnvironmentProperty>();
	
	public static FullscreenProperty fullscreen;
	public static WifiLockProperty wifiLock;
	
	public static final String FULLSCREEN_PROPERTY = "FULLSCREEN_MODE";
	public static final String WIFI_LOCK_PROPERTY = "WIFI_LOCK";
	
	public static void init(Activity activity) {
		Log.d("Environment", "init");
		properties.put(FULLSCREEN_PROPERTY, fullscreen = new FullscreenProperty(activity));		
		properties.put(WIFI_LOCK_PROPERTY, wifiLock = new WifiLockProperty(activity));
	}
	
	/**
	 * Returns null after a warning log for any name that is not registered, which includes every
	 * name before init.
	 */
	public static EnvironmentProperty getPropertyByName(String name) {
		EnvironmentProperty p = properties.get(name);
		if(p == null) {
			Log.w("Environment", "property "+name+"not found.");
		}
		return p;
	}
	
}
