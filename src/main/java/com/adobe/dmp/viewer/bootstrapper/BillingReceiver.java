package com.adobe.dmp.viewer.bootstrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Market's broadcasts and hands them to the {@link BillingService}:
 * a receiver's context may not bind to the Market itself.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, BillingService.class);
        context.startService(serviceIntent);
    }
}
