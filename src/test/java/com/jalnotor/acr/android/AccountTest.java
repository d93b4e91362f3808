/*
 * Checks that the account screen writes the library's collections to a JSON file and reads them
 * back. Each test makes comic files, scans them into Realm and builds collections straight through
 * RealmGuardian. It then drives MainActivity_ and reads toasts, button visibility and Realm
 * contents. load() plays the Load button's chooser round trip, for a file or for a content URI
 * that PickedDocuments answers, whose MIME type decides whether the pick is read.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.api.cerberus.CerberusHelper;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AcrTest {

    /**
     * JUnit makes a new test object for each test, so each test has its own handle, which the
     * helpers below share.
     */
    private final Realm realm = Realm.getInstance(null);

    /**
     * Saves the collection first, then links each comic found by name; the names must be of comics
     * a scan has already stored.
     */
    private void collection(String name, String tags, String... comics) {
        ComicsCollection collection = new ComicsCollection();
        RealmGuardian.saveCollection(realm, collection, name, tags);
        for (String comic : comics) {
            RealmGuardian.addComicToCollection(realm, collection, RealmGuardian.getComicByName(realm, comic));
        }
    }

    /**
     * Names come in the order RealmGuardian returns them, and the tests compare them with ordered
     * lists.
     */
    private List<String> comicsOf(String collection) {
        List<String> names = new ArrayList<>();
        for (Comic comic : RealmGuardian.getComicsFromCollection(realm, RealmGuardian.getCollectionByName(realm, collection))) {
            names.add(comic.getName());
        }
        return names;
    }

    /** Picks that file in the chooser the Load button opens. */
    private void load(MainActivity_ main, File file) {
        load(main, Uri.fromFile(file));
    }

    /**
     * The chooser must wrap a request for application/json. Its result is fed back as RESULT_OK,
     * and the looper is idled so the load's toast and views are settled before any assertion.
     */
    private void load(MainActivity_ main, Uri picked) {
        main.findViewById(R.id.loadCollectionsButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/json", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    @Test
    public void collectionsAreSavedToAFileAndLoadedBackIntoAnEmptiedLibrary() throws Exception {
        makeCbz(storage("Comics"), "Saga ep1.cbz", 1);
        makeCbz(storage("Comics"), "Saga ep2.cbz", 1);
        ComicsManager.searchForComics(app, true, false);
        collection("Saga", "space", "Saga ep1", "Saga ep2");
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_account);

        main.findViewById(R.id.saveCollectionsButton).performClick();
        idle();
        // Saving goes to ACR/ under external storage, and the toast names that file's absolute
        // path.
        File saved = new File(Environment.getExternalStorageDirectory(), "ACR/" + CerberusHelper.COLLECTIONS_FILE_NAME);
        assertEquals(main.getString(R.string.account_save_success, saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Saga ep2"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.saveCollectionsButton).getVisibility());

        // Only the collection goes; its comics stay in the library, so loading can link them
        // again.
        RealmGuardian.deleteCollection(realm, RealmGuardian.getCollectionByName(realm, "Saga"));
        load(main, saved);
        assertEquals(main.getString(R.string.account_load_success, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Saga ep1", "Saga ep2"), comicsOf("Saga"));
        assertEquals("space", RealmGuardian.getCollectionByName(realm, "Saga").getTags());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadCollectionsButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void loadingKeepsExistingCollectionsSkipsMissingComicsAndRefusesOtherJson() throws Exception {
        makeCbz(storage("Comics"), "Here.cbz", 1);
        ComicsManager.searchForComics(app, true, false);
        collection("Existing", "");
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_account);

        File file = new File(app.getFilesDir(), "picked.json");
        // Two collections: one whose name already exists, and one naming a comic that was never
        // scanned.
        Files.write(file.toPath(), ("[{\"name\":\"Existing\",\"listComics\":[{\"name\":\"Here\"}]},"
                + "{\"name\":\"New\",\"listComics\":[{\"name\":\"Here\"},{\"name\":\"Gone\"}]}]").getBytes(StandardCharsets.UTF_8));
        load(main, file);
        // The count is 1: the existing collection is not overwritten and stays empty, and the new
        // one keeps only the comic the library has.
        assertEquals(main.getString(R.string.account_load_success, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), comicsOf("Existing"));
        assertEquals(List.of("Here"), comicsOf("New"));

        // A JSON object where a list of collections is expected is refused with the error toast.
        Files.write(file.toPath(), "{\"not\": \"collections\"}".getBytes(StandardCharsets.UTF_8));
        load(main, file);
        assertEquals(main.getString(R.string.account_load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.saveCollectionsButton).getVisibility());

        // A document picker names no file: its provider's type tells JSON from anything else.
        Robolectric.setupContentProvider(PickedDocuments.class, "picked.documents");
        Files.write(new File(app.getFilesDir(), "document").toPath(), "[{\"name\":\"Picked\",\"listComics\":[]}]".getBytes(StandardCharsets.UTF_8));
        PickedDocuments.type = "application/json";
        load(main, Uri.parse("content://picked.documents/document"));
        assertEquals(main.getString(R.string.account_load_success, 1), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion reads this load's toast, not the earlier success.
        ShadowToast.reset();
        // Same content, other type: the pick is refused.
        PickedDocuments.type = "text/plain";
        load(main, Uri.parse("content://picked.documents/document"));
        assertEquals(main.getString(R.string.account_load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadCollectionsButton).getVisibility());
    }
}
