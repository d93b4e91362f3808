/*
 * Checks the cloud drawer's cards and the browsers they open. cloud() grants the permissions and
 * opens the drawer, and card() taps a card by position: 0 is Drive, 1 Dropbox, 2 ComicStreamer,
 * and 5 opens with the sync-folder extra. Cards other than ComicStreamer depend on the purchase
 * PaidBilling sets. comicStreamer() builds a served tree, starts a local ComicStreamerServer and
 * passes its configuration screen. The tests then browse, download, delete and log out, download a
 * selection, copy a picked Drive document, and filter the Drive browser's files by extension and
 * purchase.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.PaidBilling;
import com.google.gson.Gson;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.activities.gauntlet.ComicStreamerConfigActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.models.User;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import servers.ComicStreamerServer;

public class CloudTest extends AcrTest {

    private ComicStreamerServer server;

    @After
    public void stopServer() {
        // Only comicStreamer() starts a server, so tests that never call it have none to stop.
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity_ cloud() {
        // Granted before the activity is started.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_cloud);
        return main;
    }

    private static void card(MainActivity_ main, int position) {
        GridView cards = main.findViewById(R.id.syncListview);
        // The card's own view, built by the adapter, is passed as a real tap would give it.
        cards.performItemClick(cards.getAdapter().getView(position, null, cards), position, position);
        idle();
    }

    /** The ComicStreamer browser, once its configuration screen saved the stand-in server. */
    private SyncActivity_ comicStreamer(MainActivity_ main) throws Exception {
        // Marvel holds Thor.cbz, Loki.cbr and the folder Old with Ant.cbz; the root lists only
        // Marvel.
        File served = new File(app.getFilesDir(), "served");
        makeCbz(new File(served, "Marvel"), "Thor.cbz", 2);
        makeCbr(new File(served, "Marvel"), "Loki.cbr", 1);
        makeCbz(new File(served, "Marvel/Old"), "Ant.cbz", 1);
        server = new ComicStreamerServer(served, "secret");

        card(main, 2);
        Intent open = shadowOf(main).getNextStartedActivity();
        SyncActivity_ sync = Robolectric.buildActivity(SyncActivity_.class, open).setup().get();
        // Unconfigured, the browser opens the configuration screen for a result.
        Intent configure = shadowOf(sync).getNextStartedActivityForResult().intent;
        ComicStreamerConfigActivity_ config = Robolectric.buildActivity(ComicStreamerConfigActivity_.class, configure).setup().get();
        ((EditText) config.findViewById(R.id.syncCsHost)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.syncCsPort)).setText("");
        // With an empty port, validating is refused with the config error toast.
        shadowOf(config).clickMenuItem(R.id.action_validate);
        assertEquals(config.getString(R.string.sync_cs_config_error), ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.syncCsPort)).setText(String.valueOf(server.getPort()));
        ((EditText) config.findViewById(R.id.syncCsApiKey)).setText("secret");
        // With the server's port and the matching key, the screen closes with RESULT_OK.
        shadowOf(config).clickMenuItem(R.id.action_validate);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // The result goes back to the browser, which then lists the server's root.
        shadowOf(sync).receiveResult(configure, Activity.RESULT_OK, null);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Marvel")));
        return sync;
    }

    @Test
    public void cardsOtherThanComicStreamerNeedTheGauntletPurchase() {
        MainActivity_ main = cloud();
        GridView cards = main.findViewById(R.id.syncListview);
        assertEquals(6, cards.getAdapter().getCount());
        // The Drive card drawn in a recycled card is the Drive's.
        View recycled = cards.getAdapter().getView(0, cards.getAdapter().getView(1, null, cards), cards);
        assertEquals(main.getString(R.string.sync_import_drive), ((TextView) recycled.findViewById(R.id.syncCardTitle)).getText().toString());
        // Unpaid, Dropbox shows the purchase error and opens nothing, while ComicStreamer opens
        // without a purchase.
        card(main, 1);
        assertEquals(main.getString(R.string.inapp_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        card(main, 2);
        assertEquals(GauntletHelper.CLOUD_TYPES.COMICSTREAMER.toString(),
                shadowOf(main).getNextStartedActivity().getStringExtra("INTENT_CLOUD_TYPE"));

        // Once paid, the first tap records the purchase in the saved user's JSON, and the next tap
        // opens Dropbox.
        PaidBilling.setPaid(true);
        card(main, 1);
        assertTrue(new Gson().fromJson(PrefsManager.getString("PREFS_USER"), User.class).hasAccessToGauntlet);
        card(main, 1);
        assertEquals(GauntletHelper.CLOUD_TYPES.DROPBOX.toString(),
                shadowOf(main).getNextStartedActivity().getStringExtra("INTENT_CLOUD_TYPE"));
        // This card opens its browser for a result, flagged as a sync folder.
        card(main, 5);
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra("INTENT_SYNC_FOLDER", false));
    }

    @Test
    public void comicStreamerIsConfiguredBrowsedAndItsComicsDownloadedIntoTheLibrary() throws Exception {
        MainActivity_ main = cloud();
        SyncActivity_ sync = comicStreamer(main);

        tap(sync, "Marvel", false);
        // ComicStreamer rows show comic names without extension, with the folder first.
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Old", "Loki", "Thor")));
        tap(sync, "Thor", false);
        File thor = new File(GauntletHelper_.getInstance_(app).getGauntletFolder(), "Thor.cbz");
        waitFor(() -> thor.length() > 0);
        // Idled so the success toast posted after the download has shown.
        idle();
        assertEquals(sync.getString(R.string.sync_download_success, "Thor"), ShadowToast.getTextOfLatestToast());
        // The downloaded file is in Realm by path, and its row shows the in-library status.
        assertNotNull(RealmGuardian.getComicByFilePath(Realm.getInstance(null), thor.getPath()));
        assertTrue(texts(files(sync), R.id.fileStatus).contains(sync.getString(R.string.sync_in_library)));

        tap(sync, "Thor", true);
        // This is the long press's dialog; its first item deletes the file and its Realm entry.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        waitFor(() -> !thor.exists());
        assertNull(RealmGuardian.getComicByFilePath(Realm.getInstance(null), thor.getPath()));

        sync.onBackPressed();
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Marvel")));
        // Logout finishes the browser; started again with the same intent, it asks for
        // configuration again.
        shadowOf(sync).clickMenuItem(R.id.action_logout);
        assertTrue(sync.isFinishing());
        SyncActivity_ again = Robolectric.buildActivity(SyncActivity_.class, sync.getIntent()).setup().get();
        assertEquals(ComicStreamerConfigActivity_.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void longPressedFilesAreDownloadedInTurn() throws Exception {
        SyncActivity_ sync = comicStreamer(cloud());
        // Added after the first listing; it appears once Marvel is opened.
        makeCbz(new File(app.getFilesDir(), "served/Marvel"), "Hela.cbz", 1);
        tap(sync, "Marvel", false);
        waitFor(() -> texts(files(sync), R.id.fileName).contains("Thor"));
        // The long press starts a selection, the tap adds Loki, and the download action fetches
        // both.
        tap(sync, "Thor", true);
        tap(sync, "Loki", false);
        shadowOf(sync).clickMenuItem(R.id.action_download);
        String folder = GauntletHelper_.getInstance_(app).getGauntletFolder();
        waitFor(() -> new File(folder, "Thor.cbz").length() > 0 && new File(folder, "Loki.cbr").length() > 0);

        // A selection that starts with a comic already here goes on with the next one.
        tap(sync, "Hela", true);
        tap(sync, "Thor", false);
        // Taking Hela out and back leaves Thor, already downloaded, first in the selection.
        tap(sync, "Hela", false);
        tap(sync, "Hela", false);
        shadowOf(sync).clickMenuItem(R.id.action_download);
        waitFor(() -> new File(folder, "Hela.cbz").length() > 0);

        // Opened again, the browser starts at the root: back closes it.
        sync.finish();
        SyncActivity_ again = Robolectric.buildActivity(SyncActivity_.class, sync.getIntent()).setup().get();
        waitFor(() -> texts(files(again), R.id.fileName).equals(List.of("Marvel")));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aDriveDocumentIsCopiedIntoTheLibrary() throws Exception {
        // Served by PickedDocuments from the files folder by name, with the x-cbz type that
        // resetApp set.
        File picked = makeCbz(app.getFilesDir(), "Picked.cbz", 1);
        Robolectric.setupContentProvider(PickedDocuments.class, "picked.documents");
        PaidBilling.setPaid(true);
        MainActivity_ main = cloud();
        // Paid, so the purchase goes through and the Drive card opens its dialog.
        main.buyInAppItem("acr_gauntlet");

        card(main, 0);
        // The dialog's second item picks a document.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/x-cbz", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.documents/" + picked.getName())));

        // Copied into the safe gauntlet folder. The toast names the file with its extension, and
        // the copy has the picked file's length and a Realm entry.
        File copied = new File(GauntletHelper_.getInstance_(app).getSafeGauntletFolder(main), "Picked.cbz");
        waitFor(() -> main.getString(R.string.sync_download_success, "Picked.cbz").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(picked.length(), copied.length());
        assertNotNull(RealmGuardian.getComicByFilePath(Realm.getInstance(null), copied.getPath()));
    }

    @Test
    public void theBrowserKeepsComicsAndFoldersAndPdfOnlyWithItsPurchase() throws Exception {
        File drive = new File(app.getFilesDir(), "drive");
        new File(drive, "Folder").mkdirs();
        // Every file holds a cbz, so only the name's extension decides what the browser keeps.
        for (String name : new String[]{"a.cbz", "b.CBR", "c.pdf", "d.txt"}) {
            makeCbz(drive, name, 1);
        }
        // GoogleDrive is signed in with this property naming the folder the browser is expected to
        // list.
        System.setProperty("driven.gdrive.folder", drive.getPath());
        com.bingzer.android.driven.gdrive.GoogleDrive.signIn();
        Intent browse = new Intent(app, SyncActivity_.class).putExtra("INTENT_CLOUD_TYPE", "DRIVE");
        SyncActivity_ sync = Robolectric.buildActivity(SyncActivity_.class, browse).setup().get();
        // Without the PDF purchase the browser keeps the folder and the two comics, whatever the
        // case of the extension, and hides c.pdf and d.txt.
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Folder", "a.cbz", "b.CBR")));

        DataContainer_.getInstance_(app).getCurrentUser().hasAccessToPdf = true;
        // With the purchase, a refresh adds c.pdf; d.txt is never listed.
        shadowOf(sync).clickMenuItem(R.id.action_refresh);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Folder", "a.cbz", "b.CBR", "c.pdf")));
        assertFalse(texts(files(sync), R.id.fileName).contains("d.txt"));
    }
}
