/*
 * Shows one stored snapshot full screen and lets the user share it or set it as wallpaper.
 * onCreate requests the overlay action bar and, on Lollipop, a slide-in enter transition, both
 * ahead of super.onCreate. afterViews needs the view fields to be set; it reads the snapshot id
 * from the intent, opens a realm, loads the snapshot and fills the image and text views. The image
 * view reports back through the IImageLoaded callbacks, and onPaletteLoaded colours the layout
 * from the image and then makes it visible. The realm opened in afterViews stays open until
 * onDestroy.
 */
package com.jalnotor.acr.android.activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.palette.graphics.Palette;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.interfaces.IImageLoaded;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.realm.Snapshot;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;

import io.realm.Realm;

import uk.co.senab.photoview.PhotoView;

public class SnapshotDetailsActivity extends AcrActivity implements IImageLoaded {

    public static final String INTENT_SNAPSHOT_ID = "INTENT_SNAPSHOT_ID";

    private Snapshot selectedSnapshot;
    View layoutRoot;
    PhotoView snapshotImage;
    TextView snapshotComicName;
    TextView snapshotComment;
    TextView snapshotDescription;
    Toolbar toolbar;

    private Realm realm;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this and the enter
        // transition stay ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        if (isLollipop()) {
            Transition slide = TransitionInflater.from(this).inflateTransition(R.transition.slide_right);
            getWindow().setEnterTransition(slide);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Bind the selected snapshot to the views
     */
    void afterViews() {
        // With no id there is nothing to show, so the activity closes before the realm is opened
        // and realm stays null, which onDestroy checks for.
        if (!getIntent().hasExtra(INTENT_SNAPSHOT_ID)) {
            finish();
            return;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // selectedSnapshot is read through this realm again by the share action, so the realm is
        // closed only in onDestroy.
        realm = RealmGuardian.getRealm(this);
        String snapshotId = getIntent().getStringExtra(INTENT_SNAPSHOT_ID);
        selectedSnapshot = RealmGuardian.getSnapshotById(realm, snapshotId);

        // Init the toolbar
        setActionBarTitle("");

        // Registers this activity as the image view's listener, so onImageLoaded and
        // onPaletteLoaded receive the results for this image.
        snapshotImage.setIsPaletteEnabled(true);
        snapshotImage.setImageLoadedListener(this);
        snapshotImage.displayImage(selectedSnapshot.getImagePath());
        snapshotComment.setText(selectedSnapshot.getComment());
        snapshotComicName.setText(selectedSnapshot.getComicName());

        String tags = selectedSnapshot.getTags();
        // A null or empty tag string hides the description view instead of leaving an empty line.
        if (Strings.isNullOrEmpty(tags)) {
            snapshotDescription.setVisibility(View.GONE);
        } else {
            snapshotDescription.setText(tags);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // realm is still null here if afterViews finished early or never ran.
        if (realm != null) {
            realm.close();
        }
    }

    // region Menu interactions

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions fall through to super, so items not matched here still reach the base
        // class.
        if (item.getItemId() == R.id.action_share) {
            shareSnapshot();
        } else if (item.getItemId() == R.id.action_wallpaper) {
            setAsWallpaper();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Open a share dialog with the image file path and the snapshot comment
     */
    private void shareSnapshot() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The image is passed as a file URI built from the stored path, and the image type lets
        // the chooser list apps that accept images.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + selectedSnapshot.getImagePath()));
        share.putExtra(Intent.EXTRA_SUBJECT, selectedSnapshot.getComicName());
        share.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.snapshot_share_message, selectedSnapshot.getComment(), selectedSnapshot.getComicName()));
        share.setType("image/*");

        startActivity(Intent.createChooser(share, getString(R.string.snapshot_share_title)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onImageLoaded() {

    }

    /**
     * Load the palette to have a good looking background.
     */
    @Override
    public void onPaletteLoaded(Palette palette) {
        // Colours change only when the palette has a dark vibrant swatch; the muted colours then
        // fall back to windowBackground when their own swatches are missing.
        if (palette != null && palette.getDarkVibrantSwatch() != null) {
            layoutRoot.setBackgroundColor(palette.getMutedColor(
                    getResources().getColor(R.color.windowBackground)));

            if (isLollipop()) {
                getWindow().setStatusBarColor(palette.getDarkMutedColor(
                        getResources().getColor(R.color.windowBackground)));
            }
        }
        // The root is shown whatever the palette result, even when it is null.
        layoutRoot.setVisibility(View.VISIBLE);

        if (isLollipop()) {
            // The circular reveal needs the laid-out size, so it waits for the next layout pass;
            // the listener removes itself first so the reveal runs only once.
            layoutRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top,
                                           int right, int bottom,
                                           int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    revealWithCircularViewFromMiddle(layoutRoot, 1000);
                }
            });
        }
    }

    /**
     * Set the snapshot image as the current phone wallpaper (and if it is possible)
     */
    private void setAsWallpaper() {
        try {
            // The wallpaper comes from the view's drawing cache, that is, from what the view
            // currently renders; any exception is printed and reported with the error toast.
            snapshotImage.buildDrawingCache();
            WallpaperManager.getInstance(this).setBitmap(snapshotImage.getDrawingCache());
            UIHelper.toast(this, getString(R.string.snapshot_wallpaper_success));
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(this, getString(R.string.snapshot_wallpaper_error));
        }
    }
}
