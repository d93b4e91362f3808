/*
 * Checks the Box provider against a local BoxServer that serves a folder tree made under the app's
 * files folder. Before each test the tree is written and both Box host preferences point at the
 * server; after each test the server is stopped. signedIn() opens card 3, passes sign-in with the
 * right state and waits for the root listing. The tests cover a refused state, browsing and
 * download, token refresh and logout.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.activities.gauntlet.BoxConfigActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.api.gauntlet.box.BoxAccessToken;
import com.jalnotor.acr.android.api.gauntlet.box.BoxApi;
import com.jalnotor.acr.android.tools.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import servers.BoxServer;

public class BoxTest extends CloudProviderTest {

    private BoxServer server;

    @Before
    public void boxStandIn() throws Exception {
        // The root holds only Comics, which holds Saga.cbz and the folder Old with Ant.cbz.
        File served = new File(app.getFilesDir(), "box");
        makeCbz(new File(served, "Comics"), "Saga.cbz", 1);
        makeCbz(new File(served, "Comics/Old"), "Ant.cbz", 1);
        server = new BoxServer(served);
        PrefsManager.edit(BoxApi.PREFS_BOX_HOST, server.getUrl());
        PrefsManager.edit(BoxApi.PREFS_BOX_AUTHORIZE_HOST, server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SyncActivity_ signedIn() throws Exception {
        SyncActivity_ sync = openCard(3);
        assertTrue(signIn(sync, BoxConfigActivity_.class, true));
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Comics")));
        return sync;
    }

    @Test
    public void signInWithTheRightStateSavesTheTokenAndListsTheRoot() throws Exception {
        SyncActivity_ refused = openCard(3);
        // A forged state leaves the screen open, shows the auth error and saves no token.
        assertFalse(signIn(refused, BoxConfigActivity_.class, false));
        assertEquals(app.getString(R.string.sync_auth_error), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN));

        signedIn();
        assertNotNull(PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN));
    }

    @Test
    public void foldersAreBrowsedAndAComicDownloaded() throws Exception {
        SyncActivity_ sync = signedIn();
        tap(sync, "Comics", false);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Old", "Saga.cbz")));
        tap(sync, "Old", false);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Ant.cbz")));
        // Back returns to the parent listing, and refresh lists the same two rows.
        sync.onBackPressed();
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Old", "Saga.cbz")));
        shadowOf(sync).clickMenuItem(R.id.action_refresh);
        waitFor(() -> texts(files(sync), R.id.fileName).size() == 2);

        tap(sync, "Saga.cbz", false);
        File saga = new File(GauntletHelper_.getInstance_(app).getGauntletFolder(), "Saga.cbz");
        // The download lands in the gauntlet folder; a non-zero length shows it was written.
        waitFor(() -> saga.length() > 0);
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheCallAndLogOutSignsOut() throws Exception {
        SyncActivity_ sync = signedIn();
        BoxAccessToken token = new Gson().fromJson(PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN), BoxAccessToken.class);
        // A last request time of zero makes the saved token count as expired, and the server no
        // longer accepts the old tokens. The listing therefore appears only after a refresh has
        // replaced the saved token.
        token.lastRequest = 0;
        PrefsManager.edit(BoxApi.PREFS_ACCESS_TOKEN, new Gson().toJson(token));
        server.expireAccessTokens();
        tap(sync, "Comics", false);
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Old", "Saga.cbz")));
        assertFalse(PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN).contains(token.accessToken));

        // Logout finishes the browser and clears the token, so opening the card again starts
        // BoxConfigActivity_ for a result.
        shadowOf(sync).clickMenuItem(R.id.action_logout);
        assertTrue(sync.isFinishing());
        assertNull(PrefsManager.getString(BoxApi.PREFS_ACCESS_TOKEN));
        SyncActivity_ again = openCard(3);
        assertEquals(BoxConfigActivity_.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
