package com.jalnotor.acr.android;

import com.google.android.apps.muzei.api.Artwork;

import org.junit.Test;

/**
 * The README's wallpaper example, not part of the test run: a user reads a comic, then the
 * wallpaper app starts the source, as it finds it by its intent-filter, asks it to update and
 * prints the artwork it published.
 */
public class WallpaperHostExample extends AcrTest {

    @Test
    public void publish() throws Exception {
        readAComic("Saga ep1");
        Artwork artwork = WallpaperSourceTest.enable().getCurrentArtwork();
        System.out.println(artwork == null ? "Nothing published"
                : "Published \"" + artwork.getTitle() + "\": " + artwork.getImageUri());
    }
}
