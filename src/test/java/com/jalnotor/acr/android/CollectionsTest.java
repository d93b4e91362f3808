/*
 * Robolectric tests for comic collections. They cover the collections list in the main screen's
 * drawer, creating a collection from the add button or from a comic's popup, and the details
 * screen with its header row. They also cover the per-comic popup actions and the details menu's
 * suggestions, bulk add, edit and delete. Fixtures are written straight through RealmGuardian on
 * one shared Realm handle: library() writes .cbz files and scans them, then collection() saves a
 * collection and links comics by name. So library() must run before collection() names any comic.
 * Activities are built with Robolectric, and each intent they start is caught through shadowOf and
 * handed to the next activity by hand.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.activities.CollectionDetailsActivity_;
import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.NewCollectionActivity_;
import com.jalnotor.acr.android.adapters.ComicAdapter;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CollectionsTest extends AcrTest {

    /**
     * Shared by the helpers and the assertions; every check made after a UI action reads
     * collection contents back through this handle.
     */
    private final Realm realm = Realm.getInstance(null);

    /**
     * Comics are found by their display name, so the name must match a file that library() has
     * already scanned.
     */
    private Comic comic(String name) {
        return RealmGuardian.getComicByName(realm, name);
    }

    /**
     * Saves a collection with an empty tag string, then links each named comic in argument order.
     * The first test expects the collections list in the order these calls made them.
     */
    private ComicsCollection collection(String name, String... comics) {
        ComicsCollection collection = new ComicsCollection();
        RealmGuardian.saveCollection(realm, collection, name, "");
        for (String comic : comics) {
            RealmGuardian.addComicToCollection(realm, collection, comic(comic));
        }
        return collection;
    }

    /**
     * Writes one .cbz per name into the Comics storage folder. The single scan comes after every
     * file is written, so one pass picks them all up; with its last flag false, PDFs are not
     * scanned.
     */
    private void library(String... names) throws Exception {
        for (String name : names) {
            makeCbz(storage("Comics"), name + ".cbz", 1);
        }
        ComicsManager.searchForComics(app, true, false);
    }

    /**
     * Opens the details screen through the collection id extra and calls idle() before returning,
     * so callers only read the list after that point.
     */
    private CollectionDetailsActivity_ details(ComicsCollection collection) {
        Intent intent = CollectionDetailsActivity_.intent(app).extra("INTENT_COLLECTION_ID", collection.getId()).get();
        CollectionDetailsActivity_ activity = Robolectric.buildActivity(CollectionDetailsActivity_.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Collects each row label of a dialog's list through its adapter, in adapter order, so the
     * assertions on pick lists also check their ordering.
     */
    private static List<String> multiChoices(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Checks the empty view, then the collection rows with their counts and a header row that
     * differs in view type from the rows.
     */
    @Test
    public void collectionsListsEachWithItsCountOrTheEmptyView() throws Exception {
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_collections);
        // No collection exists yet, so the empty view is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());

        library("Saga ep1", "Saga ep2");
        collection("Saga", "Saga ep1", "Saga ep2");
        collection("Empty");
        // The drawer entry is opened again so the list reloads with the two collections saved
        // since.
        openDrawerEntry(main, R.string.drawer_collections);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(List.of("Saga", "Empty"), texts(list, R.id.collectionName));
        // Saga links two comics and shows "2 issues"; Empty has none and shows the dedicated
        // no-issue string.
        assertEquals(List.of("2 issues", main.getString(R.string.collection_no_issue)), texts(list, R.id.collectionIssuesCount));
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        // Only the first row is the header.
        assertNotEquals(list.findViewHolderForAdapterPosition(0).getItemViewType(), list.findViewHolderForAdapterPosition(1).getItemViewType());
    }

    /**
     * Walks the add button through the creation screen and back to the list.
     */
    @Test
    public void theButtonCreatesANamedCollection() throws Exception {
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_collections);
        main.findViewById(R.id.addCollectionButton).performClick();
        // The add button starts the creation screen for a result, so the main list is refreshed
        // later by handing a result back rather than by reopening the drawer.
        Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
        NewCollectionActivity_ activity = Robolectric.buildActivity(NewCollectionActivity_.class, create).setup().get();

        // An empty name is refused with the name-error toast.
        activity.findViewById(R.id.validateButton).performClick();
        assertEquals(activity.getString(R.string.collection_create_name_error), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.collectionName)).setText("Heroes");
        ((EditText) activity.findViewById(R.id.collectionTags)).setText("capes");
        // The toolbar's validate action saves name and tags and finishes, just as the button does.
        shadowOf(activity).clickMenuItem(R.id.action_validate);
        assertTrue(activity.isFinishing());
        assertEquals("capes", RealmGuardian.getCollectionByName(realm, "Heroes").getTags());

        // RESULT_OK returned to the main screen makes its list show the new collection.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(List.of("Heroes"), texts(main.findViewById(R.id.recyclerView), R.id.collectionName));
    }

    /**
     * A comic's add-to-collection dialog can start a new collection that already holds that comic.
     */
    @Test
    public void aComicStartsANewCollectionFromItsPopup() throws Exception {
        library("Lonely");
        MainActivity_ main = startMain();
        // Called directly rather than from a tile. Row 0 of the dialog it shows starts a new
        // collection and carries the comic's id as INTENT_COMIC_ID.
        main.addToCollection(comic("Lonely"));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(comic("Lonely").getId(), create.getStringExtra("INTENT_COMIC_ID"));

        NewCollectionActivity_ activity = Robolectric.buildActivity(NewCollectionActivity_.class, create).setup().get();
        ((EditText) activity.findViewById(R.id.collectionName)).setText("Solo");
        // Because the intent carries a comic id, saving the collection also links that comic, so
        // it holds exactly one.
        activity.findViewById(R.id.validateButton).performClick();
        assertEquals(activity.getString(R.string.collection_create_success, "Solo"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RealmGuardian.getComicsFromCollection(realm, RealmGuardian.getCollectionByName(realm, "Solo")).size());
    }

    /**
     * Opens a collection from the list and checks its header row and its comic rows.
     */
    @Test
    public void detailsShowTheHeaderAndComicsWhichOpenTheReader() throws Exception {
        library("Saga ep1", "Saga ep2");
        MainActivity_ main = startMain();
        collection("Saga", "Saga ep1", "Saga ep2");
        openDrawerEntry(main, R.string.drawer_collections);
        RecyclerView collections = main.findViewById(R.id.recyclerView);
        // The returned names are unused; only the call itself matters before the row is clicked.
        texts(collections, R.id.collectionName);
        collections.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectionDetailsActivity_.class.getName(), open.getComponent().getClassName());

        CollectionDetailsActivity_ activity = Robolectric.buildActivity(CollectionDetailsActivity_.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Row 0 is the header and shows the collection name in the same comicName view; the comics
        // follow in link order.
        assertEquals(List.of("Saga", "Saga ep1", "Saga ep2"), texts(list, R.id.comicName));
        // Neither comic has been read, so the header counts 2 issues and 2 unread.
        assertEquals("2 issues, 2 unread", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comicIssues)).getText());
        // Position 2 is Saga ep2, because position 0 is the header.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicActivity_.class.getName(), reader.getComponent().getClassName());
        assertEquals(comic("Saga ep2").getId(), reader.getStringExtra("INTENT_COMIC_ID"));
    }

    /**
     * Drives the tile popup of the details list through reflection.
     */
    @Test
    public void detailsPopupSetsTheCoverAndRemovesAComicFromThisCollectionOnly() throws Exception {
        library("Shared", "Other");
        // Shared belongs to both collections, so removing it from First can be checked against
        // Second.
        ComicsCollection first = collection("First", "Other", "Shared");
        ComicsCollection second = collection("Second", "Shared");
        CollectionDetailsActivity_ activity = details(first);
        ComicAdapter adapter = (ComicAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        // onPopupItemClick is private, so it is reached by reflection and called with a menu item
        // id and a comic, as the popup menu would call it.
        Method popup = adapter.getClass().getDeclaredMethod("onPopupItemClick", int.class, Comic.class);
        popup.setAccessible(true);

        // Using a comic's cover copies its cover path onto the collection shown.
        popup.invoke(adapter, R.id.action_use_cover, comic("Shared"));
        assertEquals(comic("Shared").getCoverPath(), first.getCoverPath());
        // First drops from 2 comics to 1 while Second keeps its 1, so removal only unlinks the
        // comic from the collection on screen.
        popup.invoke(adapter, R.id.action_remove_from_collection, comic("Shared"));
        assertEquals(1, RealmGuardian.getComicsFromCollection(realm, first).size());
        assertEquals(1, RealmGuardian.getComicsFromCollection(realm, second).size());
    }

    /**
     * Runs the details menu in order; each step depends on the collection state the previous step
     * left.
     */
    @Test
    public void menuAddsSeveralSuggestsEditsAndDeletes() throws Exception {
        library("Saga ep1", "Saga ep2", "Saga ep3", "Watchmen");
        // Kept also holds Saga ep1, so deleting Saga can be shown to leave other collections
        // untouched.
        ComicsCollection saga = collection("Saga", "Saga ep1");
        ComicsCollection kept = collection("Kept", "Saga ep1");
        CollectionDetailsActivity_ activity = details(saga);

        // Only Saga ep2 and Saga ep3 are suggested; Watchmen, which is not in the collection
        // either, is not offered.
        shadowOf(activity).clickMenuItem(R.id.action_suggest_me);
        AlertDialog suggestions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Saga ep2", "Saga ep3"), multiChoices(suggestions));
        // Checking row 0 picks Saga ep2, and the positive button adds it, bringing Saga to 2
        // comics.
        shadowOf(suggestions.getListView()).performItemClick(0);
        suggestions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, RealmGuardian.getComicsFromCollection(realm, saga).size());

        shadowOf(activity).clickMenuItem(R.id.action_add_several_comics);
        AlertDialog several = (AlertDialog) ShadowDialog.getLatestDialog();
        // The add-several list offers only comics not yet linked: Saga ep1 and ep2 are already in,
        // leaving ep3 and Watchmen.
        assertEquals(List.of("Saga ep3", "Watchmen"), multiChoices(several));
        shadowOf(several.getListView()).performItemClick(0);
        shadowOf(several.getListView()).performItemClick(1);
        several.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The toast is the multiple-add string formatted with the count 2.
        assertEquals(activity.getString(R.string.collection_multiple_add_multiple, 2), ShadowToast.getTextOfLatestToast());
        // Every Saga issue is now in the collection, so asking for suggestions again only toasts
        // that there are none.
        shadowOf(activity).clickMenuItem(R.id.action_suggest_me);
        idle();
        assertEquals(activity.getString(R.string.collection_no_suggestions), ShadowToast.getTextOfLatestToast());

        // Edit opens the creation screen for a result, pre-filled with the current name.
        // Validating renames the same collection object this test holds.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        NewCollectionActivity_ editor = Robolectric.buildActivity(NewCollectionActivity_.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.collectionName);
        assertEquals("Saga", name.getText().toString());
        name.setText("Saga complete");
        editor.findViewById(R.id.validateButton).performClick();
        assertEquals("Saga complete", saga.getName());

        // Delete toasts with the latest name, finishes the screen and removes the collection,
        // while Kept still holds its comic.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(activity.getString(R.string.collection_delete_success, "Saga complete"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(RealmGuardian.getCollectionByName(realm, "Saga complete"));
        assertEquals(1, RealmGuardian.getComicsFromCollection(realm, kept).size());
    }

    @Test
    public void suggestionsFollowTheSeriesNamesAsStringsRateThem() {
        // pluralize takes a phrase and a count: with 3 it turns "3 issue" into "3 issues", and
        // with 1 the phrase is unchanged.
        assertEquals("3 issues", Strings.pluralize("3 issue", 3));
        assertEquals("1 issue", Strings.pluralize("1 issue", 1));
        // Saga ep1 and Saga ep2 agree on their first seven characters and score 7; Saga and
        // Watchmen score 0.
        assertEquals(7, Strings.getSimilarityLevel("Saga ep1", "Saga ep2"));
        assertEquals(0, Strings.getSimilarityLevel("Saga", "Watchmen"));
    }
}
