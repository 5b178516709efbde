/*
 * Stand-in for Amazon's In-App Purchasing SDK, version 1 (com.amazon.inapp.purchasing), which no registry
 * serves: a billing service, not rebuilt here. See PurchasingManager for what it answers.
 */
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String mValue;

    private Offset(String value) {
        mValue = value;
    }

    public static Offset fromString(String value) {
        return new Offset(value);
    }

    @Override
    public String toString() {
        return mValue;
    }
}
