package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.BillingService.BillingRequest;
import com.adobe.dmp.viewer.bootstrapper.BillingService.ConfirmNotifications;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RequestPurchase;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RestoreTransactions;
import com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode;
import com.adobe.dmp.viewer.bootstrapper.Security.VerifiedPurchase;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Receives the events reported by the {@link BillingService}.
 * Subclasses implement all the abstract methods in this class.  Call {@link #startBuyPageActivity}
 * to show the buy page.
 */
public abstract class PurchaseObserver {
    private static final String TAG = "PurchaseObserver";
    /**
     * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int).
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    private Activity mActivity;

    private Method mStartIntentSender;
    /**
     * A single argument array is reused on every launch, so launches must not overlap.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * Looks the method up by reflection so the code still runs where it is absent. mActivity must
     * be non-null, and the lookup is done only here, not again on setActivity.
     */
    protected void initCompatibilityLayer() {
        try {
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    /**
     * Called with the result of {@link BillingService#checkBillingSupported}.
     * @param result the name of the response code
     */
    public abstract void onBillingSupported(
            String result);

    /**
     * Called with the result of a request sent by {@link BillingService#requestPurchase}.
     */
    public abstract void onRequestPurchaseResponse(
            RequestPurchase request, ResponseCode result);

    /**
     * Called with the result of a request sent by {@link BillingService#restoreTransactions}.
     * @param result the result of the request
     */
    public abstract void onRestoreTransactionsResponse(
            RestoreTransactions request, ResponseCode result);


    /**
     * Called when a call to the remote Android Market service fails.
     * @param request the request that resulted in the exception
     * @param errorCode the error message, if one was provided
     */
    public abstract void onRemoteExceptionThrown(BillingRequest request, String errorCode);
    
    /**
     * Called on restore.
     */
    public abstract void onPurchasesListAvailable(List<VerifiedPurchase> purchases,
            String signedData, String signature);

	/**
	 * Called with purchases reported under notification id notifId, along with their signed data
	 * and signature.
	 */
	public abstract void onPurchasesStateAvailable(
			List<VerifiedPurchase> purchases, String notifId, String signedData, String signature);

	/**
	 * Called with the result of a request sent by BillingService#confirmNotifications.
	 */
	public abstract void onConfirmNotificationsResponse(
			ConfirmNotifications request, ResponseCode responseCode);

    /**
     * Starts the buy page from the PendingIntent, through Activity.startIntentSender
     * where it is available and through PendingIntent.send otherwise.
     * @param intent the pending intent to launch
     * @param intentRequest the fill-in intent passed along with the pending intent
     */
    void startBuyPageActivity(PendingIntent intent, Intent intentRequest) {
        if (mStartIntentSender != null) {
            try {
                // This implements the method call:
                // mActivity.startIntentSender(intent.getIntentSender(), intentRequest, 0, 0, 0);

                mStartIntentSenderArgs[0] = intent.getIntentSender();
                mStartIntentSenderArgs[1] = intentRequest;
                // flagsMask, flagsValues and extraFlags are all zero.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            try {
                intent.send(mActivity, 0 /* code */, intentRequest);
            } catch (CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    
    public Activity getActivity() {
        return mActivity;
    }
}
