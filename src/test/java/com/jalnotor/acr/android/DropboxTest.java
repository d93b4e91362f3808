/*
 * Robolectric tests for the Dropbox sync card, run against a local HTTPS server from the servers
 * package that serves a folder of .cbz files. Before each test, the JDK's keytool makes a PKCS12
 * key pair. That key pair becomes this JVM's trust store and the server's key material, and the
 * three Dropbox host preferences are pointed at the server's URL. After each test the server is
 * stopped. Sign-in is driven as the app performs it: the config screen sends a VIEW intent to the
 * browser, and the browser's redirect is replayed as a second VIEW intent carrying code, error and
 * state parameters. The tests then check the stored access token, folder browsing, a download,
 * token refresh and logout.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.activities.gauntlet.DropboxConfigActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxApi;
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxApi_;
import com.jalnotor.acr.android.tools.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import servers.DropboxServer;

public class DropboxTest extends CloudProviderTest {

    /**
     * The same value protects both the keystore and its private key, because keytool,
     * KeyStore.load and KeyManagerFactory.init are all given it.
     */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private DropboxServer server;

    /**
     * The stand-in speaks https with a certificate made here for 127.0.0.1, which this JVM is
     * told to trust, as a device trusts a service's certificate.
     */
    @Before
    public void dropboxStandIn() throws Exception {
        File keystore = new File(app.getFilesDir(), "dropbox.p12");
        // Makes an RSA 2048 key valid for two days that names the loopback IP in both its subject
        // and its SAN. TLS hostname checks against an IP address look at the SAN.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "dropbox", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
        // A non-zero keytool exit fails the test here instead of later with a missing keystore.
        assertEquals(0, keytool.waitFor());
        // The same file becomes the client trust store; JSSE reads these properties when the
        // default SSL context is first built.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD);
        }
        // The key managers give the server its private key; the trust managers are passed as null,
        // so the SSLContext falls back to defaults.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        // Serves Comics/Saga.cbz and Comics/Old/Ant.cbz, which browsing shows under Comics as the
        // folder Old and the file Saga.cbz.
        File served = new File(app.getFilesDir(), "dropbox");
        makeCbz(new File(served, "Comics"), "Saga.cbz", 1);
        makeCbz(new File(served, "Comics/Old"), "Ant.cbz", 1);
        server = new DropboxServer(served, ssl);
        // The API, download and web hosts all point at the one server, so every request of the
        // sign-in and sync flow reaches it.
        PrefsManager.edit(DropboxApi.PREFS_DROPBOX_HOST, server.getUrl());
        PrefsManager.edit(DropboxApi.PREFS_DROPBOX_DL_HOST, server.getUrl());
        PrefsManager.edit(DropboxApi.PREFS_DROPBOX_WEB_HOST, server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The card opens the sign-in screen, which sends the user to the browser; the browser's
     * redirect comes back as a VIEW intent. True when a token was saved.
     */
    private boolean signInThroughTheBrowser(String redirectQuery) throws Exception {
        // Card 1 opens the Dropbox config screen for a result; that intent is passed on.
        return signInThroughTheBrowser(shadowOf(openCard(1)).getNextStartedActivityForResult().intent, redirectQuery);
    }

    private boolean signInThroughTheBrowser(Intent signIn, String redirectQuery) throws Exception {
        // Toasts are reset so the wait below only reacts to a toast from this attempt.
        ShadowToast.reset();
        DropboxConfigActivity_ launch = Robolectric.buildActivity(DropboxConfigActivity_.class, signIn).setup().get();
        Intent browser = shadowOf(launch).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(server.getUrl() + "oauth2/authorize"));
        assertTrue(launch.isFinishing());

        // The state the app generated is read back from the authorize URL. "STATE" in the query is
        // replaced by it, while any other value gives a mismatched state.
        String state = browser.getData().getQueryParameter("state");
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("https://oauth-relay.example/oauth?"
                + redirectQuery.replace("STATE", state)));
        DropboxConfigActivity_ back = Robolectric.buildActivity(DropboxConfigActivity_.class, redirect).setup().get();
        // The redirect is handled asynchronously: success finishes the screen and failure toasts,
        // so either one ends the wait.
        waitFor(() -> back.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        // Only checks that some access token is stored, so a sign-in after an earlier success also
        // returns true.
        return PrefsManager.getString(DropboxApi.PREFS_ACCESS_TOKEN) != null;
    }

    private SyncActivity_ browse() throws Exception {
        SyncActivity_ sync = openCard(1);
        // Waits until the root listing has loaded and shows exactly the Comics folder.
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Comics")));
        return sync;
    }

    @Test
    public void theBrowserSignInChecksTheStateAndSavesTheToken() throws Exception {
        // A forged state and an access_denied error both leave no token; the echoed state with a
        // code saves one.
        assertFalse(signInThroughTheBrowser("code=granted&state=forged"));
        assertFalse(signInThroughTheBrowser("error=access_denied&state=STATE"));
        assertTrue(signInThroughTheBrowser("code=granted&state=STATE"));
        // Browsing shows the saved token is accepted.
        browse();

        // Signing in again exchanges the new code, which gives a new refresh token; a refresh
        // would keep the old one.
        String refreshToken = DropboxApi_.getInstance_(app).getAccessFromCache().refreshToken;
        // The second sign-in starts from a plain intent for the config screen instead of through
        // the card.
        assertTrue(signInThroughTheBrowser(new Intent(app, DropboxConfigActivity_.class), "code=again&state=STATE"));
        String renewed = DropboxApi_.getInstance_(app).getAccessFromCache().refreshToken;
        assertNotNull(renewed);
        assertFalse(refreshToken.equals(renewed));
    }

    @Test
    public void foldersAreBrowsedAndAComicDownloaded() throws Exception {
        signInThroughTheBrowser("code=granted&state=STATE");
        SyncActivity_ sync = browse();
        tap(sync, "Comics", false);
        // Inside Comics the subfolder Old is listed before the file Saga.cbz.
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Old", "Saga.cbz")));
        // Back returns to the root listing.
        sync.onBackPressed();
        waitFor(() -> texts(files(sync), R.id.fileName).equals(List.of("Comics")));
        tap(sync, "Comics", false);
        waitFor(() -> texts(files(sync), R.id.fileName).size() == 2);

        // Tapping a .cbz downloads it into the gauntlet folder; the wait ends once the file has
        // content.
        tap(sync, "Saga.cbz", false);
        File saga = new File(GauntletHelper_.getInstance_(app).getGauntletFolder(), "Saga.cbz");
        waitFor(() -> saga.length() > 0);
    }

    @Test
    public void aRefusedTokenIsRefreshedOnceAndLogOutSignsOut() throws Exception {
        signInThroughTheBrowser("code=granted&state=STATE");
        String before = PrefsManager.getString(DropboxApi.PREFS_ACCESS_TOKEN);
        // From here the server refuses current access tokens, so browsing has to refresh, store a
        // new access token and retry.
        server.expireAccessTokens();
        browse().finish();
        String refreshed = PrefsManager.getString(DropboxApi.PREFS_ACCESS_TOKEN);
        assertFalse(before.equals(refreshed));
        // The refresh token outlives a refresh.
        server.expireAccessTokens();
        // After a second expiry the refresh still works and yields yet another access token.
        SyncActivity_ sync = browse();
        assertFalse(refreshed.equals(PrefsManager.getString(DropboxApi.PREFS_ACCESS_TOKEN)));

        // Logout clears the stored token, so opening the card again starts the config screen
        // instead of browsing.
        shadowOf(sync).clickMenuItem(R.id.action_logout);
        assertNull(PrefsManager.getString(DropboxApi.PREFS_ACCESS_TOKEN));
        SyncActivity_ again = openCard(1);
        assertEquals(DropboxConfigActivity_.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
