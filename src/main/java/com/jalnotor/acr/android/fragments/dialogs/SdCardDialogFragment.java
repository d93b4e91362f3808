/*
 * Dialog that lets the user type or pick a storage folder and, once it exists on disk, stores it
 * on the user record. afterViews registers with the Otto bus and prefills the field with the
 * stored path; onDestroy unregisters. The choose button opens a system chooser for any content
 * type. A SdCardPathRetrievedEvent then supplies a file path, and its parent folder fills the
 * field. Validation checks that the path exists, logs an analytics event, stores the path and
 * dismisses the dialog.
 */
package com.jalnotor.acr.android.fragments.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.SdCardPathRetrievedEvent;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.FontManager;
import com.jalnotor.acr.android.tools.UIHelper;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * <p>
 * This dialog is used to request the SdCard path and validate it.
 */
@EFragment(R.layout.dialog_sdcard)
public class SdCardDialogFragment extends DialogFragment {

    @ViewById
    TextView dialogTitle;

    @ViewById
    EditText sdCardPathEdit;

    @Bean
    OttoBus bus;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before any content is set on the window, so it runs right after
        // the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @AfterViews
    void afterViews() {
        // Registering here means events only arrive once sdCardPathEdit is bound.
        bus.registerToBus(this);

        dialogTitle.setTypeface(FontManager.RobotoLight);

        sdCardPathEdit.setText(DataContainer.getInstance().user.sdCardPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregisterFromBus(this);
    }

    @Click(R.id.buttonDialogValid)
    void onValidateClick() {
        // Test if the file exists
        String path = sdCardPathEdit.getText().toString();

        File sdCardFile = new File(path);
        // Only existence is checked, so any existing file or folder is accepted.
        if (sdCardFile.exists()) {
            validateSdCardPath(path);
        } else {
            UIHelper.toast(getActivity(), getString(R.string.sd_card_error));
        }
    }

    @Click(R.id.buttonDialogChoosePath)
    void displayImportDialog() {
        // Displays an import dialog
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath());

            intent.setDataAndType(uri, "*/*");
            // 909 is the request code. Because the activity starts the chooser, the picked result
            // is delivered to the activity, not to this fragment.
            getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.sd_card_path)), 909);
        } catch (Exception ex) {
            // Error if no file explorator on the opening device
            ex.printStackTrace();
            // Reached when starting the chooser throws, e.g. when no app can handle
            // ACTION_GET_CONTENT.
            UIHelper.toast(getActivity(), getString(R.string.import_no_file_explorer));
        }
    }

    private void validateSdCardPath(String path) {
        ((AcrApplication) getActivity().getApplication()).sendEventToAnalytics(R.string.sd_card_path, R.string.sd_card_path, path);
        DataContainer.getInstance().user.sdCardPath = path;
        // Allowing state loss means the dismissal still goes through after the activity has saved
        // its state.
        dismissAllowingStateLoss();
    }

    @Subscribe
    public void onSdCardRetrievedEvent(SdCardPathRetrievedEvent event) {
        try {
            String path = event.getPath();

            File file = new File(path);
            path = file.getParentFile().getAbsolutePath().replace("/file:", "").replace("file://", "");
            sdCardPathEdit.setText(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
