/*
 * Tests the sync-all cloud action against a Drive provider pointed at a local folder through a
 * system property. The @Before step builds the folder tree, clears any saved credential, grants
 * permissions, marks billing as paid and buys the gauntlet item. mark selects folders from the
 * Drive browser, and syncAll opens the sixth cloud card, passes sign-in when asked and waits for
 * the screen to close. Folders must be marked before syncAll for anything to download. Results are
 * read from the gauntlet folder, the store and the latest toast.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PaidBilling;
import com.bingzer.android.driven.gdrive.GoogleDrive;
import com.bingzer.android.driven.gdrive.app.GoogleDriveActivity;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SyncAllTest extends AcrTest {

    private File drive;
    private MainActivity_ main;

    @Before
    public void driveWithTwoFolders() throws Exception {
        // Three top-level folders: Marvel with two archives, DC with one, and Other, which no test
        // marks.
        drive = new File(app.getFilesDir(), "drive");
        makeCbz(new File(drive, "Marvel"), "Thor.cbz", 1);
        makeCbz(new File(drive, "Marvel"), "Loki.cbz", 1);
        makeCbr(new File(drive, "DC"), "Batman.cbr", 1);
        makeCbz(new File(drive, "Other"), "Skipped.cbz", 1);
        System.setProperty(GoogleDrive.FOLDER_SETTING, drive.getPath());
        // Starting signed out means the first browse in each test meets a sign-in step.
        new GoogleDrive().clearSavedCredential(app);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The paid flag is set first, so the gauntlet purchase that follows succeeds.
        PaidBilling.setPaid(true);
        main = startMain();
        main.buyInAppItem("acr_gauntlet");
    }

    /** Marks the folder from the Drive browser by a long press, as the user does. */
    private void mark(String... folders) throws Exception {
        Intent browse = new Intent(app, SyncActivity_.class).putExtra("INTENT_CLOUD_TYPE", "DRIVE");
        SyncActivity_ sync = Robolectric.buildActivity(SyncActivity_.class, browse).setup().get();
        // The first activity started for a result is the sign-in; it is answered with RESULT_OK
        // without being built.
        shadowOf(sync).receiveResult(shadowOf(sync).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        RecyclerView list = sync.findViewById(R.id.recyclerView);
        // Three entries means the listing of the three top-level folders has arrived.
        waitFor(() -> texts(list, R.id.fileName).size() == 3);
        for (String folder : folders) {
            // The row is found by its name; a name that is not listed gives index -1 and the test
            // fails here.
            list.findViewHolderForAdapterPosition(texts(list, R.id.fileName).indexOf(folder)).itemView.performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.syncValidate).performClick();
        }
    }

    /** The sixth cloud card, then its screen until it closes. */
    private SyncActivity_ syncAll() throws Exception {
        openDrawerEntry(main, R.string.drawer_cloud);
        android.widget.GridView cards = main.findViewById(R.id.syncListview);
        // Position 5 is zero-based, so this is the sixth card; no view is passed.
        cards.performItemClick(null, 5, 5);
        SyncActivity_ sync = Robolectric.buildActivity(SyncActivity_.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(sync).getNextStartedActivityForResult();
        // No sign-in is asked when a credential is already kept, as on the second run within one
        // test.
        if (signIn != null) {
            Robolectric.buildActivity(GoogleDriveActivity.class, signIn.intent).setup();
            shadowOf(sync).receiveResult(signIn.intent, android.app.Activity.RESULT_OK, null);
        }
        waitFor(sync::isFinishing);
        // Idling lets work still posted on the main looper run, so the toast the tests read is the
        // final one.
        idle();
        return sync;
    }

    @Test
    public void syncAllDownloadsTheNewComicsOfTheMarkedFoldersOnce() throws Exception {
        // Other is left unmarked, so Skipped.cbz must not be fetched.
        mark("Marvel", "DC");
        syncAll();
        String gauntlet = GauntletHelper_.getInstance_(app).getGauntletFolder();
        for (String name : new String[]{"Thor.cbz", "Loki.cbz", "Batman.cbr"}) {
            assertTrue(name, new File(gauntlet, name).length() > 0);
            assertNotNull(RealmGuardian.getComicByFilePath(Realm.getInstance(null), new File(gauntlet, name).getPath()));
        }
        assertFalse(new File(gauntlet, "Skipped.cbz").exists());
        assertEquals("3 comics have been successfully downloaded", ShadowToast.getTextOfLatestToast());

        // All three files are now local, so a second run downloads 0.
        syncAll();
        assertEquals("0 comics have been successfully downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutMarkedFoldersNothingIsDownloaded() throws Exception {
        SyncActivity_ sync = syncAll();
        assertTrue(sync.isFinishing());
        // With nothing marked, the gauntlet folder is never even created.
        assertFalse(new File(GauntletHelper_.getInstance_(app).getGauntletFolder()).exists());
    }

    @Test
    public void aFailedDownloadStopsTheSynchronization() throws Exception {
        mark("DC");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the first download fails and the error toast names that file.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        syncAll();
        assertEquals(app.getString(R.string.sync_download_error, "Batman.cbr"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comicsAlreadyLocalOrInTheLibraryAreNotFetched() throws Exception {
        mark("Marvel");
        String gauntlet = GauntletHelper_.getInstance_(app).getGauntletFolder();
        // Thor is already in the gauntlet folder and Loki is in the library after the scan, so
        // neither is fetched and the count is 0.
        makeCbz(new File(gauntlet), "Thor.cbz", 3);
        makeCbz(storage("Comics"), "Loki.cbz", 1);
        ComicsManager.searchForComics(app, true, false);
        syncAll();
        assertEquals("0 comics have been successfully downloaded", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(gauntlet, "Loki.cbz").exists());
    }
}
