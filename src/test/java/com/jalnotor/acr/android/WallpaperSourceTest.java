/*
 * Checks the wallpaper art source. enable feeds the service the subscribe action, as the wallpaper
 * app would. After a comic is read, its cover must be published as Pictures/ACR/muzei_acr.jpg,
 * with the next update about four hours later. Nothing may be published without a read comic or
 * with a read comic that has no cover.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;
import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.api.muzei.AstonishingMuzeiService;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class WallpaperSourceTest extends AcrTest {

    /** What the wallpaper app does: it enables the source, which publishes at once. */
    static AstonishingMuzeiService enable() {
        // The service is created and handles the intent on the test thread, so the returned
        // instance already holds its artwork and schedule.
        return Robolectric.buildIntentService(AstonishingMuzeiService.class,
                new Intent(MuzeiArtSource.ACTION_SUBSCRIBE)).create().handleIntent().get();
    }

    @Test
    public void theLastReadComicsCoverIsPublishedAndTheNextUpdateScheduled() throws Exception {
        readAComic("Saga");
        // Taken before enable, so the scheduled time cannot fall below now plus four hours.
        long now = System.currentTimeMillis();
        AstonishingMuzeiService source = enable();

        Artwork artwork = source.getCurrentArtwork();
        assertEquals("Saga", artwork.getTitle());
        File published = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ACR/muzei_acr.jpg");
        assertEquals("file://" + published.getAbsolutePath(), artwork.getImageUri().toString());
        assertTrue(published.length() > 0);
        // Four hours is 14,400,000 ms; with now at 0, a schedule from 14,400,000 up to 14,459,999
        // passes, which allows one minute of slack.
        long fourHours = 4 * 60 * 60 * 1000;
        assertTrue(source.getScheduledUpdateTime() >= now + fourHours && source.getScheduledUpdateTime() < now + fourHours + 60000);
    }

    @Test
    public void nothingIsPublishedWithoutAReadComicOrItsCover() throws Exception {
        assertNull(enable().getCurrentArtwork());

        makeCbz(storage("Comics"), "Uncovered.cbz", 2);
        ComicsManager.searchForComics(app, true, false);
        String id = RealmGuardian.getComicByName(Realm.getInstance(null), "Uncovered").getId();
        // Building the reader with the comic id records it as last read, yet no artwork follows
        // for this comic.
        Robolectric.buildActivity(ComicActivity_.class, new Intent(app, ComicActivity_.class).putExtra("INTENT_COMIC_ID", id)).setup();
        assertEquals(id, DataContainer_.getInstance_(app).getCurrentUser().lastReadComicId);
        assertNull(enable().getCurrentArtwork());
    }
}
