/*
 * Signs the user in to Dropbox in the external browser rather than in a WebView, so the flow spans
 * two launches of this activity. On a launch with no intent action, loadWebview stores a random
 * state in the static pendingForgeryToken, opens the authorize URL in the browser and finishes. On
 * a launch whose intent carries an action, onTokenRetrived reads the redirect URI from the intent
 * data and compares its state parameter with the stored value. When they match, it hands the code
 * to loadAccessToken, which exchanges it on a background thread.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.net.Uri;
import android.webkit.WebView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletAbstractAuthActivity;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxApi;
import com.jalnotor.acr.android.tools.RandomExtension;
import com.jalnotor.acr.android.tools.TaskHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_box_config)
public class DropboxConfigActivity extends GauntletAbstractAuthActivity {

  /**
   * Any redirect URI that contains this text anywhere is treated as a failed authorization.
   */
  private static final String API_ERROR_TOKEN = "error";

  /**
   * Static so the value outlives the instance that opens the browser and is seen by the later
   * instance that receives the redirect; it is cleared after a single comparison.
   */
  private static String pendingForgeryToken;

  private static final String OAUTH_URL =
      "oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s";

  @Bean DropboxApi dropBoxApiClient;

  @ViewById(R.id.boxWebview) WebView boxWebview;

  @AfterViews void afterViews() {
    setActionBarTitle(getString(R.string.sync_dropbox));
    dropBoxApiClient.initApiForAuth();

    // An intent action is taken to mean a return from the browser; a plain launch starts the flow
    // instead.
    if (this.getIntent().getAction() != null) {
      onTokenRetrived();
    } else {
      loadWebview();
    }
  }

  @Override protected void loadWebview() {
    this.forgeryToken = RandomExtension.generateRandomString(16);
    String url = GauntletHelper.getHost(DropboxApi.PREFS_DROPBOX_WEB_HOST, DropboxApi.DROPBOX_WEB_HOST) + String.format(OAUTH_URL,
        GauntletHelper.DROPBOX_API_KEY, "https://oauth-relay.example/oauth", forgeryToken);
    // Copied to the static field because this instance finishes right after the browser opens,
    // taking its forgeryToken field with it.
    pendingForgeryToken = forgeryToken;

    TaskHelper.browserTask(this, url);
    finish();
  }

  /**
   * Left empty because this flow never uses the WebView; the browser handles the sign-in.
   */
  @Override
  protected void initWebview(WebView webview) {
    // do nothing here
  }

  private void onTokenRetrived() {
    String url = this.getIntent().getDataString();

    // A missing data URI, or one containing "error", ends as a failure before the stored state is
    // read, so the stored state is left in place.
    if (url == null || url.contains(API_ERROR_TOKEN)) {
      // tell that something went wrong
      onTokenLoaded(false);
      return;
    }

    Uri parsedIntent = Uri.parse(url);
    String state = parsedIntent.getQueryParameter("state");
    String expectedState = pendingForgeryToken;
    // Cleared before the comparison, so a mismatch also consumes the stored state, and a second
    // delivery of the same redirect fails.
    pendingForgeryToken = null;
    // Fails when no state is stored in this process or when the redirect carries a different one
    // or none, since getQueryParameter then returns null.
    if (expectedState == null || !expectedState.equals(state)) {
      onTokenLoaded(false);
      return;
    }
    // The code parameter may be null if absent; it is passed on to loadAccessToken as is.
    String authCode = parsedIntent.getQueryParameter("code");
    loadAccessToken(authCode);
  }

  /**
   * Runs off the UI thread. The progress bar is hidden on both paths, and an exception counts as
   * a failed sign-in.
   */
  @Background @Override protected void loadAccessToken(String code) {
    displayProgressBar(true);
    try {
      boolean tokenLoaded = dropBoxApiClient.getAccessTokenFromWebview(code);
      onTokenLoaded(tokenLoaded);
    } catch (Exception e) {
      e.printStackTrace();
      onTokenLoaded(false);
    }
    displayProgressBar(false);
  }

}
