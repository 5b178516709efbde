/*
 * Connects a socket bridge to the in-app billing service. Requests from the bridge go through the
 * onRequest methods to a BillingService. The service's results come back through the inner
 * PurchaseObserverImpl, which turns them into response objects sent with sendResponseToBridge.
 * init must run before requests are served: it builds the service on the observer's activity,
 * loads the confirmed orders from mStorageController and registers the observer with
 * ResponseHandler, and destroy undoes these steps. New purchases are kept as pending in storage
 * until the bridge confirms their notification, and already confirmed orders are only acknowledged
 * back to the service.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;

import com.adobe.dmp.viewer.bootstrapper.BillingService.BillingRequest;
import com.adobe.dmp.viewer.bootstrapper.BillingService.ConfirmNotifications;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RequestPurchase;
import com.adobe.dmp.viewer.bootstrapper.BillingService.RestoreTransactions;
import com.adobe.dmp.viewer.bootstrapper.Consts.ResponseCode;
import com.adobe.dmp.viewer.bootstrapper.Security.VerifiedPurchase;
import com.adobe.dmp.viewer.bootstrapper.bridge.SocketBridge;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseMarketStatus;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseNewPurchases;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponsePurchase;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponsePurchaseList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBillingController  extends AdtSocketBridgeClient {
	private PurchaseObserver mPurchaseObserver = new PurchaseObserverImpl();
	private BillingService mService;
	/**
	 * Holds a half-built restore result shared by onRestoreTransactionsResponse and
	 * onPurchasesListAvailable. Null means neither half of the current restore has arrived yet.
	 */
	private ResponsePurchaseList mPurchaseListResponse;
	

	@Override
	protected void destroy() {
		// Undoes init in reverse order. Once mService is null, later bridge requests take their
		// null-service branches and only log.
		ResponseHandler.unregister(mPurchaseObserver);
		if (mService != null) {
			mService.unbind();
			mService = null;
		}
		super.destroy();
	}
	
	@Override
	protected void init() {
		super.init();
		// Reflects on the observer's activity class, so setActivity must have supplied an activity
		// before init; the service context comes from that same activity.
		mPurchaseObserver.initCompatibilityLayer();
		mService = new BillingService();
    	mService.setContext(mPurchaseObserver.getActivity());
		// Besides loading confirmed orders, this creates the collections that isAlreadyConfirmed
		// and addPendingAndroidOrder rely on in onPurchasesStateAvailable.
		mStorageController.loadAndroidOrders();
        ResponseHandler.register(mPurchaseObserver);
	}
	
	@Override
	public void setActivity(Activity activity) {
		super.setActivity(activity);
		mPurchaseObserver.setActivity(activity);
		// A service is rebuilt only if one already existed, that is after init; before init the
		// activity is just recorded. A null activity leaves mService null.
		if (mService!= null) {
			mService.unbind();
			mService = null;
			if (activity != null) {
				mService = new BillingService();
				mService.setContext(activity);
			}
		}
	}
	
	private class PurchaseObserverImpl extends PurchaseObserver {
		
		@Override
		public void onBillingSupported(String returnValue) {
			logInfo("On billing supported: " + returnValue);
			ResponseMarketStatus response = new ResponseMarketStatus(returnValue);
			sendResponseToBridge(response);
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
			logInfo("On request purchase response: " + responseCode.name() + " " + request.mProductId);
			ResponsePurchase response = new ResponsePurchase(responseCode.name(), request.mProductId);
			sendResponseToBridge(response);
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) {
			logInfo("Restore transactions response: " + responseCode.name());
			
			// wasNull true means this callback is the first half of the restore pair.
			boolean wasNull = false;
			if (mPurchaseListResponse == null) {
				mPurchaseListResponse = new ResponsePurchaseList();
				wasNull = true;
			}
			
			mPurchaseListResponse.mResponseCode = responseCode.name();
			
			// A non-OK code is sent at once with whatever data is attached. An OK code that
			// arrives first is held for the list. Example: OK first is stored; the list then finds
			// a non-null response and sends both. List first is stored; OK then finds wasNull
			// false and sends.
			if (responseCode != ResponseCode.RESULT_OK || !wasNull) {
				sendResponseToBridge(mPurchaseListResponse);
				mPurchaseListResponse = null;
			}
		}

		@Override
		public void onRemoteExceptionThrown(BillingRequest request, String message) {
			logWarning(message);
		}

		@Override
		public void onPurchasesListAvailable(
				List<VerifiedPurchase> purchases, String signedData, String signature) {
			
			logInfo("Restore transactions purchase list available " + signedData);
			
			boolean wasNull = false;
			// Same pairing as onRestoreTransactionsResponse: a response created here waits for the
			// response code before it is sent.
			if (mPurchaseListResponse == null) {
				mPurchaseListResponse = new ResponsePurchaseList();
				wasNull = true;
			}
			
			JSONArray ja = new JSONArray();
	    	for (VerifiedPurchase listEntry : purchases) {
	    		ja.put(new JSONObject(listEntry.toMap()));
	    	}
	    	
	    	JSONObject purchaseDataPack = new JSONObject();
	    	try {
				purchaseDataPack.put("data", ja);
				purchaseDataPack.put("signedData", signedData);
				purchaseDataPack.put("signature", signature);
				purchaseDataPack.put("broker", "androidMarket");
				purchaseDataPack.put("userID", "");
			} catch (JSONException e) {
				// A JSON failure drops the whole pending response, including any response code
				// already stored, so this restore sends nothing to the bridge.
				logCritical("5PLA");
				mPurchaseListResponse = null;
			}
	    	
	    	if (mPurchaseListResponse != null) {
	    		mPurchaseListResponse.mPurchaseData = purchaseDataPack;
	    	}

			// Sent only when the response code arrived earlier; otherwise the response stays in
			// the field for onRestoreTransactionsResponse.
			if (!wasNull && mPurchaseListResponse != null) {
				sendResponseToBridge(mPurchaseListResponse);
				mPurchaseListResponse = null;
			}
		}

		@Override
		public void onPurchasesStateAvailable(List<VerifiedPurchase> purchases,
				String notifId, String signedData, String signature) {
			
			logInfo("New purchases available: " + signedData + " with notifId: " + notifId);
			
	    	ResponseNewPurchases response = new ResponseNewPurchases();
	    	response.mNotifyId = notifId;
	    	JSONArray ja = new JSONArray();
	    	HashSet<String> justConfirmNotifications = new HashSet<String>();
	    	
	    	// An order is matched on its order id together with its purchase state ordinal. An
	    	// unseen pair is stored as pending under its notification id and forwarded. A known
	    	// pair is not forwarded; only its notification id is collected.
	    	for (VerifiedPurchase listEntry : purchases) {
	    		if (!mStorageController.isAlreadyConfirmed(listEntry.orderId, listEntry.purchaseState.ordinal())) {
	    			mStorageController.addPendingAndroidOrder(listEntry.orderId, listEntry.purchaseState.ordinal(), listEntry.notificationId);
	    			ja.put(new JSONObject(listEntry.toMap()));
	    		} else {
	    			logInfo("Order already confirmed: " + listEntry.orderId);
	    			justConfirmNotifications.add(listEntry.notificationId);
	    		}
	    	}
	    	JSONObject purchaseDataPack = new JSONObject();
	    	// If the list is empty or every entry was already confirmed, no response goes to the
	    	// bridge.
	    	if (ja.length() > 0) {
		    	try {
					purchaseDataPack.put("data", ja);
					purchaseDataPack.put("signedData", signedData);
					purchaseDataPack.put("signature", signature);
					purchaseDataPack.put("broker", "androidMarket");
					purchaseDataPack.put("userID", "");
				} catch (JSONException e) {
					response = null;
					logCritical("5PSA");
				}
	    	} else {
	    		response = null;
	    	}
	    		
	    	if (response != null) {
	    		response.mPurchaseData = purchaseDataPack;
	    		sendResponseToBridge(response);
	    	}
	    	
	    	// Already confirmed orders are acknowledged straight to the service without the
	    	// bridge. The HashSet keeps each notification id once.
	    	if (!justConfirmNotifications.isEmpty() && mService != null) {
	    		mService.confirmNotifications(justConfirmNotifications.toArray(new String[justConfirmNotifications.size()])); 
	    	}
		}

		@Override
		public void onConfirmNotificationsResponse(
				ConfirmNotifications request, ResponseCode responseCode) {
			
			String[] notifications = request.mNotifyIds;
			String notifCat = "";
			for (int i=0; i<notifications.length; ++i) {
				notifCat += (notifications[i] + " ");
			}
			
			logInfo("Confirm notifications response " + responseCode.name() + " " + notifCat);
			// A non-OK confirmation is only logged; nothing is retried or sent to the bridge.
			if (responseCode != ResponseCode.RESULT_OK) {
				logWarning("6 " + responseCode);
			}
		}
	
	}


	@Override
	public void onRequestProductsInfo(SocketBridge bridge, Set<String> products) {
		// Product info and send-to-back requests get no response from this class.
		return;
	}
	
	@Override
	public void onRequestSendToBack(SocketBridge bridge) {
		return;
	}
	
	@Override
	public void onRequestPurchase(SocketBridge bridge, String product,	String developerPayload) {
		logInfo("Request item: " + product + " : " + developerPayload);
		// With no service the bridge gets no reply. A false return sends
		// RESULT_SERVICE_UNAVAILABLE at once; on success the outcome arrives later through
		// onRequestPurchaseResponse.
		if (mService == null) {
			logCritical("4RP");
		} else if (!mService.requestPurchase(product, developerPayload)) {
			ResponsePurchase response = new ResponsePurchase(ResponseCode.RESULT_SERVICE_UNAVAILABLE.name(), product);
			sendResponseToBridge(response);
		}
	}
	
	@Override
	public void onRequestPurchaseList(SocketBridge bridge, boolean includeReceiptData) {
		logInfo("Request purchase list");
		if (mService == null) {
			logCritical("4RPL");
		} else {
			// A failed start sends a standalone list response with only the code, leaving
			// mPurchaseListResponse untouched.
			if (!mService.restoreTransactions()) {
				ResponsePurchaseList response = new ResponsePurchaseList();
				response.mResponseCode = ResponseCode.RESULT_SERVICE_UNAVAILABLE.name();
				sendResponseToBridge(response);
			}
		}
	}
	
	@Override
	public void onRequestMarketStatus(SocketBridge bridge) {
		logInfo("Request market status");
		if (mService == null) {
			logCritical("4RMS");
		} else if (!mService.checkBillingSupported()) {
			// The failure goes through the observer's normal path, so the bridge receives the same
			// ResponseMarketStatus shape as a real result.
			mPurchaseObserver.onBillingSupported(ResponseCode.RESULT_SERVICE_UNAVAILABLE.name());
		}
	}
	
	@Override
	public void onRequestConfirmNotification(SocketBridge bridge,	String notificationId) {
		logInfo("Request confirm notification: " + notificationId);
		String[] notifArray = new String[]{notificationId};
		// Storage moves the pending orders to confirmed before the service call, so this happens
		// even if the service is missing or the confirmation fails.
		mStorageController.confirmAndroidOrders(notifArray);
		if (mService == null) {
			logCritical("4RCN");
		} else if (!mService.confirmNotifications(notifArray)) {
			logWarning("Unable to confirm " + notificationId);
		}
	}
}
