/*
 * Stand-in for Amazon's In-App Purchasing SDK, version 1 (com.amazon.inapp.purchasing), which no registry
 * serves: a billing service, not rebuilt here. See PurchasingManager for what it answers.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

    private final Context mContext;

    public BasePurchasingObserver(Context context) {
        mContext = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
