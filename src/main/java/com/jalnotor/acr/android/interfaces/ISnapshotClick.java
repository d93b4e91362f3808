/*
 * Declares one callback that passes the clicked item's position as an int.
 */
package com.jalnotor.acr.android.interfaces;

public interface ISnapshotClick {
    void onSnapshotClick(int position);
}
