package com.adobe.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service another app binds to push the signed-in user's token:
 * it gives {@link TokenServiceImpl} its context and hands it out.
 */
public class TokenService extends Service {

	private TokenServiceImpl mTokenService;

	@Override
	public void onCreate() {
		super.onCreate();
		TokenServiceImpl.setContext(this);
		mTokenService = new TokenServiceImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mTokenService;
	}
}
