/*
 * Publishes the cover of the current user's last-read comic as Muzei artwork and asks for another
 * update four hours later. Enabling runs one update at once. Each update opens a Realm and finds
 * the comic by the user's lastReadComicId. It copies the comic's cover to a fixed file under the
 * public Pictures directory and publishes that file's URI with the comic's name as title. A
 * missing user, id, comic or cover path skips publishing, but the Realm is still closed.
 */
package com.jalnotor.acr.android.api.muzei;

import android.net.Uri;
import android.os.Environment;

import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.models.User;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.FileUtils;
import com.jalnotor.acr.android.tools.Strings;
import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;

import io.realm.Realm;

import java.io.File;

public class AstonishingMuzeiService extends MuzeiArtSource {

    public AstonishingMuzeiService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor; this one passes the fixed
     * source name to MuzeiArtSource.
     */
    public AstonishingMuzeiService() {
        super("Astonishing Comic Reader");
    }

    @Override
    protected void onEnabled() {
        super.onEnabled();

        onUpdate(0);
    }

    @Override
    protected void onUpdate(int reason) {
        // Scheduled before any work, so a failure further down still leaves the next refresh set:
        // 1000*60*60*4 = 14,400,000 ms.
        scheduleUpdate(System.currentTimeMillis() + (1000 * 60 * 60 * 4));// 4 hours later

        final Realm realm = RealmGuardian.getRealm(getApplicationContext());
        final User currentUser = DataContainer_.getInstance_(getApplicationContext()).getCurrentUser();
        if (currentUser != null) {
            if (currentUser.lastReadComicId != null) {
                final Comic comic = RealmGuardian.getComicById(realm, currentUser.lastReadComicId);
                if (comic != null) {
                    final String coverPath = comic.getCoverPath();
                    if (!Strings.isNullOrEmpty(coverPath)) {

                        // The destination path is fixed, so every update writes to the same file,
                        // and mkdirs creates the ACR folder the first time.
                        final String screenShotDestination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "ACR" + File.separator + "muzei_acr.jpg";
                        final File fileToCopy = new File(screenShotDestination);
                        fileToCopy.getParentFile().mkdirs();
                        try {
                            FileUtils.copy(new File(coverPath), fileToCopy);
                            publishArtwork(new Artwork.Builder()
                                    .title(comic.getName())
                                    .imageUri(Uri.parse("file://" + fileToCopy.getAbsolutePath()))
                                    .build());
                        } catch (Exception e) {
                            // Copy or publish failures are only logged; the update scheduled above
                            // still runs later.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        realm.close();
    }
}
