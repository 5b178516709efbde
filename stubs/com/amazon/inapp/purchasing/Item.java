/*
 * Stand-in for Amazon's In-App Purchasing SDK, version 1 (com.amazon.inapp.purchasing), which no registry
 * serves: a billing service, not rebuilt here. See PurchasingManager for what it answers.
 */
package com.amazon.inapp.purchasing;

public final class Item {

    public enum ItemType {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    private final String mSku;
    private final ItemType mItemType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;
    private final String mSmallIconUrl;

    public Item(String sku, ItemType itemType, String price, String title, String description, String smallIconUrl) {
        mSku = sku;
        mItemType = itemType;
        mPrice = price;
        mTitle = title;
        mDescription = description;
        mSmallIconUrl = smallIconUrl;
    }

    public String getSku() {
        return mSku;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSmallIconUrl() {
        return mSmallIconUrl;
    }
}
