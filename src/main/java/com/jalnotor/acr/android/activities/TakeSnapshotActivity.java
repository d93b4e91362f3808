/*
 * Shows one page of the selected comic in a crop view and lets the user publish the cropped
 * region, with a comment, as a snapshot. After the views are bound, the page index is read from
 * the intent and Picasso loads the page into the crop view. Pages with either side over 1920
 * pixels are scaled down first. The validate menu item crops the image, keeps it in croppedImage
 * and opens a dialog whose button hands the crop and the comment to SnapshotHelper. The listener
 * callbacks then report the result and close the activity on success. Loading and publishing both
 * need DataContainer's selected comic, so the activity closes when it is missing.
 */
package com.jalnotor.acr.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.comics.ISnapshotListener;
import com.jalnotor.acr.android.comics.SnapshotHelper;
import com.jalnotor.acr.android.models.Snapshot;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.UIHelper;
import com.edmodo.cropper.CropImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_take_snapshot)
@OptionsMenu(R.menu.activity_take_snapshot)
public class TakeSnapshotActivity extends ACRActivity implements ISnapshotListener {

    /**
     * Intent extra key holding the index of the page to crop.
     */
    public static final String INTENT_PAGE_INDEX = "INTENT_PAGE_INDEX";

    @ViewById
    CropImageView cropImageView;
    /**
     * Set by validateCropping and read when the dialog's button publishes the snapshot.
     */
    Bitmap croppedImage;

    private int pageIndex;

    // Picasso holds its targets weakly: this field keeps the page's target alive while it loads.
    private Target pageTarget;

    @Bean
    SnapshotHelper snapshotHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Force portrait on snapshot page
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void afterViews() {
        // Without extras there is no page index to load, so the activity closes at once.
        if (getIntent().getExtras() != null) {
            pageIndex = getIntent().getExtras().getInt(INTENT_PAGE_INDEX);
            getSupportActionBar().setTitle(R.string.take_a_snapshot);

            cropImageView.setGuidelines(1);

            loadImage();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to this screen after the selected comic has been cleared closes it, because
        // loading and publishing both read that comic.
        if (DataContainer.getInstance().selectedComic == null) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_validate:
                validateCropping();
                break;
        }

        // Validation does not consume the event, so super still handles every item.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    protected void loadImage() {
        // Any exception while building the request closes the activity, such as the
        // NullPointerException raised when no comic is selected.
        try {
            String currentPage = DataContainer.getInstance().selectedComic.getComicPagePath(pageIndex);
            Log.d("ACR", "Current page path is " + currentPage);
            final Picasso picasso = Picasso.with(this);
            RequestCreator requestCreator = picasso.load(currentPage).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // Pages within 1920 pixels on both sides pass through untouched; larger ones
                    // go through resizePageBitmap.
                    if (source.getWidth() > 1920 || source.getHeight() > 1920) {
                        return resizePageBitmap(source);
                    }

                    return source;
                }

                @Override
                public String key() {
                    // Picasso caches transformed results by this key, so a separate key per
                    // orientation keeps bitmaps scaled for one orientation apart from those for
                    // the other.
                    return UIHelper.isInLandscape(TakeSnapshotActivity.this) ? "resize-landscape" : "resize";
                }
            });
            requestCreator.placeholder(R.drawable.loading).error(R.drawable.launcher_opacity);
            requestCreator.into(pageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded bitmap becomes the crop view's image. A failure only hides the
                    // progress bar and leaves the crop view as it was.
                    displayProgressBar(false);
                    cropImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    displayProgressBar(false);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        } catch (Exception e) {
            finish();
        }
    }

    private void validateCropping() {
        try {
            // A crop failure shows an error toast and stops. No dialog opens, and croppedImage
            // keeps its previous value.
            croppedImage = cropImageView.getCroppedImage();
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.toast(this, getString(R.string.snapshot_wallpaper_error));
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The dialog view is inflated without a parent, and its title shows the selected comic's
        // name.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_snapshot, null);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText(DataContainer.getInstance().selectedComic.name);

        alertDialogBuilder.setView(dialogView);
        final Dialog snapshotDialog = alertDialogBuilder.create();

        // The button reads the comment, starts publishing and closes the dialog. The outcome
        // arrives later through onSnapshotCreated or onSnapshotFailure.
        dialogView.findViewById(R.id.validateSnapshotButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commentString = ((EditText) dialogView.findViewById(R.id.snapshotComment)).getText().toString();
                publishSnapshot(commentString);
                snapshotDialog.dismiss();
            }
        });

        snapshotDialog.show();
    }

    protected void publishSnapshot(String comment) {
        // The activity itself, which implements ISnapshotListener, is passed along with the
        // selected comic, the cropped bitmap and the comment.
        snapshotHelper.publishSnapshot(this, DataContainer.getInstance().selectedComic, croppedImage, comment);
    }

    @Override
    @UiThread
    public void onSnapshotCreated(Snapshot createdSnapshot) {
        UIHelper.toast(this, getString(R.string.snapshot_created));
        finish();
    }

    @Override
    @UiThread
    public void onSnapshotFailure(Exception e) {
        // A failure leaves the activity open, so the user can try to publish again.
        UIHelper.toast(this, "Error");
    }

    protected Bitmap resizePageBitmap(Bitmap loadedImage) {
        Point screenP =  UIHelper.getScreenDimensions(this);
        int bitmapWidth = loadedImage.getWidth();
        int bitmapHeight = loadedImage.getHeight();
        int newWidth;
        int newHeight;
        // Pages wider than tall get the screen's y value as their width; all others get a height
        // of 1920. The other side keeps the aspect ratio, using integer division. With a screen y
        // of 1920, a 3000x2000 page becomes 1920x1280 (2000*1920/3000), and a 2000x3000 page
        // becomes 1280x1920.
        if (bitmapWidth > bitmapHeight) {
            newWidth = screenP.y;
            newHeight = bitmapHeight * screenP.y / bitmapWidth;
        } else {
            newHeight = 1920;
            newWidth = bitmapWidth * 1920 / bitmapHeight;
        }

        Bitmap resizedImage = null;
        if (loadedImage != null) {
            try {
                // The source is recycled only after the scaled copy exists. On any exception or
                // Error, such as OutOfMemoryError, the source is returned unscaled, as Picasso
                // takes no null.
                resizedImage = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);

                // Little memory leak fix
                loadedImage.recycle();

            } catch (Exception e) {
                e.printStackTrace();
                resizedImage = loadedImage;
            } catch (Error er) {
                resizedImage = loadedImage;
            }
        }

        return resizedImage;
    }
}
