package com.android.vending.billing;

/**
 * Test code only: makes the billing stand-in answer as a paid purchase would.
 */
public final class PaidBilling {

    private PaidBilling() {
    }

    public static void setPaid(boolean paid) {
        InAppBillingService.paid = paid;
    }
}
