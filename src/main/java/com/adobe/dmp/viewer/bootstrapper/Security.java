package com.adobe.dmp.viewer.bootstrapper;

import android.util.Log;

import com.adobe.dmp.viewer.bootstrapper.Consts.PurchaseState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the Market's signed data into purchases, accepting only the nonces this app sent.
 * No key is held here: the signed data and its signature go on to the viewer unchanged.
 */
public class Security {
    private static final String TAG = "Security";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The nonces sent to the Market and not answered yet. */
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * An order of the signed data.
     */
    public static class VerifiedPurchase {
        public PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;

        /**
         * The order for the viewer, under the keys that the Amazon receipts use where they mean the same.
         */
        public Map<String, String> toMap() {
            Map<String, String> values = new HashMap<String, String>();
            values.put("purchaseState", purchaseState.name());
            values.put("sku", productId);
            values.put("orderId", orderId);
            values.put("notificationId", notificationId);
            values.put("purchaseTime", Long.toString(purchaseTime));
            values.put("developerPayload", developerPayload);
            return values;
        }
    }

    public static long generateNonce() {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Returns the nonce of the signed data, 0 when it has none.
     */
    public static long getNonce(String signedData) {
        try {
            return new JSONObject(signedData).optLong("nonce");
        } catch (JSONException e) {
            return 0L;
        }
    }

    /**
     * Returns the orders of the signed data, or null when it can't be read
     * or its nonce is not one that this app sent.
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        try {
            JSONObject json = new JSONObject(signedData);
            if (!sKnownNonces.remove(json.optLong("nonce"))) {
                Log.w(TAG, "Nonce not found: " + json.optLong("nonce"));
                return null;
            }
            JSONArray orders = json.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                VerifiedPurchase purchase = new VerifiedPurchase();
                purchase.purchaseState = PurchaseState.forOrdinal(order.getInt("purchaseState"));
                purchase.productId = order.getString("productId");
                purchase.orderId = order.optString("orderId", null);
                purchase.notificationId = order.optString("notificationId", null);
                purchase.purchaseTime = order.getLong("purchaseTime");
                purchase.developerPayload = order.optString("developerPayload", null);
                purchases.add(purchase);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception: ", e);
            return null;
        }
        return purchases;
    }
}
