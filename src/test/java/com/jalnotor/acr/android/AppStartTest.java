package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;


import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.SplashscreenActivity_;
import com.jalnotor.acr.android.models.DataContainer_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsTheIntroAndStartSavesIt() {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ListView drawer = main.get().findViewById(R.id.drawerList);
        assertNotNull(drawer.getAdapter());

        Intent intro = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashscreenActivity_.class.getName(), intro.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashscreenActivity_ splash = Robolectric.buildActivity(SplashscreenActivity_.class, intro).setup().get();
        splash.findViewById(R.id.skipButton).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(splash.isFinishing());
        assertTrue(DataContainer_.getInstance_(splash).getCurrentUser().isInit);
        MainActivity_ again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertFalse(shadowOf(again).getNextStartedActivity() != null
                && SplashscreenActivity_.class.getName().equals(shadowOf(again).peekNextStartedActivity().getComponent().getClassName()));
    }
}
