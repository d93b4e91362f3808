/*
 * Signs the user in to Box through an authorization-code flow shown in an embedded WebView. Once
 * the views are bound, afterViews prepares BoxApi for auth, sets up the WebView through the base
 * class and loads the authorize page. Before building that URL, loadWebview stores a fresh
 * 16-character random state in the inherited forgeryToken field. loadAccessToken exchanges the
 * code it is given through BoxApi and reports the outcome with onTokenLoaded.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.webkit.WebView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletAbstractAuthActivity;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.box.BoxApi;
import com.jalnotor.acr.android.tools.RandomExtension;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_box_config)
public class BoxConfigActivity extends GauntletAbstractAuthActivity {

  /**
   * Relative path appended to the authorize host; the three %s slots take the client id, redirect
   * URI and state, in that order.
   */
  private static final String OAUTH_URL =
      "oauth2/authorize?response_type=code&client_id=%s&redirect_uri=%s&state=%s";

  @Bean BoxApi boxApiClient;

  @ViewById(R.id.boxWebview) WebView boxWebview;

  @AfterViews void afterViews() {
    setActionBarTitle(getString(R.string.sync_box));
    // Called before loadWebview, so the client is set up by the time the sign-in page is shown.
    boxApiClient.initApiForAuth();
    initWebview(boxWebview);
    loadWebview();
  }

  @Override protected void loadWebview() {
    // A new state is drawn on every load, so reloading the page replaces the previous value.
    this.forgeryToken = RandomExtension.generateRandomString(16);
    // The path has no leading slash and is appended directly, so the host returned by
    // GauntletHelper.getHost must end with one.
    String url = GauntletHelper.getHost(BoxApi.PREFS_BOX_AUTHORIZE_HOST, BoxApi.BOX_AUTHORIZE_HOST) + String.format(OAUTH_URL,
        "YOUR_BOX_CLIENT_ID", "https://oauth-relay.example/oauth", forgeryToken);

    boxWebview.loadUrl(url);
  }

  /**
   * Runs off the UI thread. The progress bar is hidden after both success and failure, and an
   * exception counts as a failed sign-in.
   */
  @Background @Override protected void loadAccessToken(String code) {
    displayProgressBar(true);
    try {
      // Only a true return from the exchange reports success; a false return ends the same way as
      // a thrown exception.
      boolean tokenLoaded = boxApiClient.getAccessTokenFromWebview(code);
      onTokenLoaded(tokenLoaded);
    } catch (Exception e) {
      e.printStackTrace();
      onTokenLoaded(false);
    }
    displayProgressBar(false);
  }
}
