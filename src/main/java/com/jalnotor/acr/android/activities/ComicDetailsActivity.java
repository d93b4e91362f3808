/*
 * Loads the comic in afterViews, then fills the name field, the file path and the cover. On
 * validate it writes the trimmed name through RealmGuardian and returns RESULT_OK. The realm
 * opened in onCreate serves every read and write and is closed in onDestroy.
 */
package com.jalnotor.acr.android.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.jalnotor.acr.android.views.AstonishingImageView;

import io.realm.Realm;

/**
 * Edit screen of the comic named by INTENT_COMIC_ID: it shows the comic and renames it.
 */
public class ComicDetailsActivity extends AcrActivity {

    public static final String INTENT_COMIC_ID = "INTENT_COMIC_ID";

    AstonishingImageView comicCover;
    EditText comicName;
    TextView comicFilePath;

    private Realm realm;
    private Comic selectedComic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = RealmGuardian.getRealm(this);
    }

    void afterViews() {
        String comicId = getIntent().getStringExtra(INTENT_COMIC_ID);
        // A missing id or an unknown comic ends the screen at once.
        selectedComic = comicId == null ? null : RealmGuardian.getComicById(realm, comicId);

        if (selectedComic == null) {
            finish();
            return;
        }

        setActionBarTitle(selectedComic.getName());
        comicName.setText(selectedComic.getName());
        comicFilePath.setText(selectedComic.getFilePath());
        // Without a cover path the image view is left as laid out.
        if (!Strings.isNullOrEmpty(selectedComic.getCoverPath())) {
            comicCover.displayImage(selectedComic.getCoverPath(), AstonishingImageView.DEFAULT_WIDTH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    void onValidateClick() {
        String newComicName = comicName.getText().toString().trim();

        // A name that is blank after trimming is refused with a toast, and the screen stays open.
        if (Strings.isNullOrEmpty(newComicName)) {
            UIHelper.toast(this, getString(R.string.comic_rename_name_error));
        } else {
            RealmGuardian.renameComic(realm, selectedComic, newComicName);
            UIHelper.toast(this, String.format(getString(R.string.comic_rename_success), newComicName));
            // RESULT_OK tells a caller that started this screen for a result that the rename
            // happened.
            setResult(RESULT_OK);
            finish();
        }
    }
}
