/*
 * Declares three callbacks, each receiving the Comic that a click or edit action concerns.
 */
package com.jalnotor.acr.android.interfaces;

import com.jalnotor.acr.android.realm.Comic;

public interface IComicClick {

    void onComicClick(Comic comic);

    void onFavoriteClick(Comic comic);

    void editComic(Comic comic);
}
