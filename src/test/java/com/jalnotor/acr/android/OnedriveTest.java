/*
 * Exercises the OneDrive provider of the sync screen against an OnedriveServer that serves two
 * comic archives from a folder under the app's files directory. The @Before method builds that
 * folder and points both the login and the graph host preferences at the server's URL, so the
 * OneDrive client's requests reach it; @After stops it. Each test signs in through
 * OnedriveConfigActivity_ via signedIn, then checks one of three things: the OAuth redirect,
 * folder browsing with a byte-exact download and its failure, or a token refresh followed by
 * log-out.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.activities.gauntlet.OnedriveConfigActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.api.gauntlet.box.BoxApi;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi_;
import com.jalnotor.acr.android.tools.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import servers.OnedriveServer;

public class OnedriveTest extends CloudProviderTest {

    private OnedriveServer server;

    @Before
    public void onedriveStandIn() throws Exception {
        // The served tree is onedrive/Comics/ holding Saga.cbz and Loki.cbr, one page each; the
        // download test reads Loki.cbr back from this same path to compare bytes.
        File served = new File(app.getFilesDir(), "onedrive");
        makeCbz(new File(served, "Comics"), "Saga.cbz", 1);
        makeCbr(new File(served, "Comics"), "Loki.cbr", 1);
        server = new OnedriveServer(served);
        // Both hosts get the same URL, so this server answers the token exchange as well as the
        // drive listings; the preferences are written before any test signs in.
        PrefsManager.edit(OnedriveApi.PREFS_LOGIN_HOST, server.getUrl());
        PrefsManager.edit(OnedriveApi.PREFS_GRAPH_HOST, server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Signs in with a successful result and waits until the root list shows only the OneDrive
     * entry, the state the browsing and refresh tests start from.
     */
    private SyncActivity_ signedIn() throws Exception {
        SyncActivity_ sync = openCard(4);
        assertTrue(signIn(sync, OnedriveConfigActivity_.class, true));
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("OneDrive")));
        return sync;
    }

    @Test
    public void signInSendsTheRedirectItUsedAndRefusesAnotherState() throws Exception {
        SyncActivity_ refused = openCard(4);
        // With false the sign-in must report failure and leave the client unauthenticated; the
        // refused attempt comes before the successful one so nothing from it is already stored.
        assertFalse(signIn(refused, OnedriveConfigActivity_.class, false));
        assertFalse(OnedriveApi_.getInstance_(app).isAuthenticated());

        signedIn();
        // The server records the redirect URI sent with the last code exchange, which must equal
        // the one the sign-in used.
        assertEquals("https://oauth-relay.example/oauth", server.lastRedirectUri);
        // Signing in again exchanges the new code (a refresh sends no redirect).
        server.lastRedirectUri = null;
        redirect(Robolectric.buildActivity(OnedriveConfigActivity_.class).setup().get(), true);
        assertEquals("https://oauth-relay.example/oauth", server.lastRedirectUri);
        assertTrue(OnedriveApi_.getInstance_(app).isAuthenticated());
        // Signing in to OneDrive must leave the Box access token preference unset.
        assertNull("Box stays signed out", PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN));
    }

    @Test
    public void theDriveIsBrowsedAndAComicDownloaded() throws Exception {
        SyncActivity_ sync = signedIn();
        tap(sync, "OneDrive", false);
        // Each tap descends one level, root to OneDrive to Comics, where the two archives are
        // listed in name order, Loki before Saga.
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Comics")));
        tap(sync, "Comics", false);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Loki.cbr", "Saga.cbz")));
        // Back returns to the parent listing, and opening Comics again checks that the listing
        // reloads after going back.
        sync.onBackPressed();
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Comics")));
        tap(sync, "Comics", false);
        waitFor(() -> texts(files(sync), R.id.fileName).size() == 2);

        tap(sync, "Loki.cbr", false);
        File loki = new File(GauntletHelper_.getInstance_(app).getGauntletFolder(), "Loki.cbr");
        waitFor(() -> loki.length() > 0);
        // The downloaded file must equal the served archive byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "onedrive/Comics/Loki.cbr").toPath()), Files.readAllBytes(loki.toPath()));

        // With the server stopped the second download fails; the wait ends once a toast containing
        // "Exception" is shown while OnedriveApi.DownloadError is null.
        server.stop();
        tap(sync, "Saga.cbz", false);
        waitFor(() -> ShadowToast.shownToastCount() > 0 && OnedriveApi.DownloadError == null
                && ShadowToast.getTextOfLatestToast().contains("Exception"));
    }

    @Test
    public void aRefusedTokenIsRefreshedOnceAndLogOutSignsOut() throws Exception {
        SyncActivity_ sync = signedIn();
        String before = PrefsManager.getString("PREFS_ACCESS_TOKEN");
        // Once the server refuses the stored token, the refresh action must obtain a new one, seen
        // as a changed PREFS_ACCESS_TOKEN, and then list the root again.
        server.expireAccessTokens();
        shadowOf(sync).clickMenuItem(R.id.action_refresh);
        waitFor(() -> !before.equals(PrefsManager.getString("PREFS_ACCESS_TOKEN")));
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("OneDrive")));

        // The assertion follows the click directly, so log-out has to clear the authenticated
        // state before the click returns.
        shadowOf(sync).clickMenuItem(R.id.action_logout);
        assertFalse(OnedriveApi_.getInstance_(app).isAuthenticated());
    }
}
