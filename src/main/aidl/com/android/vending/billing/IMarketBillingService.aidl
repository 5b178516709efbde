package com.android.vending.billing;

import android.os.Bundle;

/**
 * The Android Market's in-app billing service, version 2.
 */
interface IMarketBillingService {
    Bundle sendBillingRequest(in Bundle bundle);
}
