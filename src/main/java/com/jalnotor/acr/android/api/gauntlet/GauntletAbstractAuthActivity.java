package com.jalnotor.acr.android.api.gauntlet;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.tools.UIHelper;

/**
 * Base of the cloud sign-in screens: the provider's authorize page redirects to REDIRECT_URI with
 * a code and the state it was given; a state that is not this screen's forgery token is refused,
 * the code is traded for a token, and the screen closes with RESULT_OK once it is saved.
 */
public abstract class GauntletAbstractAuthActivity extends AcrActivity {

    public static final String REDIRECT_URI = "https://oauth-relay.example/oauth";

    protected String forgeryToken;

    protected abstract void loadWebview();

    protected abstract void loadAccessToken(String code);

    protected void initWebview(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                Uri redirect = Uri.parse(url);
                String code = redirect.getQueryParameter("code");
                if (code == null || forgeryToken == null || !forgeryToken.equals(redirect.getQueryParameter("state"))) {
                    onTokenLoaded(false);
                } else {
                    loadAccessToken(code);
                }
                return true;
            }
        });
    }

    protected void displayProgressBar(boolean display) {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    protected void hideProgressBarAtInit() {
        displayProgressBar(false);
    }

    protected void onTokenLoaded(boolean success) {
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            UIHelper.toast(this, getString(R.string.sync_auth_error));
        }
    }
}
