/*
 * afterViews reads the image path and the comic from the intent, finishes when either is missing,
 * and otherwise shows the image. onValidateClick saves the image path with the comic's name and
 * the typed comment and tags, then returns RESULT_OK. The realm lives from onCreate to onDestroy.
 */
package com.jalnotor.acr.android.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.views.AstonishingImageView;

import io.realm.Realm;

/**
 * Describes a cropped page (INTENT_SNAPSHOT_PATH) with a comment and tags, and saves it as a
 * snapshot of the comic named by INTENT_COMIC_ID.
 */
public class CreateSnapshotActivity extends AcrActivity {

    public static final String INTENT_SNAPSHOT_PATH = "INTENT_SNAPSHOT_PATH";

    AstonishingImageView snapshotImage;
    EditText snapshotComment;
    EditText snapshotTags;

    private Realm realm;
    private String imagePath;
    private String comicName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = RealmGuardian.getRealm(this);
    }

    void afterViews() {
        imagePath = getIntent().getStringExtra(INTENT_SNAPSHOT_PATH);
        Comic comic = RealmGuardian.getComicById(realm, getIntent().getStringExtra(CropperActivity.INTENT_COMIC_ID));

        if (imagePath == null || comic == null) {
            finish();
            return;
        }

        // Only the name is kept, and that name, not the comic id, is what saveSnapshot receives.
        comicName = comic.getName();
        setActionBarTitle(comicName);
        snapshotImage.displayImage(imagePath, 1024);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    void onValidateClick() {
        // Comment and tags are saved exactly as typed, empty ones included, since no check runs
        // before the save.
        RealmGuardian.saveSnapshot(realm, imagePath, comicName,
                snapshotComment.getText().toString(), snapshotTags.getText().toString());
        setResult(RESULT_OK);
        finish();
    }
}
