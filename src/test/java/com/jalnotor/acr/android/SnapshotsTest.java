/*
 * Exercises the snapshot feature end to end under Robolectric. The first test takes a page from
 * the comic reader through the cropper and the describe screen into the store. The second fills
 * the snapshots list from the store and from a JSON entry in shared preferences, then follows one
 * entry into its details, share and wallpaper actions. Screens are never launched for the test:
 * each step builds the next activity from the intent the previous one started, so the steps only
 * work in the order written. The realm field is read after the app's own code has saved, to check
 * what landed in the store.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.CreateSnapshotActivity_;
import com.jalnotor.acr.android.activities.CropperActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SnapshotDetailsActivity_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.realm.Snapshot;
import com.jalnotor.acr.android.views.AstonishingCropperImageView;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class SnapshotsTest extends AcrTest {

    private final Realm realm = Realm.getInstance(null);

    @Test
    public void aCroppedPageIsDescribedAndSavedFromTheReader() throws Exception {
        makeCbz(storage("Comics"), "Cropped.cbz", 3);
        ComicsManager.searchForComics(app, true, false);
        // The comic is looked up by its file name without the extension, the same name the saved
        // snapshot must carry.
        startMain().onComicClick(RealmGuardian.getComicByName(realm, "Cropped"));
        ComicActivity_ reader = Robolectric.buildActivity(ComicActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The pager can only change page once its adapter is set, so the test waits for that
        // before moving to index 1, the second page.
        waitFor(() -> ((ViewPager) reader.findViewById(R.id.viewPager)).getAdapter() != null);
        ((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The page shown at index 1 is extracted as p1.jpg under the external cache folder named
        // by the comic id; the cropper needs that file.
        waitFor(() -> new File(app.getExternalCacheDir(), RealmGuardian.getComicByName(realm, "Cropped").getId() + "/p1.jpg").exists());

        shadowOf(reader).clickMenuItem(R.id.action_snapshot);
        Intent crop = shadowOf(reader).getNextStartedActivity();
        // The cropper is told the zero-based index of the page on screen, 1 here.
        assertEquals(1, crop.getIntExtra("INTENT_PAGE_INDEX", -1));
        CropperActivity_ cropper = Robolectric.buildActivity(CropperActivity_.class, crop).setup().get();
        AstonishingCropperImageView image = cropper.findViewById(R.id.imageView);
        // Until a bitmap is loaded, getCroppedImage throws NullPointerException, so that exception
        // counts as "not ready yet" rather than a failure.
        waitFor(() -> {
            try {
                return image.getCroppedImage() != null;
            } catch (NullPointerException noImageYet) {
                return false;
            }
        });

        shadowOf(cropper).clickMenuItem(R.id.action_validate);
        // The describe screen is started for a result, which is how the cropper later learns that
        // the snapshot was saved.
        Intent describe = shadowOf(cropper).getNextStartedActivityForResult().intent;
        String path = describe.getStringExtra("INTENT_SNAPSHOT_PATH");
        // The cropped file must sit under Pictures/ACR/Snapshots/Cropped and be non-empty.
        assertTrue(path.startsWith(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ACR/Snapshots/Cropped").getPath()));
        assertTrue(new File(path).length() > 0);

        CreateSnapshotActivity_ create = Robolectric.buildActivity(CreateSnapshotActivity_.class, describe).setup().get();
        ((EditText) create.findViewById(R.id.snapshotComment)).setText("What a panel");
        ((EditText) create.findViewById(R.id.snapshotTags)).setText("hero");
        create.findViewById(R.id.validateButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The store is empty before this test's save, so index 0 is the snapshot just described.
        Snapshot saved = RealmGuardian.getSnapshots(realm).get(0);
        assertEquals("Cropped", saved.getComicName());
        assertEquals("hero", saved.getTags());

        // Handing RESULT_OK back to the cropper is what makes it finish.
        shadowOf(cropper).receiveResult(describe, Activity.RESULT_OK, null);
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void snapshotsListNewestFirstMovesOldOnesInAndOpensDetails() throws Exception {
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_snapshots);
        // With no snapshot in the store or in preferences, only the empty view shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());

        File image = new File(app.getFilesDir(), "snap.png");
        java.nio.file.Files.write(image.toPath(), png(java.awt.Color.RED));
        // Arguments are image path, comic name, comment and an empty tag string.
        RealmGuardian.saveSnapshot(realm, image.getPath(), "Older", "first", "");
        // The pause gives the two entries distinct times, so the newest-first order checked below
        // cannot tie.
        Thread.sleep(5);
        // A legacy JSON list under the "Snapshots" preferences key; reopening the drawer entry
        // moves it into the list, and its bookText shows as the description.
        app.getSharedPreferences("Snapshots", Context.MODE_PRIVATE).edit().putString("Snapshots",
                "[{\"comicName\":\"Migrated\",\"comment\":\"old one\",\"imagePath\":\"" + image.getPath() + "\",\"bookText\":\"tag\"}]").commit();
        openDrawerEntry(main, R.string.drawer_snapshots);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(List.of("Migrated", "Older"), texts(list, R.id.snapshotComicName));

        // Position 0 is the newest, the migrated entry.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SnapshotDetailsActivity_ details = Robolectric.buildActivity(SnapshotDetailsActivity_.class, open).setup().get();
        assertEquals("old one", ((TextView) details.findViewById(R.id.snapshotComment)).getText().toString());
        assertEquals("Migrated", ((TextView) details.findViewById(R.id.snapshotComicName)).getText().toString());
        assertEquals("tag", ((TextView) details.findViewById(R.id.snapshotDescription)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutRoot).getVisibility());

        shadowOf(details).clickMenuItem(R.id.action_share);
        // The started intent wraps the send intent in EXTRA_INTENT, so the test unwraps it before
        // checking.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file://" + image.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(details.getString(R.string.snapshot_share_message, "old one", "Migrated"), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(details).clickMenuItem(R.id.action_wallpaper);
        // The wallpaper action reports success only through a toast.
        assertEquals(details.getString(R.string.snapshot_wallpaper_success), ShadowToast.getTextOfLatestToast());
    }
}
