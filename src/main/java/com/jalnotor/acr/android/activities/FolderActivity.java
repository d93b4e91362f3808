/*
 * Shows the comics of one folder: the folder name from the intent becomes the action bar title and
 * is passed to a ComicsFragment built in folder mode, which fills the layout root.
 */
package com.jalnotor.acr.android.activities;

import android.os.Bundle;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.fragments.ComicsFragment;
import com.jalnotor.acr.android.fragments.ComicsFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_folder)
public class FolderActivity extends AcrActivity {

    public static final String INTENT_FOLDER_NAME = "INTENT_FOLDER_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The folder name is required because afterViews uses it both for the title and for the
        // fragment.
        if (!getIntent().hasExtra(INTENT_FOLDER_NAME)) {
            finish();
        }
    }

    @AfterViews
    void afterViews() {
        String folderName = getIntent().getStringExtra(INTENT_FOLDER_NAME);
        setActionBarTitle(folderName);
        ComicsFragment comicsFragment = ComicsFragment_.builder().isForFolder(true).folderName(folderName).build();
        // replace swaps out any fragment already in the root, and commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutRoot, comicsFragment).commitAllowingStateLoss();
    }
}
