// Stand-in for the store's in-app billing service (not rebuilt): every purchase answers unpaid.
// Only test code may set it to paid, through the package-private flag below.
package com.android.vending.billing;

import android.app.Activity;

public final class InAppBillingService {

    static boolean paid;

    private InAppBillingService() {
    }

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, paid);
    }
}
