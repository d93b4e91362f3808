/*
 * Keeps user-level app state in memory and stores it as Gson JSON strings through PrefsManager:
 * the User, the search history set and the loading messages read from assets. Each cached field is
 * filled lazily by its getter on first use, and the mutators call those getters before touching
 * the field, so callers need no separate load step. The access checks combine the app's
 * versionName with flags on the User. migrateData moves a library stored in old preferences into
 * Realm once, matching comics by name, then clears the old key so that hasDataToMigrate turns
 * false.
 */
package com.jalnotor.acr.android.models;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jalnotor.acr.android.events.OldDataMigratedEvent;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataContainer {

    /**
     * After migration, this key receives the raw old library JSON.
     */
    private static final String PREFS_COMICS_LIB_BCK = "PREFS_COMICS_LIB_BCK";

    private static final String PREFS_USER = "PREFS_USER";

    private static final String PREFS_SEARCH_HISTORY = "PREFS_SEARCH_HISTORY";

    private static final String COMICS_LIB_KEY = "COMICS_LIB_KEY";

    /**
     * The check runs before adding and uses ">", so the set can hold 25 entries: at 24 nothing is
     * dropped and the add makes 25; at 25 one entry is dropped and the add makes 25 again.
     */
    private static final int MAX_SEARCH_HISTORY_SIZE = 24;

    private User currentUser;

    private Gson gson = new Gson();

    private List<LoadingMessage> listLoadingMessages;

    private Set<String> listSuggestions;

    /**
     * Starts empty on each instance and is never written to preferences.
     */
    private List<String> listComicsLoadedFromCloud = new ArrayList<>();

    /**
     * On the first call, reads the stored JSON, or creates a default User if the key is missing.
     * Later calls return the same cached object, so edits to it reach storage only through
     * saveUser.
     */
    public User getCurrentUser() {
        if (currentUser == null) {
            String data = PrefsManager.getString(PREFS_USER);

            if (data == null) {
                currentUser = new User();
            } else {
                currentUser = gson.fromJson(data, User.class);
            }
        }

        return currentUser;
    }

    /**
     * Writes the whole cached User as one JSON string under PREFS_USER.
     */
    public void saveUser() {
        PrefsManager.edit(PREFS_USER, gson.toJson(currentUser));
    }

    public void setLastReadComic(final String comicId) {
        getCurrentUser().lastReadComicId = comicId;
        saveUser();
    }


    public List<String> getListComicsLoadedFromCloud() {
        return listComicsLoadedFromCloud;
    }

    /**
     * Reloads from assets whenever the cached list is null or empty. If reading or parsing fails,
     * the failure is logged and the previous value, possibly null, is returned.
     */
    public List<LoadingMessage> getListMessages(final Context pContext) {
        if (listLoadingMessages == null || listLoadingMessages.isEmpty()) {
            try {
                String jsonStr = getStringFromAssets(pContext, "data/loading-messages.json");

                if (jsonStr != null) {
                    Type listType = new TypeToken<List<LoadingMessage>>() {
                    }.getType();
                    listLoadingMessages = gson.fromJson(jsonStr, listType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return listLoadingMessages;
    }


    // SEARCH

    public void addSearchHistory(final String pSearchText) {
        // Calling the getter here loads listSuggestions, so the direct field use two steps later
        // is never null. Which entry gets dropped depends on the set's iteration order.
        if (getListSuggestions().size() > MAX_SEARCH_HISTORY_SIZE) {
            // drop one entry to keep the history bounded
            Iterator<String> iterator = getListSuggestions().iterator();
            iterator.next();
            iterator.remove();
        }

        // Adding text already in the set leaves it unchanged, but the set is still saved.
        listSuggestions.add(pSearchText);

        saveSearchHistory();
    }

    private void saveSearchHistory() {
        PrefsManager.edit(PREFS_SEARCH_HISTORY, gson.toJson(listSuggestions));

    }

    /**
     * A missing key gives a new empty HashSet. Otherwise Gson builds the Set from the stored JSON
     * array.
     */
    public Set<String> getListSuggestions() {
        if (listSuggestions == null) {
            String data = PrefsManager.getString(PREFS_SEARCH_HISTORY);

            if (data == null) {
                listSuggestions = new HashSet<>();
            } else {
                Type type = new TypeToken<Set<String>>() {
                }.getType();
                listSuggestions = gson.fromJson(data, type);
            }
        }

        return listSuggestions;
    }

    /**
     * Clears the cached set and then stores it, so the saved value becomes an empty JSON array.
     */
    public void clearSearchHistory() {
        getListSuggestions().clear();
        saveSearchHistory();
    }

    // Other

    public boolean canAccessGauntlet(final Context pContext) {
        // Grants access when the installed versionName contains "b", for example "1.4b3", or when
        // the user flag is set. If the package lookup fails, the check is logged and only the flag
        // counts.
        boolean testAccess = false;

        try {
            String version = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;

            if (version.contains("b")) {
                testAccess = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return testAccess || getCurrentUser().hasAccessToGauntlet;
    }

    /**
     * Same check as canAccessGauntlet, but the fallback flag is hasAccessToPdf.
     */
    public boolean canAccessPdfReading(final Context pContext) {
        boolean testAccess = false;

        try {
            String version = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;

            if (version.contains("b")) {
                testAccess = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return testAccess || getCurrentUser().hasAccessToPdf;
    }


    // data migrations

    public boolean hasDataToMigrate() {
        // Migration is pending for as long as the old library key exists in preferences.
        return PrefsManager.hasKey(COMICS_LIB_KEY);
    }

    /**
     * Any exception is logged and ends the run before the key is cleared, so hasDataToMigrate
     * stays true. If the JSON parses to null, the key is still cleared and the event still posted.
     */
    public void migrateData(final Context pContext) {
        try {
            String comicsLibJson = PrefsManager.getString(COMICS_LIB_KEY);

            if (comicsLibJson != null) {
                Realm realm = RealmGuardian.getRealm(pContext);

                Type type = new TypeToken<com.jalnotor.acr.android.models.old.User>() {
                }.getType();

                com.jalnotor.acr.android.models.old.User oldUser = gson.fromJson(comicsLibJson, type);

                if (oldUser != null) {

                    // comics
                    for (com.jalnotor.acr.android.models.old.Comic oldComic : oldUser.listComics) {
                        com.jalnotor.acr.android.realm.Comic realmComic = RealmGuardian.getComicByName(realm, oldComic.name);

                        if (realmComic != null) {
                            // Only favorites pass on their state. A matched comic that was not a
                            // favorite is left untouched, and an old comic with no Realm match by
                            // name is skipped.
                            if (oldComic.isAFavoriteOne) {
                                RealmGuardian.toggleComicFavorite(realm, realmComic);
                                RealmGuardian.setCurrentPageIndex(realm, realmComic, oldComic.currentPageIndex);
                                RealmGuardian.changeReadCount(realm, realmComic, oldComic.readCount);
                            }
                        }
                    }

                    // collection
                    for (com.jalnotor.acr.android.models.old.ComicsCollection oldCollection : oldUser.listCollections) {
                        com.jalnotor.acr.android.realm.ComicsCollection newCollection = new com.jalnotor.acr.android.realm.ComicsCollection();
                        // The collection is saved first so that comics can then be added to it.
                        // Names listed in the old collection that match no Realm comic are
                        // dropped.
                        RealmGuardian.saveCollection(realm, newCollection, oldCollection.name, "");

                        for (String comicName: oldCollection.getListComicsName()) {
                            com.jalnotor.acr.android.realm.Comic realmComic = RealmGuardian.getComicByName(realm, comicName);

                            if (realmComic != null) {
                                RealmGuardian.addComicToCollection(realm, newCollection, realmComic);
                            }
                        }

                    }

                    // last Comic
                    if (oldUser.lastReadComic != null) {
                        com.jalnotor.acr.android.realm.Comic lastComic = RealmGuardian.getComicByName(realm, oldUser.lastReadComic.name);

                        if (lastComic != null) {
                            // Stores the new Realm id, not the old name, so later lookups use the
                            // id.
                            getCurrentUser().lastReadComicId = lastComic.getId();
                            saveUser();
                        }
                    }
                }

                // The Realm is closed before preferences change, so the clearing steps run only
                // after every Realm write returned.
                realm.close();

                // Clearing this key makes hasDataToMigrate false, while the raw JSON stays
                // available under the backup key.
                PrefsManager.edit(COMICS_LIB_KEY, null);
                PrefsManager.edit(PREFS_COMICS_LIB_BCK, comicsLibJson);

                // The event is posted last, once both the Realm data and the preference keys are
                // final.
                OttoBus_.getInstance_(pContext).postToBus(new OldDataMigratedEvent());
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    // Load data from file
    public static String getStringFromAssets(Context pContext, String pFile) throws IOException {
        // Returns null only when there is no context or no AssetManager. A missing asset file
        // throws IOException to the caller.
        if (pContext == null || pContext.getAssets() == null)
            return null;

        InputStream inputStream = pContext.getAssets().open(pFile);
        // Read as UTF-8 characters, not byte by byte.
        InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();

        int ch;
        // reader.read() yields one UTF-16 unit per call and -1 at the end of the stream.
        while ((ch = reader.read()) != -1) {
            builder.append((char) ch);
        }

        String data = builder.toString();

        inputStream.close();

        return data;
    }
}
