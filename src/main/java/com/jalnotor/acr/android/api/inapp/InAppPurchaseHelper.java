/*
 * Holds the request code and in-app product code strings shared by purchase flows; the class
 * cannot be instantiated.
 */
package com.jalnotor.acr.android.api.inapp;

public final class InAppPurchaseHelper {

    public static final int REQUESTCODE = 4001;

    public static final String GAUNTLET_INAPP_CODE = "acr_gauntlet";
    public static final String SNAPSHOT_INAPP_CODE = "acr_snapshot";
    public static final String PDF_INAPP_CODE = "pdf_reader";

    private InAppPurchaseHelper() {
    }
}
