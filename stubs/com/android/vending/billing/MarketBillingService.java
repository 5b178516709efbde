/*
 * Stand-in for the Android Market's in-app billing service, version 2: the other end of
 * IMarketBillingService, a billing service on the device that is not rebuilt here. Whoever runs the
 * app registers it with Robolectric (ShadowApplication.setComponentNameAndServiceForBindService).
 * Billing is supported, and nothing is paid: after the buy page, a purchase's RESPONSE_CODE carries
 * RESULT_USER_CANCELED, unless the host's own call marked the item paid, and then its IN_APP_NOTIFY
 * and order follow. Restore answers the orders paid so far. It signs nothing.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mPaidItems = new HashSet<String>();
    /** The orders paid so far, by notification id. */
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private final List<String> mConfirmedNotifyIds = new ArrayList<String>();
    private long mLastId;

    public MarketBillingService(Context context) {
        mContext = context;
    }

    /** Host: lets the next purchases of the item be paid. */
    public void markPaid(String itemId) {
        mPaidItems.add(itemId);
    }

    /** Host: the notification ids that the app confirmed. */
    public List<String> getConfirmedNotifyIds() {
        return mConfirmedNotifyIds;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        long requestId = ++mLastId;
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", RESULT_OK);
        reply.putLong("REQUEST_ID", requestId);

        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            reply.remove("REQUEST_ID");
        } else if ("REQUEST_PURCHASE".equals(method)) {
            reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0,
                    new Intent("com.android.vending.billing.BUY_PAGE"), PendingIntent.FLAG_IMMUTABLE));
            String itemId = request.getString("ITEM_ID");
            // This stub posts the purchase outcome as soon as the request arrives, whether or not
            // the app ever starts PURCHASE_INTENT, unlike the Market, which answers only after the
            // user finishes the checkout that the intent opens.
            if (mPaidItems.contains(itemId)) {
                String notifyId = Long.toString(++mLastId);
                mOrders.put(notifyId, order(notifyId, packageName, itemId, request.getString("DEVELOPER_PAYLOAD")));
                respond(packageName, requestId, RESULT_OK);
                broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId), packageName);
            } else {
                respond(packageName, requestId, RESULT_USER_CANCELED);
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            List<JSONObject> orders = new ArrayList<JSONObject>();
            for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
                if (mOrders.containsKey(notifyId)) {
                    orders.add(mOrders.get(notifyId));
                }
            }
            purchaseStateChanged(packageName, request.getLong("NONCE"), orders);
            respond(packageName, requestId, RESULT_OK);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            respond(packageName, requestId, RESULT_OK);
            purchaseStateChanged(packageName, request.getLong("NONCE"), mOrders.values());
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            mConfirmedNotifyIds.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
            respond(packageName, requestId, RESULT_OK);
        } else {
            reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            reply.remove("REQUEST_ID");
        }
        return reply;
    }

    private JSONObject order(String notifyId, String packageName, String itemId, String developerPayload) {
        JSONObject order = new JSONObject();
        try {
            order.put("notificationId", notifyId);
            order.put("orderId", "order-" + notifyId);
            order.put("packageName", packageName);
            order.put("productId", itemId);
            order.put("purchaseTime", System.currentTimeMillis());
            // Every order this stub records has purchase state 0 (purchased), and it never
            // changes, unlike the Market, which can also report canceled or refunded orders.
            order.put("purchaseState", 0);
            order.put("developerPayload", developerPayload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return order;
    }

    private void respond(String packageName, long requestId, int responseCode) {
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", responseCode), packageName);
    }

    private void purchaseStateChanged(String packageName, long nonce, Iterable<JSONObject> orders) {
        JSONObject signedData = new JSONObject();
        try {
            signedData.put("nonce", nonce);
            JSONArray list = new JSONArray();
            for (JSONObject order : orders) {
                list.put(order);
            }
            signedData.put("orders", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData.toString()).putExtra("inapp_signature", ""), packageName);
    }

    /** The Market's answers come after its reply. */
    private void broadcast(final Intent intent, String packageName) {
        intent.setPackage(packageName);
        mHandler.post(new Runnable() {
            public void run() {
                mContext.sendBroadcast(intent);
            }
        });
    }
}
