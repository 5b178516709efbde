/*
 * Routes each BillingService outcome to one static PurchaseObserver, with one method per kind of
 * answer. The responseCodeReceived overload is chosen by the request's declared type. register
 * replaces any earlier observer, and unregister clears the field only when it is handed the
 * current observer, so a late unregister from an old observer leaves a newer one in place. Only
 * register and unregister are synchronized.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.app.PendingIntent;
import android.content.Intent;

import com.adobe.dmp.viewer.bootstrapper.BillingService.BillingRequest;
import com.adobe.dmp.viewer.bootstrapper.BillingService.ConfirmNotifications;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RequestPurchase;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RestoreTransactions;
import com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode;
import com.adobe.dmp.viewer.bootstrapper.Security.VerifiedPurchase;

import java.util.List;

/**
 * Hands each answer of the {@link BillingService} to the registered {@link PurchaseObserver}.
 * Answers that come while no observer is registered are dropped.
 */
public class ResponseHandler {

    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    static void checkBillingSupportedResponse(String result) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(result);
        }
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    /**
     * Reached from RequestPurchase both for an immediate error reply and for a later RESPONSE_CODE
     * broadcast.
     */
    static void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    static void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

    static void responseCodeReceived(ConfirmNotifications request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onConfirmNotificationsResponse(request, responseCode);
        }
    }

    /**
     * The request may be of any type, including CheckBillingSupported and GetPurchaseInformation,
     * which have no other error path.
     */
    static void remoteExceptionThrown(BillingRequest request, String message) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRemoteExceptionThrown(request, message);
        }
    }

    /**
     * Reached for verified orders whose nonce is not in mPurchaseInfoNonces, which includes every
     * RESTORE_TRANSACTIONS answer.
     */
    static void purchasesListAvailable(List<VerifiedPurchase> purchases, String signedData, String signature) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onPurchasesListAvailable(purchases, signedData, signature);
        }
    }

    /**
     * notifId is the notification whose GET_PURCHASE_INFORMATION request produced these orders.
     */
    static void purchasesStateAvailable(List<VerifiedPurchase> purchases, String notifId,
            String signedData, String signature) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onPurchasesStateAvailable(purchases, notifId, signedData, signature);
        }
    }
}
