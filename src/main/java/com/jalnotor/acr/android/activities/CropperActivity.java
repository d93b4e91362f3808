/*
 * Shows one page of a comic in a cropping view and, when the validate action is picked, writes the
 * cropped region as a JPEG under the public Pictures folder, then opens a snapshot-details screen
 * for that file. The comic id and page index arrive as intent extras: afterViews resolves them
 * through Realm to an image path, validateCrop builds the output path, saveImageMedia writes the
 * file and onMediaSaved starts the next activity with request code 101. When that activity
 * returns, onActivityResult hands its result code to this activity's own caller and closes.
 */
package com.jalnotor.acr.android.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.models.Archiver;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.RandomExtension;
import com.jalnotor.acr.android.tools.UIHelper;
import com.jalnotor.acr.android.views.AstonishingCropperImageView;

import io.realm.Realm;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@EActivity(R.layout.activity_cropper)
public class CropperActivity extends AcrActivity {
    public static final String INTENT_COMIC_ID = "INTENT_COMIC_ID";
    public static final String INTENT_PAGE_INDEX = "INTENT_PAGE_INDEX";

    @ViewById(R.id.imageView)
    AstonishingCropperImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are needed because afterViews reads them to find the page, so missing either
        // one finishes the activity.
        if (!getIntent().hasExtra(INTENT_COMIC_ID) || !getIntent().hasExtra(INTENT_PAGE_INDEX)) {
            this.finish();
        }
    }

    @AfterViews
    void afterViews() {
        String comicId = getIntent().getStringExtra(INTENT_COMIC_ID);
        // This Realm instance is opened only for the lookup and is closed at the end of
        // afterViews, after the comic's name and id have been read.
        Realm realm = RealmGuardian.getRealm(this);
        Comic selectedComic = RealmGuardian.getComicById(realm, comicId);

        setActionBarTitle(selectedComic.getName());

        // A missing index falls back to 0, the first page.
        int pageIndex = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);

        String imagePath = Archiver.getPageCompletePath(this, selectedComic.getId(), pageIndex);

        cropImageView.displayImage(imagePath);
        realm.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The validate item starts the save, and the super call still handles the item as well.
        if (item.getItemId() == R.id.action_validate) {
            validateCrop();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code that onMediaSaved uses, so the caller receives the snapshot
        // screen's result code unchanged.
        if (requestCode == 101) {
            setResult(resultCode);
            finish();
        }
    }

    private void validateCrop() {
        try {
            Bitmap croppedImage = cropImageView.getCroppedImage();

            // When the view yields no bitmap, only the error toast is shown and no file is
            // created.
            if (croppedImage == null) {
                UIHelper.toast(this, getString(R.string.snapshots_error_save));
                return;
            }

            // The file name starts with the action bar title, which afterViews set to the comic
            // name, or with nothing when there is no action bar.
            String snapshotName = getSupportActionBar() != null ? getSupportActionBar().getTitle().toString() : "";

            String folderName =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + getString(R.string.app_name) + File.separator + "Snapshots";
            // For a title "Issue 3" this gives Pictures/<app name>/Snapshots/Issue 3 followed by a
            // random string of length 8 and ".jpg", so repeated crops of one page get different
            // files.
            String outputPath = folderName + File.separator + snapshotName + RandomExtension.generateRandomString(8) + ".jpg";

            saveImageMedia(croppedImage, outputPath);
        } catch (Exception error) {
            error.printStackTrace();
            UIHelper.toast(this, getString(R.string.snapshots_error_save));
        }
    }

    protected void saveImageMedia(Bitmap snapshotBitmap, String outputPath) {
        OutputStream snapshotOutStream = null;

        try {
            File snapShotFile = new File(outputPath);
            // mkdirs creates the Snapshots folder on first use; its result is not checked, so a
            // failure only surfaces when the file is created or opened.
            snapShotFile.getParentFile().mkdirs();

            // A file already at the path is reused and overwritten rather than treated as a
            // failure.
            if (snapShotFile.exists() || snapShotFile.createNewFile()) {
                snapshotOutStream = new FileOutputStream(snapShotFile);
                // The JPEG is written at quality 85, and the compress result becomes the success
                // flag.
                boolean compressSuccess = snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 85, snapshotOutStream);

                // onMediaSaved runs before the stream is closed in the finally block.
                onMediaSaved(compressSuccess, outputPath);
            } else {
                onMediaSaved(false, null);
            }
        } catch (Exception error) {
            error.printStackTrace();
            onMediaSaved(false, null);
        } finally {
            // The stream is closed on success and on failure alike, and only if it was opened.
            if (snapshotOutStream != null) {
                try {
                    snapshotOutStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    public void onMediaSaved(boolean success, String path) {
        if (success) {
            // The snapshot screen receives the same comic id and page index, plus the saved path
            // under "INTENT_SNAPSHOT_PATH".
            Intent snapshotDetailsIntent =
                CreateSnapshotActivity_.intent(this).extra(INTENT_COMIC_ID, getIntent().getStringExtra(INTENT_COMIC_ID)).extra(INTENT_PAGE_INDEX, getIntent().getIntExtra(INTENT_PAGE_INDEX, 0)).extra("INTENT_SNAPSHOT_PATH", path).get();

            // Scene transition options are passed only on Lollipop and later.
            if (isLollipop()) {
                startActivityForResult(snapshotDetailsIntent, 101, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivityForResult(snapshotDetailsIntent, 101);
            }
        } else {
            UIHelper.toast(this, getString(R.string.snapshots_error_save));
        }
    }
}
