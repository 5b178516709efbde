/*
 * Receives a username and token over a Binder interface, keeps them in static fields mirrored to
 * the private "prefsTokens" preferences, and then asks the socket bridge client to re-check the
 * auth token. All state is static, so every instance and caller shares one pending pair.
 * setContext must run before any store or read, because both reach the preferences through that
 * context. Logout stores empty strings, which getPendingToken returns as a pair, while
 * clearPendingToken removes both keys so that getPendingToken returns null.
 */
package com.adobe.auth;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.bridge.SocketBridgeClient;

public class TokenServiceImpl extends ITokenService.Stub {
	
	private static SocketBridgeClient bridgeClient = null;

    private static Context context = null;

	public static String TS_USERNAME = "username";
	public static String TS_TOKEN = "token";
	public static String TS_PREFS = "prefsTokens";
	
	private static String username = null;
	private static String token = null;
	
	public TokenServiceImpl() {
	}
	
	/**
	 * The first context is kept unless a Service arrives. Activity then Service keeps the Service,
	 * and Service then Activity also keeps the Service.
	 */
	public static void setContext(Context ctx) {
		if(context == null || ctx instanceof Service) {
			context = ctx;
		}
	}
	
	public static void setBridgeClient(SocketBridgeClient bridgeClient) {
		TokenServiceImpl.bridgeClient = bridgeClient;
	}

	@Override
	public void setUserInfo(String username, String token) throws RemoteException {
		Log.i("TokenServiceImpl","got token for " + username);
		storePendingToken(username, token);
		if(bridgeClient != null) {
			bridgeClient.onRequestAuthTokenCheck(null);
		} else {
			Log.w("TokenServiceImpl","not bridge found");
		}
	}

	@Override
	public void logout() throws RemoteException {
		Log.i("TokenServiceImpl","logout");
		storePendingToken("", "");
		if(bridgeClient != null) {
			bridgeClient.onRequestAuthTokenCheck(null);
		} else {
			Log.w("TokenServiceImpl","not bridge found");
		}
	}	

	/**
	 * A null argument removes its preference key instead of storing it. commit writes
	 * synchronously before the method returns.
	 */
	private static synchronized void storePendingToken(String username, String token) {
		TokenServiceImpl.username = username;
		TokenServiceImpl.token = token;
		SharedPreferences sp = context.getSharedPreferences(TS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		if(username != null) {
			spEditor.putString(TS_USERNAME, username);
		} else {
			spEditor.remove(TS_USERNAME);
		}
		if(token != null) {
			spEditor.putString(TS_TOKEN, token);
		} else {
			spEditor.remove(TS_TOKEN);
		}
		spEditor.commit();
	}
	
	/**
	 * Returns null if no username or token in tokenservice
	 * 
	 **/
	public static synchronized String[] getPendingToken() {
		String[] ret = null;
		if(username != null && token != null) {
			ret = new String[] {username,token};
		} else {
			// On a cache miss both values are reloaded from preferences, overwriting the cached
			// pair even when a key is absent.
			SharedPreferences sp = context.getSharedPreferences(TS_PREFS, Context.MODE_PRIVATE);
			username = sp.getString(TS_USERNAME, null);
			token = sp.getString(TS_TOKEN, null);
			if(username != null && token != null) {
				ret = new String[] {username,token};
			}
		}
		return ret;
	}
	
	public static void clearPendingToken() {
		storePendingToken(null, null);
	}

}
