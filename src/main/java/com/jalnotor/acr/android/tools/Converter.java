package com.jalnotor.acr.android.tools;

/**
 * Conversions from text.
 */
public abstract class Converter {

    /**
     * Converts to int; text that is not a number gives 0.
     */
    public static int convertToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
