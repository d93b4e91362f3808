/*
 * Declares one callback that receives a clicked view together with its ComicsCollection.
 */
package com.jalnotor.acr.android.interfaces;

import android.view.View;

import com.jalnotor.acr.android.realm.ComicsCollection;

public interface ICollectionClick {
    void onCollectionClick(View view, ComicsCollection comicsCollection);
}
