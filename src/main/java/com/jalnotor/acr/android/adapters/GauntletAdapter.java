/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.jalnotor.acr.android.adapters;

public class GauntletAdapter {
}
