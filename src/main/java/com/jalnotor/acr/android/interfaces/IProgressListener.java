/*
 * Declares no methods, so the interface serves only as a type.
 */
package com.jalnotor.acr.android.interfaces;

public interface IProgressListener {
}
