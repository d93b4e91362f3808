/*
 * Defines the sort options and meta-search kinds used for comic lists, a page-count constant, and
 * a static search that passes straight through to RealmGuardian.
 */
package com.jalnotor.acr.android.comics;

import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import java.util.List;

public abstract class Chronicler {

    public static final int LONG_COMIC_PAGES = 50;

    public enum SORT_OPTIONS {
        astonishingSort,
        az,
        za,
        folder,
        read,
        unread
    }

    public enum META_SEARCH {
        NONE,
        SORT,
        READING,
        RECENTS,
        LONG_COMIC,
        CBR,
        CBZ
    }

    /**
     * Both the filtering and the ordering come from RealmGuardian.searchThroughComics; the
     * arguments are forwarded unchanged.
     */
    public static List<Comic> searchThroughComics(final Realm realm, final String query, final boolean favoriteOnly, final SORT_OPTIONS sort) {
        return RealmGuardian.searchThroughComics(realm, query, favoriteOnly, sort);
    }

}
