package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.models.DataContainer_;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A provider signed in through its web view: its card, its sign-in screen and the redirect the
 * authorize page would make.
 */
public abstract class CloudProviderTest extends AcrTest {

    /** The provider's card opens the browser, which opens the sign-in screen for a result. */
    protected SyncActivity_ openCard(int position) {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataContainer_.getInstance_(app).getCurrentUser().hasAccessToGauntlet = true;
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_cloud);
        GridView cards = main.findViewById(R.id.syncListview);
        cards.performItemClick(null, position, position);
        return Robolectric.buildActivity(SyncActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * The authorize page's redirect, with a code and the state it was given (or another one),
     * reaches the web view's client; true when the screen closed with RESULT_OK.
     */
    protected boolean signIn(SyncActivity_ sync, Class<? extends Activity> signInScreen, boolean rightState) throws Exception {
        Intent signIn = shadowOf(sync).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(signInScreen, signIn).setup();
        Activity screen = redirect(controller.get(), rightState);
        if (screen.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            shadowOf(sync).receiveResult(signIn, Activity.RESULT_OK, null);
            idle();
        }
        return screen.isFinishing();
    }

    /** The authorize page's redirect reaches the sign-in screen's web view. */
    protected static Activity redirect(Activity screen, boolean rightState) throws Exception {
        WebView webView = screen.findViewById(R.id.boxWebview);
        String state = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://oauth-relay.example/oauth?code=granted&state=" + (rightState ? state : "forged"));
        idle();
        waitFor(() -> !rightState || screen.isFinishing());
        return screen;
    }
}
