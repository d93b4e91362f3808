/*
 * Signs the user in to OneDrive through an authorization-code flow shown in an embedded WebView.
 * afterViews prepares OnedriveApi, sets up the WebView and loads the authorize page, first storing
 * a fresh 16-character state in the inherited forgeryToken. loadAccessToken exchanges the code it
 * is given through OnedriveApi and reports the outcome with onTokenLoaded.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.webkit.WebView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletAbstractAuthActivity;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi;
import com.jalnotor.acr.android.tools.RandomExtension;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_box_config)
public class OnedriveConfigActivity extends GauntletAbstractAuthActivity {

  @Bean
  OnedriveApi onedriveApiClient;

  @ViewById(R.id.boxWebview)
  WebView boxWebview;

  @AfterViews
  void afterViews() {
    setActionBarTitle(getString(R.string.sync_onedrive));
    // Called before loadWebview, so the client is set up by the time the sign-in page appears.
    onedriveApiClient.initApiForAuth();
    initWebview(boxWebview);
    loadWebview();
  }

  @Override
  protected void loadWebview() {
    // Replaced on every load, so only the state from the latest page request is held.
    this.forgeryToken = RandomExtension.generateRandomString(16);

    // The request asks for the files.read.all scope and a touch display; the format arguments fill
    // client_id, redirect_uri and state in order. The path has no leading slash, so the host must
    // end with one.
    String url = GauntletHelper.getHost(OnedriveApi.PREFS_LOGIN_HOST, OnedriveApi.LOGIN_HOST) + String.format("common/oauth2/v2.0/authorize?client_id=%s&scope=files.read.all&response_type=code&redirect_uri=%s&display=touch&state=%s", GauntletHelper.ONEDRIVE_CLIENT_ID, "https://oauth-relay.example/oauth", forgeryToken);

    boxWebview.loadUrl(url);
  }

  @Background
  @Override
  protected void loadAccessToken(String code) {
    // Runs off the UI thread. The progress bar is hidden on both paths, and an exception counts as
    // a failed sign-in.
    displayProgressBar(true);
    try {
      // Only a true return from the exchange reports success; false takes the same path as a
      // thrown exception.
      boolean tokenLoaded = onedriveApiClient.getAccessTokenFromWebview(code);
      onTokenLoaded(tokenLoaded);
    } catch (Exception e) {
      e.printStackTrace();
      onTokenLoaded(false);
    }
    displayProgressBar(false);
  }

}
