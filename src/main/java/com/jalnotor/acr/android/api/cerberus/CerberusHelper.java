/*
 * Copies the Realm library's collections into ParseCollection and ParseComic objects and writes
 * them with Gson as UTF-8 JSON, and rebuilds collections from such JSON. Only collection names,
 * tags and comic names go into the file, so on load each comic is matched by name against the
 * current library. Each method opens its own Realm through RealmGuardian and closes it before it
 * posts a result event on the Otto bus. Listeners get NetworkRequestSentEvent or
 * ParseCollectionsLoadedEvent, each with a success flag and a message.
 */
package com.jalnotor.acr.android.api.cerberus;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.parse.ParseCollection;
import com.jalnotor.acr.android.api.parse.ParseComic;
import com.jalnotor.acr.android.events.NetworkRequestSentEvent;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.ParseCollectionsLoadedEvent;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the collections to a JSON file and loads collections from such a file; the results are
 * posted on the bus.
 */
public class CerberusHelper {

    public static final String COLLECTIONS_FILE_NAME = "collections.json";

    private final Gson gson = new Gson();

    /**
     * Writes every collection with its tags and the names of its comics to the app's folder on
     * external storage, then posts NetworkRequestSentEvent with the file's path.
     */
    public void saveCollections(Context context) {
        // All data is copied into plain objects before the Realm is closed, so the file writing
        // below runs without an open Realm.
        Realm realm = RealmGuardian.getRealm(context);
        List<ParseCollection> collections = new ArrayList<>();
        for (ComicsCollection collection : RealmGuardian.getAllCollections(realm)) {
            ParseCollection parseCollection = new ParseCollection();
            parseCollection.name = collection.getName();
            parseCollection.tags = collection.getTags();
            for (Comic comic : RealmGuardian.getComicsFromCollection(realm, collection)) {
                ParseComic parseComic = new ParseComic();
                parseComic.name = comic.getName();
                parseCollection.listComics.add(parseComic);
            }
            collections.add(parseCollection);
        }
        realm.close();

        // The path is the external storage root, then a folder named after the app_name string,
        // then collections.json.
        File file = new File(new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)), COLLECTIONS_FILE_NAME);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // throws FileNotFoundException, an IOException, which goes to the failure event.
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(collections, writer);
            OttoBus_.getInstance_(context).postToBus(new NetworkRequestSentEvent(true, file.getAbsolutePath()));
        } catch (IOException e) {
            e.printStackTrace();
            // The exception message is the payload of the failure event, where the success event
            // carries the file path.
            OttoBus_.getInstance_(context).postToBus(new NetworkRequestSentEvent(false, e.getMessage()));
        }
    }

    /**
     * Creates each collection of the JSON that the library does not have yet, with the comics of
     * the library found by name, then posts ParseCollectionsLoadedEvent.
     */
    public void loadCollections(Context context, String json) {
        List<ParseCollection> collections;
        try {
            // Malformed JSON throws JsonSyntaxException, a JsonParseException, and Gson returns
            // null for empty input; both paths reach the null check below.
            collections = gson.fromJson(json, new TypeToken<List<ParseCollection>>() {
            }.getType());
        } catch (JsonParseException e) {
            collections = null;
        }
        if (collections == null) {
            // Any unreadable input gives a single failure event with an empty message, and the
            // library is not touched.
            OttoBus_.getInstance_(context).postToBus(new ParseCollectionsLoadedEvent(false, ""));
            return;
        }

        Realm realm = RealmGuardian.getRealm(context);
        int loaded = 0;
        for (ParseCollection parseCollection : collections) {
            // Entries without a name are skipped, and so is any name the library already has:
            // existing collections are never merged or changed.
            if (parseCollection.name != null && RealmGuardian.getCollectionByName(realm, parseCollection.name) == null) {
                ComicsCollection collection = new ComicsCollection();
                RealmGuardian.saveCollection(realm, collection, parseCollection.name, parseCollection.tags);
                for (ParseComic parseComic : parseCollection.listComics) {
                    // A comic the library lacks is left out without notice, yet the collection is
                    // still created and counted.
                    Comic comic = RealmGuardian.getComicByName(realm, parseComic.name);
                    if (comic != null) {
                        RealmGuardian.addComicToCollection(realm, collection, comic);
                    }
                }
                // Counts created collections only; for example, 3 entries of which 1 name already
                // exists give 2.
                loaded++;
            }
        }
        realm.close();

        // The success message is the account_load_success string formatted with that count.
        OttoBus_.getInstance_(context).postToBus(new ParseCollectionsLoadedEvent(true,
                context.getString(R.string.account_load_success, loaded)));
    }
}
