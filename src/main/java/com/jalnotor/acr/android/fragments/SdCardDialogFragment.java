/*
 * Dialog that lets the user enter or pick the SD card path stored on the current user. The field
 * is prefilled from the saved path; Validate accepts only a path that exists on disk, saves it on
 * the user and closes the dialog. Import opens a file chooser through the activity, and when an
 * SdCardPathRetrievedEvent arrives on the bus, the parent folder of the picked file is written
 * into the field. The dialog registers with the bus after its views are injected and unregisters
 * in onDestroy, so events arrive only while it exists.
 */
package com.jalnotor.acr.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.MainActivity;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.SdCardPathRetrievedEvent;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.tools.FontManager;
import com.jalnotor.acr.android.tools.UIHelper;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.File;

/**
 * Dailog fragment prompting the user to set the path for his SD card
 */
@EFragment(R.layout.fragment_sd_card_dialog)
public class SdCardDialogFragment extends DialogFragment {

    /***************************************
     * View injection
     ***************************************/

    @ViewById(R.id.dialogTitle)
    TextView dialogTitle;

    @ViewById(R.id.sdCardPathEdit)
    EditText sdCardPathEdit;


    /***************************************
     * Injection objects
     ***************************************/

    @Bean(OttoBus.class)
    OttoBus bus;


    /***************************************
     * Methods
     ***************************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The platform title bar is removed because the layout draws its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @AfterViews
    void afterViews() {
        // Registered here and unregistered in onDestroy, so events can reach the field only while
        // it exists.
        bus.registerToBus(this);

        dialogTitle.setTypeface(FontManager.RobotoLight);

        sdCardPathEdit.setText(DataContainer_.getInstance_(getContext()).getCurrentUser().sdCardPath);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        bus.unregisterFromBus(this);
    }

    /**
     * Click Validate
     */
    @Click(R.id.validateButton)
    void onValidateClick() {
        String path = sdCardPathEdit.getText().toString();
        // Only an existing file or folder is accepted; anything else shows an error and leaves the
        // dialog open.
        if (new File(path).exists()) {
            validateSdCardPath(path);
        } else {
            UIHelper.toast(getActivity(), getString(R.string.sd_card_error));
        }
    }

    /**
     * Click Import
     */
    @Click(R.id.importButton)
    void displayImportDialog() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The chooser is pointed at the external storage root as its starting location.
            Uri folderUri = Uri.parse(Environment.getExternalStorageDirectory().getPath());
            intent.setDataAndType(folderUri, "*/*");
            // Started on the activity, so the result is delivered to the activity, not to this
            // fragment.
            getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.sd_card_path)), MainActivity.REQUEST_SD_CARD_FILE);

            UIHelper.toast(getActivity(), getString(R.string.sd_card_pick_folder));
        } catch (Exception e) {
            // Thrown when no app can handle the request, so the user is told that no file explorer
            // is available.
            e.printStackTrace();
            UIHelper.toast(getActivity(), getString(R.string.import_no_file_explorer));
        }
    }

    /**
     * Validate the entered path
     */
    private void validateSdCardPath(String path) {
        ((AcrApplication) getActivity().getApplication())
                .sendEventToAnalytics(R.string.sd_card_path, R.string.sd_card_path, path + "|" + Build.MODEL);
        // The path is set on the in-memory user first and then persisted with saveUser.
        DataContainer_.getInstance_(getContext()).getCurrentUser().sdCardPath = path;
        DataContainer_.getInstance_(getContext()).saveUser();
        // Closes even if the host's state was already saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }


    /***************************************
     * Events
     ***************************************/

    @Subscribe
    public void onSdCardRetrievedEvent(SdCardPathRetrievedEvent event) {
        try {
            String path = event.getPath();
            String parentPath = new File(path).getParentFile().getAbsolutePath()
                    .replace("/file:", "")
                    .replace("file://", "");
            sdCardPathEdit.setText(parentPath);
        } catch (Exception e) {
            // A file with no parent folder, or a missing path, ends up here and leaves the field
            // as it was.
            e.printStackTrace();
        }
    }
}
