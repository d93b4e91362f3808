/*
 * Checks the first launch and the drawer. A user who is not yet initialised is sent to
 * SplashscreenActivity_, and skipping it with storage permission saves the user as initialised.
 * Paging through it without that permission asks for it, and the About entry shows its fragment
 * and page.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SplashscreenActivity_;
import com.jalnotor.acr.android.fragments.AboutFragment;
import com.jalnotor.acr.android.models.DataContainer_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AcrTest {

    @Test
    public void firstStartShowsTheIntroAndSkipSavesIt() {
        // Built directly rather than through startMain, so the user reset in AcrTest is still
        // uninitialised and the intro is started.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawerList);
        assertEquals(main.getString(R.string.drawer_comics), drawer.getAdapter().getItem(0));

        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashscreenActivity_.class.getName(), intro.getComponent().getClassName());

        // Granted before the splash is built, so Skip can finish it and save the user.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashscreenActivity_ splash = Robolectric.buildActivity(SplashscreenActivity_.class, intro).setup().get();
        splash.findViewById(R.id.skipButton).performClick();
        idle();

        assertTrue(splash.isFinishing());
        assertTrue(DataContainer_.getInstance_(splash).getCurrentUser().isInit);
        // With isInit saved, a second launch starts no activity.
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startWithoutStoragePermissionAsksForIt() {
        // No permission is granted here: three Next taps reach the request, and isInit stays
        // false.
        SplashscreenActivity_ splash = Robolectric.buildActivity(SplashscreenActivity_.class).setup().get();
        splash.findViewById(R.id.nextButton).performClick();
        splash.findViewById(R.id.nextButton).performClick();
        splash.findViewById(R.id.nextButton).performClick();

        assertFalse(DataContainer_.getInstance_(splash).getCurrentUser().isInit);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void drawerEntryShowsItsFragmentAndAboutItsPage() {
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_about);

        // The entry replaces the content frame's fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof AboutFragment);
        WebView page = main.findViewById(R.id.aboutWebview);
        // The page is loaded from the app's assets.
        assertEquals("file:///android_asset/about/about.html", shadowOf(page).getLastLoadedUrl());
        // The action bar takes the entry's label as its title.
        assertEquals(main.getString(R.string.drawer_about), main.getSupportActionBar().getTitle());
    }
}
