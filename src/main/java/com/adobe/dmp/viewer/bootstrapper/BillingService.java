/*
 * Sends in-app billing requests to the Market's IMarketBillingService and routes the answers. Each
 * request type is a BillingRequest subclass that builds its own Bundle. runRequest either sends
 * the request now or queues it and binds, and onServiceConnected drains that queue. The Market's
 * direct reply either ends a request at once or files it in mSentRequests under its request id,
 * where a later RESPONSE_CODE broadcast, arriving through onStartCommand, finds it. A NOTIFY
 * broadcast starts GET_PURCHASE_INFORMATION, whose recorded nonce lets the PURCHASE_STATE_CHANGED
 * broadcast be told apart from a restore. All of this state is static, so every instance of the
 * service shares it.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode;
import com.adobe.dmp.viewer.bootstrapper.Security.VerifiedPurchase;
import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the Android Market's in-app billing service. A request is sent at once when the
 * Market is bound, and once it is bound otherwise. The Market's later broadcasts reach this
 * service through {@link BillingReceiver}; every answer goes on to the registered
 * {@link PurchaseObserver} through {@link ResponseHandler}.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /** The Market, once bound. */
    private static IMarketBillingService mService;

    /** The requests waiting for the Market to be bound. */
    private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /** The requests sent, by the request id that the Market gave them. */
    private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

    /** The notification id that each GET_PURCHASE_INFORMATION nonce was sent for. */
    private static HashMap<Long, String> mPurchaseInfoNonces = new HashMap<Long, String>();

    /**
     * A request to the Market.
     */
    abstract class BillingRequest {
        /**
         * Zero until the Market replies, then the reply's request id, or INVALID_REQUEST_ID when
         * the reply carried none.
         */
        protected long mRequestId;

        /**
         * Sends the request, or binds to the Market and sends it once bound.
         * @return false if the request could not be sent
         */
        public boolean runRequest() {
            if (runIfConnected()) {
                return true;
            }
            // Binding is tried only when no binder is held, and the request waits in
            // mPendingRequests until onServiceConnected sends it. If binding fails, the request is
            // neither queued nor sent, and the caller gets false.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        /**
         * Sends the request if the Market is bound. A reply that is not RESULT_OK, or that
         * carries no request id, is the final answer to the request.
         * @return true if the request was sent
         */
        public boolean runIfConnected() {
            // mService is null before the first connection and again after a disconnect or a
            // RemoteException, so runRequest falls back to binding.
            if (mService == null) {
                return false;
            }
            try {
                Bundle response = mService.sendBillingRequest(makeRequest());
                // A missing RESPONSE_CODE defaults to RESULT_ERROR's ordinal, and forOrdinal turns
                // any number outside the enum into RESULT_ERROR as well.
                ResponseCode responseCode = ResponseCode.forOrdinal(
                        response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal()));
                mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.INVALID_REQUEST_ID);
                // Example: RESULT_OK with REQUEST_ID 42 files the request under 42 and calls
                // requestSent. RESULT_OK with no REQUEST_ID calls responseCodeReceived(RESULT_OK)
                // at once, and nothing waits for a broadcast.
                if (responseCode != ResponseCode.RESULT_OK || mRequestId == Consts.INVALID_REQUEST_ID) {
                    responseCodeReceived(responseCode);
                } else {
                    mSentRequests.put(mRequestId, this);
                    requestSent(response);
                }
                // True even for an error reply: the request reached the Market and its answer has
                // already been handled.
                return true;
            } catch (RemoteException e) {
                Log.w(TAG, "remote billing service crashed");
                // Clearing mService makes the next runRequest rebind instead of reusing the dead
                // binder; this request is reported, not retried.
                mService = null;
                ResponseHandler.remoteExceptionThrown(this, e.toString());
                return false;
            }
        }

        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.API_VERSION);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }

        protected abstract Bundle makeRequest();

        /** Called with the Market's reply when the request is under way. */
        protected void requestSent(Bundle response) {
        }

        /** Called with the request's final response code. */
        protected void responseCodeReceived(ResponseCode responseCode) {
        }
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        protected Bundle makeRequest() {
            return makeRequestBundle("CHECK_BILLING_SUPPORTED");
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.checkBillingSupportedResponse(responseCode.name());
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected Bundle makeRequest() {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            return request;
        }

        @Override
        protected void requestSent(Bundle response) {
            PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
            ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * There is no responseCodeReceived override here, so the response code of a
     * GET_PURCHASE_INFORMATION reaches no observer; its answer comes as the PURCHASE_STATE_CHANGED
     * broadcast.
     */
    class GetPurchaseInformation extends BillingRequest {
        private final String mNotifyId;

        public GetPurchaseInformation(String notifyId) {
            mNotifyId = notifyId;
        }

        @Override
        protected Bundle makeRequest() {
            // The nonce goes into Security's known set and into mPurchaseInfoNonces, and the
            // second entry lets purchaseStateChanged tie the answer back to this notification id.
            long nonce = Security.generateNonce();
            mPurchaseInfoNonces.put(nonce, mNotifyId);
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, new String[] { mNotifyId });
            return request;
        }
    }

    public class RestoreTransactions extends BillingRequest {
        @Override
        protected Bundle makeRequest() {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // This nonce is not put into mPurchaseInfoNonces, which is why purchaseStateChanged
            // sends the answer to purchasesListAvailable.
            request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
            return request;
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class ConfirmNotifications extends BillingRequest {
        public final String[] mNotifyIds;

        public ConfirmNotifications(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        protected Bundle makeRequest() {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            return request;
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        // Must be called before any request on an instance that Android did not create, because
        // makeRequestBundle and bindToMarketBillingService need this Service's context.
        // attachBaseContext throws IllegalStateException if a base context is already set.
        attachBaseContext(context);
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    public boolean confirmNotifications(String[] notifyIds) {
        return new ConfirmNotifications(notifyIds).runRequest();
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this instance holds no binding.
            // mService is cleared either way, and queued requests stay queued.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // this service was not bound
        }
        mService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding to this service gives null; it is reached only through startService, as
        // BillingReceiver does.
        return null;
    }

    /**
     * Handles a broadcast of the Market that {@link BillingReceiver} handed on.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A broadcast without a request id looks up INVALID_REQUEST_ID, which is never filed,
            // so it is ignored.
            checkResponseCode(intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.INVALID_REQUEST_ID),
                    ResponseCode.forOrdinal(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            new GetPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID)).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
        }
        // If the process is killed, Android does not restart the service to redeliver this
        // broadcast.
        return START_NOT_STICKY;
    }

    private void checkResponseCode(long requestId, ResponseCode responseCode) {
        // remove makes each request get at most one answer by broadcast; an unknown or already
        // answered id does nothing.
        BillingRequest request = mSentRequests.remove(requestId);
        if (request != null) {
            request.responseCodeReceived(responseCode);
        }
    }

    /**
     * The orders answer a GET_PURCHASE_INFORMATION for a notification, or a RESTORE_TRANSACTIONS:
     * their nonce tells which.
     */
    private void purchaseStateChanged(String signedData, String signature) {
        ArrayList<VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
        // null means unreadable data or a nonce that Security does not know. verifyPurchase has
        // already removed a known nonce, so a repeat of the same broadcast is dropped here.
        if (purchases == null) {
            return;
        }
        // The nonce has already been checked in verifyPurchase; here it only chooses between the
        // notification path and the list path.
        String notifyId = mPurchaseInfoNonces.remove(Security.getNonce(signedData));
        if (notifyId != null) {
            ResponseHandler.purchasesStateAvailable(purchases, notifyId, signedData, signature);
        } else {
            ResponseHandler.purchasesListAvailable(purchases, signedData, signature);
        }
    }

    private boolean bindToMarketBillingService() {
        // setPackage makes the intent explicit to the Market package, since newer Android rejects
        // implicit intents in bindService.
        if (bindService(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE)) {
            return true;
        }
        Log.e(TAG, "Could not bind to the Market's billing service");
        return false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Queued requests are sent in the order they were queued. One that fails here with
        // RemoteException is reported and not requeued.
        mService = IMarketBillingService.Stub.asInterface(service);
        BillingRequest request;
        while ((request = mPendingRequests.poll()) != null) {
            request.runIfConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Requests already filed in mSentRequests stay there for their broadcasts, and the next
        // runRequest rebinds.
        mService = null;
    }
}
