/*
 * Stand-in for Amazon's In-App Purchasing SDK, version 1 (com.amazon.inapp.purchasing), which no registry
 * serves: a billing service, not rebuilt here. See PurchasingManager for what it answers.
 */
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {

    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final String mRequestId;
    private final PurchaseRequestStatus mStatus;
    private final Receipt mReceipt;
    private final String mUserId;

    PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt, String userId) {
        mRequestId = requestId;
        mStatus = status;
        mReceipt = receipt;
        mUserId = userId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return mStatus;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }

    public String getUserId() {
        return mUserId;
    }
}
