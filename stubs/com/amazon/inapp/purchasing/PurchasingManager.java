/*
 * Stand-in for Amazon's In-App Purchasing SDK, version 1 (com.amazon.inapp.purchasing), which no registry
 * serves: a billing service, not rebuilt here. It runs in sandbox mode: each initiate...Request returns a new
 * request id and answers the registered observer later, on the main thread. Item data comes from a catalog
 * that the host fills; nothing is paid unless the host's own call marks a SKU paid; the user id is the one
 * the host set, and without one the user id request fails.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {

    private static BasePurchasingObserver sObserver;
    private static int sRequestCount;
    private static String sUserId;
    private static final Map<String, Item> sCatalog = new HashMap<String, Item>();
    private static final Set<String> sPaidSkus = new HashSet<String>();
    private static final List<Receipt> sReceipts = new ArrayList<Receipt>();

    private PurchasingManager() {
    }

    /** Host: puts an item in the catalog that item data requests read. */
    public static void addCatalogItem(Item item) {
        sCatalog.put(item.getSku(), item);
    }

    /** Host: lets the next purchases of the SKU succeed. */
    public static void markPaid(String sku) {
        sPaidSkus.add(sku);
    }

    /** Host: the signed-in Amazon user, or null for none. */
    public static void setUserId(String userId) {
        sUserId = userId;
    }

    /** Host: forgets the observer, the catalog, the paid SKUs, the receipts and the user. */
    public static void reset() {
        sObserver = null;
        sUserId = null;
        sCatalog.clear();
        sPaidSkus.clear();
        sReceipts.clear();
    }

    public static void registerObserver(BasePurchasingObserver observer) {
        sObserver = observer;
        answer(new Answer() {
            public void to(BasePurchasingObserver observer) {
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        final String userId = sUserId;
        answer(new Answer() {
            public void to(BasePurchasingObserver observer) {
                observer.onGetUserIdResponse(new GetUserIdResponse(requestId, userId == null
                        ? GetUserIdResponse.GetUserIdRequestStatus.FAILED
                        : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = newRequestId();
        final Map<String, Item> items = new HashMap<String, Item>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (sCatalog.containsKey(sku)) {
                items.put(sku, sCatalog.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        answer(new Answer() {
            public void to(BasePurchasingObserver observer) {
                observer.onItemDataResponse(new ItemDataResponse(requestId, unavailable.isEmpty()
                        ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                        : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items, unavailable));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId();
        Receipt receipt = null;
        if (sPaidSkus.contains(sku)) {
            Item item = sCatalog.get(sku);
            Item.ItemType type = item == null ? Item.ItemType.ENTITLED : item.getItemType();
            receipt = new Receipt(sku, type, "token-" + requestId,
                    type == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod(new Date(), null) : null);
            sReceipts.add(receipt);
        }
        final Receipt paid = receipt;
        final String userId = sUserId;
        answer(new Answer() {
            public void to(BasePurchasingObserver observer) {
                observer.onPurchaseResponse(new PurchaseResponse(requestId, paid == null
                        ? PurchaseResponse.PurchaseRequestStatus.FAILED
                        : PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, paid, userId));
            }
        });
        return requestId;
    }

    /** Lists the receipts after the offset, which counts the receipts already listed, in one page. */
    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = newRequestId();
        String from = offset == null ? null : offset.toString();
        int start = from == null || Offset.BEGINNING.toString().equals(from) ? 0 : Integer.parseInt(from);
        final Set<Receipt> receipts = new LinkedHashSet<Receipt>(sReceipts.subList(Math.min(start, sReceipts.size()), sReceipts.size()));
        final Offset next = Offset.fromString(Integer.toString(sReceipts.size()));
        final String userId = sUserId;
        answer(new Answer() {
            public void to(BasePurchasingObserver observer) {
                observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, userId,
                        receipts, new HashSet<String>(), next, false));
            }
        });
        return requestId;
    }

    private interface Answer {
        void to(BasePurchasingObserver observer);
    }

    private static String newRequestId() {
        return "request-" + (++sRequestCount);
    }

    private static void answer(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sObserver != null) {
                    answer.to(sObserver);
                }
            }
        });
    }
}
