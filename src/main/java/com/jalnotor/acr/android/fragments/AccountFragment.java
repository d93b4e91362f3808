/*
 * Lets the user save their collections or load them from a picked JSON file, handing both jobs to
 * CerberusHelper and learning the outcome from bus events. Each start hides the two buttons and
 * shows the loading layout; onCollectionsSaved or onCollectionsLoaded then toasts the result and
 * restores the buttons. The fragment must be registered on the bus in afterViews before those
 * events can reach it, and it unregisters in onDestroy.
 */
package com.jalnotor.acr.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.cerberus.CerberusHelper;
import com.jalnotor.acr.android.events.NetworkRequestSentEvent;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.ParseCollectionsLoadedEvent;
import com.jalnotor.acr.android.models.DataContainer;
import com.jalnotor.acr.android.tools.FileUtils;
import com.jalnotor.acr.android.tools.UIHelper;
import com.squareup.otto.Subscribe;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class AccountFragment extends DrawerFragment {

    /**
     * Request code that ties the chooser started in onLoadCollectionsClick to its result in
     * onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 1121;
    /**
     * MIME type used both to filter the chooser and to accept a picked file whose URI does not
     * contain ".json".
     */
    private static final String JSON_TYPE = "application/json";

    View saveCollectionsButton;

    View loadCollectionsButton;

    View loadingLayout;

    DataContainer dataContainer;

    CerberusHelper cerberusHelper;

    OttoBus bus;

    void afterViews() {
        // Start listening to bus
        bus.registerToBus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop listening to bus
        bus.unregisterFromBus(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code leaves the screen untouched, which is correct
        // because the buttons were never hidden for the chooser.
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                loadCollectionsFromImportedFile(data);
            }
        }
    }

    /**
     * Both branches end by restoring the buttons, so a failed save still returns the screen to its
     * idle state. On success evt.message is passed as the format argument of the success string.
     */
    @Subscribe
    public void onCollectionsSaved(NetworkRequestSentEvent evt) {
        if (evt.success) {
            UIHelper.toast(getActivity(), getString(R.string.account_save_success, evt.message));
        } else {
            UIHelper.toast(getActivity(), getString(R.string.account_save_error));
        }

        loadingLayout.setVisibility(View.GONE);
        saveCollectionsButton.setVisibility(View.VISIBLE);
        loadCollectionsButton.setVisibility(View.VISIBLE);
    }


    @Subscribe
    public void onCollectionsLoaded(ParseCollectionsLoadedEvent evt) {
        // On success the event's message is shown as it is; a failure falls back to the generic
        // load error string.
        if (evt.success) {
            UIHelper.toast(getActivity(), evt.message);
        } else {
            UIHelper.toast(getActivity(), getString(R.string.account_load_error));
        }

        loadingLayout.setVisibility(View.GONE);
        saveCollectionsButton.setVisibility(View.VISIBLE);
        loadCollectionsButton.setVisibility(View.VISIBLE);
    }

    //region Private methods

    private void loadCollectionsFromImportedFile(Intent data) {
        // Buttons stay hidden until onCollectionsLoaded runs. A file is read when its URI names a
        // ".json" or its provider types it as JSON; anything else posts the failure.
        loadingLayout.setVisibility(View.VISIBLE);
        saveCollectionsButton.setVisibility(View.GONE);
        loadCollectionsButton.setVisibility(View.GONE);

        try {
            // The URI is turned to text for the ".json" check and parsed back into a Uri to open
            // the stream.
            String collectionsFilePath = data.getData().toString();
            if (collectionsFilePath.contains(".json") || JSON_TYPE.equals(getActivity().getContentResolver().getType(data.getData()))) {
                InputStream input = getActivity().getContentResolver().openInputStream(Uri.parse(collectionsFilePath));
                String collectionsContent = FileUtils.readStream(input);

                cerberusHelper.loadCollections(getActivity(), collectionsContent);
            } else {
                // Posting a failure event, rather than toasting here, runs the same subscriber
                // path that restores the buttons.
                bus.postToBus(new ParseCollectionsLoadedEvent(false, ""));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Post error
            bus.postToBus(new ParseCollectionsLoadedEvent(false, ""));
        }
    }

    //endregion

    //region Clicks

    void onSaveCollectionsClick() {
        // Both buttons are hidden while the save runs, so the user cannot start a second request
        // from them; onCollectionsSaved restores them.
        loadingLayout.setVisibility(View.VISIBLE);
        saveCollectionsButton.setVisibility(View.GONE);
        loadCollectionsButton.setVisibility(View.GONE);

        cerberusHelper.saveCollections(getActivity());
    }

    void onLoadCollectionsClick() {
        // Send an intent activity and let it open a chooser
        Intent loadCollectionsIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The chooser opens at the external storage root for JSON files; the pick returns with
        // REQUEST_FILE_CHOOSER.
        loadCollectionsIntent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().getPath()), JSON_TYPE);
        startActivityForResult(Intent.createChooser(loadCollectionsIntent, getString(R.string.account_load_collections)), REQUEST_FILE_CHOOSER);
    }

    //endregion

}
