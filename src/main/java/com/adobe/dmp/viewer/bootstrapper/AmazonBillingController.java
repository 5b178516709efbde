/*
 * Bridges a socket-based billing client to the Amazon in-app purchasing SDK, turning bridge
 * requests into SDK calls and SDK callbacks into bridge responses. Each SDK call is wrapped in a
 * PurchasingOperation that stores itself in mOperations under the request id the SDK returns.
 * SdkObserverImpl later uses that id to find the operation, feed it the response data, and finish
 * it. Purchase restore is a chain: a user-id lookup decides the starting offset, then paged
 * purchase-update requests run until the SDK reports no more. The restore flag stays set until the
 * bridge confirms the notification.
 */
package com.adobe.dmp.viewer.bootstrapper;

import android.app.Activity;
import android.content.Context;

import com.adobe.dmp.viewer.bootstrapper.bridge.ResponseBase;
import com.adobe.dmp.viewer.bootstrapper.bridge.SocketBridge;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseMarketStatus;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseNewPurchases;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponseProductsInfo;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponsePurchase;
import com.adobe.dmp.viewer.bootstrapper.bridge.pkg.ResponsePurchaseList;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon billing controller implementation
 *
 */
public class AmazonBillingController extends AdtSocketBridgeClient {
    /**
     * Created per activity in setActivity and registered with PurchasingManager only once
     * mHasObserver is set, which init does.
     */
    private BasePurchasingObserver      mPurchasingObserver;

    /**
     * Pending SDK requests keyed by request id; an entry is added when an operation starts and
     * removed in finishOperation, so callbacks for unknown ids are ignored.
     */
    private Map<String, PurchasingOperation> mOperations    = new HashMap<String, PurchasingOperation>();
    /**
     * Guards against concurrent restores; set when a restore starts and cleared on update failure,
     * on confirm notification or on destroy.
     */
    private boolean                     mIsRestoringPurchases;
    /**
     * Assigned only in onSdkAvailable, so restores from the beginning depend on that callback
     * having run first.
     */
    private Offset                      mOffsetBeginning;
    /**
     * Set from the request's test-purchases flag, then may be forced to true by GetUserIdOperation
     * before the update operation reads it.
     */
    private boolean                     getUpdateFromBeginning;
    /**
     * True only between init's registration and destroy or a null activity; every request handler
     * checks it before calling the SDK.
     */
    private boolean                     mHasObserver;

    // #############
    // # Utilities #
    // #############

    private static JSONObject encodeReceipt(Receipt entry) {
        // Builds a bridge receipt entry that is always marked PURCHASED; subscription receipts
        // also carry start and end times as epoch-millisecond strings.
        Map<String,String> values = new HashMap<String, String>();
        values.put("purchaseState",     Consts.PurchaseState.PURCHASED.name());
        values.put("sku",               entry.getSku());
        values.put("token",             entry.getPurchaseToken());
        // The period is read for every receipt but dereferenced only for subscriptions; an
        // open-ended subscription has no end date, so subscriptionEnd is left out.
        SubscriptionPeriod period = entry.getSubscriptionPeriod();
        if(entry.getItemType() == Item.ItemType.SUBSCRIPTION) {
            values.put("subscriptionStart", Long.toString(period.getStartDate().getTime()));
            if ( period.getEndDate() != null ) {
                values.put("subscriptionEnd", Long.toString(period.getEndDate().getTime()));
            }
        }

        return new JSONObject(values);
    }

    private static JSONObject encodeRevokedSku(String revokedSku) {
        // Revoked SKUs carry no receipt data, so they are reported as CANCELED entries with just
        // the SKU.
        Map<String, String> values = new HashMap<String, String>();
        values.put("purchaseState", Consts.PurchaseState.CANCELED.name());
        values.put("sku", revokedSku);

        return new JSONObject(values);
    }

    // #################
    // # Class Methods #
    // #################

    @Override
    public void setActivity(Activity context) {
        super.setActivity(context);
        // A new observer is bound to each new activity; a null activity drops the observer and
        // marks it unregistered so later requests fail fast.
        if(mActivity != null) {
            mPurchasingObserver = new SdkObserverImpl(mActivity);
        } else {
            mPurchasingObserver = null;
            mHasObserver        = false;
        }

        // Before init mHasObserver is false, so registration is left to init; after init a
        // replacement observer for the new activity is registered at once.
        if(mHasObserver) {
            PurchasingManager.registerObserver(mPurchasingObserver);
        }
    }

    /**
     * Registers the observer exactly once; if there is no activity yet or it was already
     * registered, only a warning is logged and no registration happens.
     */
    @Override
    protected void init() {
        super.init();
        if(mPurchasingObserver != null && !mHasObserver) {
            mHasObserver = true;
            PurchasingManager.registerObserver(mPurchasingObserver);
        } else {
            logCritical("Observer missing or registered before initialization. Some messages might've been dropped.");
        }
    }

    /**
     * Clearing mOperations makes any SDK callbacks still in flight find no operation and be
     * ignored.
     */
    @Override
    protected void destroy() {
        mPurchasingObserver     = null;
        mHasObserver            = false;
        mOperations.clear();
        mIsRestoringPurchases   = false;
        super.destroy();
    }

    /**
     * Without an observer the bridge gets RESULT_ERROR straight away; otherwise the purchase
     * result comes later through onPurchaseResponse.
     */
    @Override
    public void onRequestPurchase(SocketBridge bridge, String sku, String placementId) {
        if(!mHasObserver) {
            logCritical("No observer registered. Purchasing for " + sku+"failed");
            sendResponseToBridge(new ResponsePurchase(Consts.ResponseCode.RESULT_ERROR.name(), sku));
        } else {
            PurchasingOperation operation = new PurchaseSkuOperation(sku);
            operation.runOperation();
        }
    }

    /**
     * Without an observer this returns without sending any bridge response.
     */
    @Override
    public void onRequestPurchaseList(SocketBridge bridge, boolean getTestPurchases) {
        if(!mHasObserver) {
            logCritical("No observer registered. Restoring purchases failed");
            return;
        }

        // A second restore request while one is running is only logged; the running chain's
        // eventual response serves both.
        if(!mIsRestoringPurchases) {
            mIsRestoringPurchases   = true;
            getUpdateFromBeginning  = getTestPurchases;
            PurchasingOperation operation = new GetUserIdOperation();
            operation.runOperation();
        } else {
            logInfo("A restore purchases call is already under way");
        }
    }

    /**
     * Always reports the market as available, without consulting the SDK.
     */
    @Override
    public void onRequestMarketStatus(SocketBridge bridge) {
        sendResponseToBridge(new ResponseMarketStatus(Consts.ResponseCode.RESULT_OK.name()));
    }

    /**
     * The notification id is not used; confirming persists the stored Amazon offsets and ends the
     * restore, allowing the next one to start.
     */
    @Override
    public void onRequestConfirmNotification(SocketBridge bridge, String notifyId) {
        mStorageController.saveAmazonOffsets();
        mIsRestoringPurchases   = false;
    }

    /**
     * Without an observer nothing is sent back; otherwise the response is built after all
     * item-data chunks finish.
     */
    @Override
    public void onRequestProductsInfo(SocketBridge bridge, Set<String> skuList) {
        if(!mHasObserver) {
            logCritical("No observer registered. Get products info failed");
        } else {
            PurchasingOperation operation = new ProductsInfoOperation(skuList);
            operation.runOperation();
        }
    }

    /**
     * Assumes an activity has been set.
     */
    @Override
    public void onRequestSendToBack(SocketBridge bridge) {
        mActivity.moveTaskToBack(true);
    }

    /**
     * Base for each SDK request: run starts the request and returns its id, and finish reacts to
     * the outcome once the observer calls finishOperation.
     */
    private abstract class PurchasingOperation {
        private String              mRequestId;

        protected abstract String   run();
        protected abstract void     finish(boolean success);

        /**
         * A null request id means the SDK call could not be issued, so the operation fails at once
         * and is never registered.
         */
        public final void runOperation() {
            mRequestId = run();
            if(mRequestId != null) {
                mOperations.put(mRequestId, this);
            } else {
                finish(false);
            }
        }

        /**
         * The id is removed before finish runs, so a finish that calls runOperation again
         * re-registers this same object under the new request id.
         */
        public final void finishOperation(boolean success) {
            if(mRequestId != null) {
                mOperations.remove(mRequestId);
            }
            finish(success);
        }
    }

    /**
     * Fetches item data for a SKU list in chunks, accumulating results across chunks and sending
     * one combined response at the end.
     */
    private class ProductsInfoOperation extends PurchasingOperation {
        private List<String>    skus;
        private Set<String>     invalidSkus;
        private Set<Item>       itemsData;

        public ProductsInfoOperation(Collection<String> skuList) {
            // Copies the list so that removing chunk members does not change the caller's
            // collection.
            this.skus = new ArrayList<String>(skuList) ;
            this.invalidSkus = new HashSet<String>();
            this.itemsData = new HashSet<Item>();
        }

        public void addInvalidItems(Collection<String> invalidItems) {
            this.invalidSkus.addAll(invalidItems);
        }

        public void addItemsData(Collection<Item> items){
            this.itemsData.addAll(items);
        }

        @Override
        protected String       run() {
            String result;
            if (skus == null) {
                result = null;
            } else {
                // Item data is requested in chunks of at most 100 SKUs
                Set<String> currentSet;
                // Takes the first 100 SKUs; removeAll also drops any later duplicates of them, so
                // with 250 distinct SKUs the chunks are 100, 100 and 50.
                if (this.skus.size() > 100) {
                    currentSet = new HashSet<String>(this.skus.subList(0, 100));
                    this.skus.removeAll(currentSet);
                } else {
                    currentSet = new HashSet<String>(this.skus);
                    this.skus.clear();
                }
                
                result = PurchasingManager.initiateItemDataRequest(currentSet);
            }
            return result;
        }

        /**
         * Success with SKUs left starts the next chunk; the response is sent only after the last
         * chunk or on the first failure.
         */
        @Override
        protected void     finish(boolean success) {
            if(success && this.skus.size()>0)
                runOperation();
            else
            {
                // On failure the items gathered from earlier chunks are discarded and only an
                // error code is sent.
                ResponseProductsInfo response = new ResponseProductsInfo();
                if (success) {
                    JSONArray productInfo = new JSONArray();
                    try {
                        // Unavailable SKUs are listed first with itemType Invalid, followed by the
                        // valid items.
                        if (this.invalidSkus!= null){
                            for(String invalidSkuItem :this.invalidSkus) {
                                JSONObject item = new JSONObject();
                                item.put("itemType", "Invalid");
                                item.put("sku",  invalidSkuItem);
                                productInfo.put(item);
                            }
                        }
                        if (this.itemsData != null){
                            for(Item itemData : this.itemsData){
                                JSONObject item = new JSONObject();
                                item.put("itemType",         itemData.getItemType().name());
                                item.put("sku",          itemData.getSku());
                                // Optional item fields are omitted from the JSON when the SDK
                                // returns null for them.
                                if (null != itemData.getPrice()) {
                                    item.put("price",    itemData.getPrice());
                                }
                                if (null != itemData.getTitle()) {
                                    item.put("title",    itemData.getTitle());
                                }
                                if (null != itemData.getDescription()) {
                                    item.put("description", itemData.getDescription());
                                }
                                if (null != itemData.getSmallIconUrl()) {
                                    item.put("smallIconUrl", itemData.getSmallIconUrl());
                                }
                                productInfo.put(item);
                            }
                        }
                    } catch (JSONException e) {
                        // The array built so far is still sent with RESULT_OK.
                        logCritical("Error creating the item data JSON");
                    }

                    response.mResponseCode  = Consts.ResponseCode.RESULT_OK.name();
                    response.mProductsInfo  = productInfo;
                } else {
                    // A null list is reported as a developer error; any other failure is
                    // RESULT_ERROR.
                    if (this.skus == null) {
                        response.mResponseCode  = Consts.ResponseCode.RESULT_DEVELOPER_ERROR.name();
                    }
                    else {
                        response.mResponseCode  = Consts.ResponseCode.RESULT_ERROR.name();
                    }
                }
                sendResponseToBridge(response);
            }
        }

        
    }

    /**
     * Purchases one SKU; the observer sets the receipt and user id before finishing the operation
     * with success.
     */
    private class PurchaseSkuOperation extends PurchasingOperation {
        private String  sku;
        private Receipt receipt;
        private String  userID;

        public PurchaseSkuOperation(String sku) {
            this.sku = sku;
        }

        public void setReceipt(Receipt receipt) {
            this.receipt = receipt;
        }
        
        public void setUserID(String userId){
            this.userID = userId;
        }
        
        protected String   run() {
            return PurchasingManager.initiatePurchaseRequest(sku);
        }

        /**
         * Every unsuccessful purchase status, not only a cancel, is reported to the bridge as
         * RESULT_USER_CANCELED.
         */
        protected void finish(boolean success) {
            if(!success) {
                sendResponseToBridge(new ResponsePurchase(Consts.ResponseCode.RESULT_USER_CANCELED.name(), sku));
            } else {
                // A successful purchase is sent as a new-purchases notification with notify id 0
                // holding a single receipt.
                ResponseNewPurchases npr    = new ResponseNewPurchases();
                npr.mNotifyId               = "0";
                JSONArray ja                = new JSONArray();
                ja.put(encodeReceipt(receipt));

                JSONObject jircpt = new JSONObject();
                try {
                    jircpt.put("data",          ja);
                    // Amazon receipts are not signed here, so signature fields are empty and the
                    // broker field identifies the store.
                    jircpt.put("signedData",    "");
                    jircpt.put("signature",     "");
                    jircpt.put("broker",        "amazonMarket");
                    jircpt.put("userID",        userID);
                } catch(JSONException e) {
                    logCritical("Error creating the purchase list JSON");
                }
                npr.mPurchaseData = jircpt;

                sendResponseToBridge(npr);
                
            }
        }
    }

    /**
     * A simple wrapper for PurchasingManager.initiatePurchaseUpdatesRequest
     */
    private class UpdatePurchasesOperation extends PurchasingOperation {
        /* Parameter */
        protected String            userID;
        /**
         * Starts at the beginning offset or the stored one, then advances to each page's offset
         * returned by the SDK.
         */
        protected Offset            offset;
        /* Internal State */
        protected boolean                   done;

        /* Updates */
        protected Set<Receipt>      receipts = new HashSet<Receipt>();
        /**
         * Sets de-duplicate entries accumulated across all pages of the restore.
         */
        protected Set<String>       revokedSkus = new HashSet<String>();

        /**
         * Reads the offsets from storage or the observer, so the SDK must already have reported
         * availability.
         */
        public UpdatePurchasesOperation(boolean getFromBeginning) {
            if(getFromBeginning) {
                this.offset = mOffsetBeginning;
            } else {
                this.offset = Offset.fromString(mStorageController.getPurchasesOffset());
                logInfo("Doing purchaseUpdate from : " + mStorageController.getPurchasesOffset());
            }
        }

        public void addReceipts(Set<Receipt> receipts) {
            this.receipts.addAll(receipts);
        }

        public void addRevokedSkus(Set<String> skus) {
            this.revokedSkus.addAll(skus);
        }

        /**
         * Set by the observer when the SDK reports no further pages; run then refuses to issue
         * another request.
         */
        public void setCompleted() {
            done = true;
        }
        
        public void setUserID(String userId){
            this.userID = userId;
        }

        public void updateOffset(Offset offset) {
            this.offset = offset;
        }

        /**
         * Requests one page of updates from the current offset; the observer feeds the page back
         * before finishing.
         */
        protected String   run() {
            String result;
            if(!done) {
                result = PurchasingManager.initiatePurchaseUpdatesRequest(offset);
            } else {
                result = null;
                logCritical("The operation is finished and there's nothing left to execute");
            }
            return result;
        }

        /**
         * Failure sends an error and clears the restore flag; success keeps the flag set until the
         * bridge confirms.
         */
        protected void finish(boolean success) {
            if(!success) {
                ResponseBase response   = asSocketBridgeResponse(false);
                sendResponseToBridge(response);
                mIsRestoringPurchases   = false;
            } else {
                // The offset is persisted after every successful page, so a later restore resumes
                // after the pages already read.
                mStorageController.setPurchasesOffset(offset.toString());
                // While more pages remain the same object runs again; for example, three pages
                // mean three requests and one final response.
                if(!done) {
                    this.runOperation();
                } else {
                    ResponseBase response   = asSocketBridgeResponse(true);
                    sendResponseToBridge(response);
                }
            }
        }

        /**
         * Builds the final list: all accumulated receipts as PURCHASED entries followed by revoked
         * SKUs as CANCELED entries.
         */
        private ResponseBase asSocketBridgeResponse(boolean success) {
            ResponsePurchaseList response = new ResponsePurchaseList();
            if(success) {
                response.mResponseCode  = Consts.ResponseCode.RESULT_OK.toString();
                JSONArray ja            = new JSONArray();
                for(Receipt entry : receipts) {
                    ja.put(encodeReceipt(entry));
                }
                for(String revokedSku : revokedSkus) {
                    ja.put(encodeRevokedSku(revokedSku));
                }

                JSONObject jircpt = new JSONObject();
                try {
                    jircpt.put("data",          ja);
                    jircpt.put("signedData",    "");
                    jircpt.put("signature",     "");
                    jircpt.put("broker",        "amazonMarket");
                    jircpt.put("userID",        userID);
                } catch(JSONException e) {
                    logCritical("Error creating the purchase list JSON");
                }

                response.mPurchaseData  = jircpt;
            } else {
                response.mResponseCode  = Consts.ResponseCode.RESULT_ERROR.name();
            }
            return response;
        }

        
    }
    
    /**
     * First step of a restore: looks up the current Amazon user to decide whether updates must be
     * read from the beginning.
     */
    private class GetUserIdOperation extends PurchasingOperation {
        
        /**
         * Stays null when the lookup fails, because the observer sets it only for a successful
         * status.
         */
        private GetUserIdResponse userId = null;
        public void setUserId(GetUserIdResponse userId) {
            this.userId = userId;
        }

        protected String   run() {
            return PurchasingManager.initiateGetUserIdRequest();
        }

        /**
         * The update operation always follows, whether or not the user id lookup succeeded.
         */
        protected void finish(boolean success) {
            if(success && userId!=null) {
                String amazonuser = userId.getUserId();
                logInfo("current User :" + amazonuser);
                // A user not yet registered in storage has no usable stored offset, so their
                // purchases are read from the beginning.
                if (!mStorageController.isRegisteredUser(amazonuser))
                    getUpdateFromBeginning = true;
            } else {
                // Without a user id the stored offset cannot be trusted, so the restore falls back
                // to the full history.
                getUpdateFromBeginning = true;
            }
            PurchasingOperation operation = new UpdatePurchasesOperation(getUpdateFromBeginning);
            operation.runOperation();
        }

    }
    
    /**
     * Receives SDK callbacks and routes each one to the pending operation registered under the
     * response's request id.
     */
    private class SdkObserverImpl extends BasePurchasingObserver {
        public SdkObserverImpl(Context context) {
            super(context);
        }

        /**
         * Sets the beginning offset for full restores, stores it, and loads the saved offsets used
         * by later restores.
         */
        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            logInfo("Amazon sandbox mode: " + isSandboxMode);
            // In sandbox mode the beginning offset is built from its string form rather than the
            // SDK constant.
            if (isSandboxMode) {
                mOffsetBeginning = Offset.fromString("BEGINNING");
            } else {
                mOffsetBeginning = Offset.BEGINNING;
            }

            mStorageController.setBeginningOffset(mOffsetBeginning.toString());
            mStorageController.loadAmazonOffsets();
        }

        /**
         * Each page is merged into the operation, and the offset and completion flag are updated,
         * before it finishes and decides whether to request again.
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            logInfo("Got a response for purchase lists " + response.getPurchaseUpdatesRequestStatus().name());
            String requestId                                = response.getRequestId();
            // A missing entry means the request was not started here or the operation was already
            // finished or cleared, so the callback is dropped.
            PurchasingOperation rawOperation                = mOperations.get(requestId);
            if (rawOperation != null) {
                if(rawOperation instanceof UpdatePurchasesOperation) {
                    UpdatePurchasesOperation operation  = (UpdatePurchasesOperation) rawOperation;
                    // Any status other than SUCCESSFUL ends the restore with an error, and the
                    // data of that page is not used.
                    if(response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
                        operation.finishOperation(false);
                    } else {
                        operation.addReceipts(response.getReceipts());
                        operation.addRevokedSkus(response.getRevokedSkus());
                        operation.updateOffset(response.getOffset());
                        // Without more pages the operation is marked done, so its finish sends the
                        // final list instead of requesting again.
                        if(!response.isMore()) {
                            operation.setCompleted();
                        }
                        operation.setUserID(response.getUserId());
                        operation.finishOperation(true);
                    }
                } else {
                    logCritical("Unexpected operation type!");
                }
            }
        }

        /**
         * Item data is merged into the operation before finishing it, which may start the next SKU
         * chunk.
         */
        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            logInfo("Got a response for item data " + itemDataResponse.getItemDataRequestStatus().name());
            String requestId                                = itemDataResponse.getRequestId();
            PurchasingOperation rawOperation                = mOperations.get(requestId);
            if (rawOperation != null) {
                if(rawOperation instanceof ProductsInfoOperation) {
                    ProductsInfoOperation operation  = (ProductsInfoOperation) rawOperation;

                    // Unavailable SKUs fall through to the successful case so that both invalid
                    // and valid items of the chunk are recorded.
                    switch (itemDataResponse.getItemDataRequestStatus()) {

                        case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                            operation.addInvalidItems(itemDataResponse.getUnavailableSkus());
                        case SUCCESSFUL:
                            operation.addItemsData(itemDataResponse.getItemData().values());
                            operation.finishOperation(true);
                            break;
                        case FAILED:
                            operation.finishOperation(false);
                            break;
                        // Statuses not handled above finish as success without adding data, so the
                        // chain continues to the next chunk.
                        default :
                            operation.finishOperation(true);
						   break;
                    }
                } else {
                    logCritical("Unexpected operation type!");
                }
            }
        }

        /**
         * A successful purchase supplies the receipt and user id to the operation before it sends
         * the new-purchase notification.
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            logInfo("Got a response for purchase " + purchaseResponse.getPurchaseRequestStatus().name());
            String requestId                                = purchaseResponse.getRequestId();
            PurchasingOperation rawOperation                = mOperations.get(requestId);
            if (rawOperation != null) {
                if(rawOperation instanceof PurchaseSkuOperation) {
                    PurchaseSkuOperation operation  = (PurchaseSkuOperation) rawOperation;
                    // Any non-successful status finishes the operation as failed, which the bridge
                    // sees as a user cancel.
                    if(purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                        operation.finishOperation(false);
                    } else {
                        operation.setReceipt(purchaseResponse.getReceipt());
                        operation.setUserID(purchaseResponse.getUserId());
                        operation.finishOperation(true);
                    }
                } else {
                    logCritical("Unexpected operation type!");
                }
            }
        }

        /**
         * The user id response is stored on the operation only when successful; either way
         * finishing it starts the purchase updates.
         */
        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
            logInfo("Got a response for userID" + getUserIdResponse.getUserIdRequestStatus().toString());
            String requestId                                = getUserIdResponse.getRequestId();
            PurchasingOperation rawOperation                = mOperations.get(requestId);
            if (rawOperation != null) {
                if(rawOperation instanceof GetUserIdOperation) {
                    GetUserIdOperation operation  = (GetUserIdOperation) rawOperation;
                    // On failure the response is not kept, so the operation falls back to reading
                    // updates from the beginning.
                    if(getUserIdResponse.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                        operation.finishOperation(false);
                    } else {
                        operation.setUserId(getUserIdResponse);
                        operation.finishOperation(true);
                    }
                } else {
                    logCritical("Unexpected operation type!");
                }
            }
        }

    }
}
