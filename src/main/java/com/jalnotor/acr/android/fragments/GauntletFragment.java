/*
 * Shows a six-card grid of import sources and sends each tap to its action: a document picker for
 * comic archives, the sync activity for a cloud service, or a folder sync. selectSyncItem is the
 * single entry point, both for taps and for replaying a tap after a runtime permission grant,
 * which is why the pending position is kept in a field. A picked document is copied on a
 * background thread into the gauntlet folder, then registered with the comics manager while a
 * loading overlay covers the screen. The adapter and selectSyncItem map the same positions to the
 * same sources, so they must change together.
 */
package com.jalnotor.acr.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.SyncActivity_;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.models.DataContainer;
import com.jalnotor.acr.android.tools.NetworkHelper;
import com.jalnotor.acr.android.tools.PermissionsCompat;
import com.jalnotor.acr.android.tools.RandomExtension;
import com.jalnotor.acr.android.tools.UIHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/**
 * Fragment for all the sync options
 */
@EFragment(R.layout.fragment_gauntlet)
public class GauntletFragment extends DrawerFragment {

    /**
     * Request code for the accounts permission prompt; onRequestPermissionsResult only reacts to
     * this value.
     */
    public static final int PERMISSION_ACCOUNTS = 103;


    /**
     * Request code for the folder sync activity, checked in onActivityResult.
     */
    private final static int REQUEST_FOLDERS_SYNC = 2002;
    /**
     * Request code for the system document picker opened from the Drive dialog.
     */
    private final static int REQUEST_DRIVE_PICK = 1003;


    /***************************************
     * View injection
     ***************************************/

    @ViewById(R.id.syncListview)
    GridView syncListview;

    @ViewById(R.id.loadingDownloadLayout)
    ViewGroup loadingDownloadLayout;

    @ViewById(R.id.downloadingFileName)
    TextView downloadingFileName;


    /***************************************
     * Injection objects
     ***************************************/

    @Bean(DataContainer.class)
    DataContainer dataContainer;

    @Bean(GauntletHelper.class)
    GauntletHelper gauntletHelper;


    /***************************************
     * Local variables
     ***************************************/

    GauntletAdapter adapter;

    /**
     * Grid position waiting for the permission result; -1 means no tap is pending.
     */
    private int selectedItemForPermission = -1;


    /***************************************
     * Methods
     ***************************************/

    @AfterViews
    void afterViews() {
        adapter = new GauntletAdapter(getActivity());
        syncListview.setAdapter(adapter);

        // Every tap goes through selectSyncItem with the adapter position, so position i here
        // means the same card as in GauntletAdapter.getView.
        syncListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectSyncItem(i);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch acts only on RESULT_OK; a cancelled picker or sync does nothing.
        if (requestCode == REQUEST_FOLDERS_SYNC && resultCode == Activity.RESULT_OK) {
            onFolderSynchronized();
        } else if (requestCode == REQUEST_DRIVE_PICK && resultCode == Activity.RESULT_OK && data != null) {
            OnDriveFilePicked(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is GET_ACCOUNTS since it is listed first
        // in the request.
        if (requestCode == PERMISSION_ACCOUNTS && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the original tap now that the permission is granted, then clears the
                // pending position.
                selectSyncItem(selectedItemForPermission);
                selectedItemForPermission = -1;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0])) {
                UIHelper.toast(getContext(), R.string.splashscreen_permission_error);
            } else {
                PermissionsCompat.displaySnackbarForSettings(getParentActivity(), syncListview, R.string.splashscreen_permission_error);
            }
        }
    }

    /**
     * Click on the sync
     *
     * @param position Position of the click (0 => Google drive, 1 => Dropbox...)
     */
    private void selectSyncItem(int position) {
        // Without gauntlet access, only the ComicStreamer card (position 2) stays usable; any
        // other card starts the "acr_gauntlet" in-app purchase.
        if (dataContainer.canAccessGauntlet(getActivity())) {

            // Runtime permissions exist only from Marshmallow on; the tap is parked in
            // selectedItemForPermission and resumed from onRequestPermissionsResult.
            if (getParentActivity().isMarshmallow() && !PermissionsCompat.hasPermission(getParentActivity(), Manifest.permission.GET_ACCOUNTS)) {
                selectedItemForPermission = position;
                PermissionsCompat.askForMPermissions(getParentActivity(), PERMISSION_ACCOUNTS, R.string.sync_permissions_hint, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return;
            }

            if (position == 0) {
                onDriveCardClick();
            } else if (position == 1) {
                onDropboxCardClick();
            } else if (position == 2) {
                onComicStreamerClick();
            } else if (position == 3) {
                onBoxClick();
            } else if (position == 4) {
                onOnedriveClick();
            } else {
                synchronizeFolders();
            }
        } else {
            if (position == 2) {
                onComicStreamerClick();
            } else {
                getParentActivity().buyInAppItem("acr_gauntlet");
            }
        }
    }

    /**
     * Synchronize the custom folders
     */
    private void synchronizeFolders() {
        // Display a toast if Wifi is not enabled
        try {
            // The warning shows only when Wi-Fi is off while some other connection is up, for
            // example mobile data; any error here is swallowed so the sync still starts.
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled() && NetworkHelper.isConnected(getActivity())) {
                UIHelper.toast(getActivity(), getString(R.string.sync_wifi_warning));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent sync = SyncActivity_.intent(getActivity()).get();
        sync.putExtra("INTENT_SYNC_FOLDER", true);
        // Started on the activity rather than the fragment, so the result is delivered to the
        // activity.
        getActivity().startActivityForResult(sync, REQUEST_FOLDERS_SYNC);
    }

    /**
     * Callback when the drive card is clicked
     */
    @Click(R.id.syncCard)
    void onDriveCardClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.drive)
                .setItems(R.array.sync_drive_options, (dialog, which) -> {
                    // Choosing item 1 asks the picker for CBZ files; any other item asks for CBR
                    // files.
                    if (which >= 0) {
                        String mimeType = which == 1 ? "application/x-cbz" : "application/x-cbr";
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType(mimeType);
                        startActivityForResult(intent, REQUEST_DRIVE_PICK);
                    }
                });
        builder.create().show();
    }

    /**
     * Callback when the dropbox card is clicked
     */
    private void onDropboxCardClick() {
        // Each cloud card opens the same sync activity and tells it which service to use through
        // the INTENT_CLOUD_TYPE extra, holding the enum name as a string.
        Intent sync = SyncActivity_.intent(getActivity()).get();
        sync.putExtra("INTENT_CLOUD_TYPE", GauntletHelper.CLOUD_TYPES.DROPBOX.toString());
        startActivity(sync);
    }

    /**
     * Callback when the comic streamer card is clicked
     */
    private void onComicStreamerClick() {
        Intent sync = SyncActivity_.intent(getActivity()).get();
        sync.putExtra("INTENT_CLOUD_TYPE", GauntletHelper.CLOUD_TYPES.COMICSTREAMER.toString());
        startActivity(sync);
    }

    /**
     * Callback when the box card is clicked
     */
    private void onBoxClick() {
        Intent sync = SyncActivity_.intent(getActivity()).get();
        sync.putExtra("INTENT_CLOUD_TYPE", GauntletHelper.CLOUD_TYPES.BOX.toString());
        startActivity(sync);
    }

    /**
     * Callback when the OneDrive card is clicked
     */
    private void onOnedriveClick() {
        Intent sync = SyncActivity_.intent(getActivity()).get();
        sync.putExtra("INTENT_CLOUD_TYPE", GauntletHelper.CLOUD_TYPES.ONEDRIVE.toString());
        startActivity(sync);
    }

    /**
     * Called when a comic file was picked from SAF Drive; copies it into the Gauntlet folder
     */
    private void OnDriveFilePicked(Intent data) {
        // Nothing happens without a Uri or when the fragment is no longer attached to an activity.
        final Uri uri = data.getData();
        if (uri != null && getActivity() != null) {
            Log.d("ACR", "URI IS " + uri);
            showLoadingScreen();
            final ContentResolver resolver = getContext().getContentResolver();
            // The copy runs off the main thread; the listeners below run back on the main thread
            // and are tied to the activity, so they are dropped once it stops.
            Task<Pair<String, String>> task = downloadFileFromDriveUri(resolver, uri, gauntletHelper.getSafeGauntletFolder(getActivity()));
            task.addOnCompleteListener(getActivity(), completedTask -> {
                        // The complete listener also fires on failure, so it acts only on success;
                        // the failure case is handled by the failure listener.
                        if (completedTask.isSuccessful()) {
                            Pair<String, String> result = completedTask.getResult();
                            if (result != null && result.second != null) {
                                String filename = result.first;
                                String path = result.second;
                                // The file name is recorded as loaded from the cloud before the
                                // comic is added to the library from its saved path.
                                dataContainer.getListComicsLoadedFromCloud().add(filename);
                                // The fragment may have been detached while copying, so
                                // context-dependent UI work is skipped in that case.
                                if (getContext() != null) {
                                    ComicsManager.addComicFromPath(getContext(), path);
                                    UIHelper.toast(getContext(), getString(R.string.sync_download_success, filename));
                                    hideLoadingScreen();
                                }
                            }
                        }
                    }
            ).addOnFailureListener(e -> {
                if (getContext() != null) {
                    UIHelper.toast(getContext(), R.string.cloud_network_error);
                    hideLoadingScreen();
                }
            });

        }
    }

    /**
     * todo use downloadManager?
     */
    public Task<Pair<String, String>> downloadFileFromDriveUri(final ContentResolver resolver, final Uri uri, final String acrDirectory) {
        // Any exception thrown inside the callable, such as the IOException for a missing row,
        // fails the returned Task and reaches the caller's failure listener.
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, (Callable<Pair<String, String>>) () -> {
            String displayName;
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // The target file name comes from the provider's display name column in the
                    // first row.
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                } else {
                    throw new IOException("Empty cursor returned for file.");
                }
            }

            // Keep only the file name so the provider cannot point outside the target folder
            if (displayName != null) {
                displayName = new File(displayName).getName();
            }

            // The input stream is opened before the folder is created, and both streams close
            // automatically when the block ends.
            try (InputStream in = resolver.openInputStream(uri)) {
                // TODO - handle external storage and "file" URIs?
                new File(acrDirectory).mkdirs();

                String path = acrDirectory + File.separator + displayName;

                try (OutputStream out = new FileOutputStream(new File(path))) {
                    // Copies in 4 KB chunks until read returns -1; a 10,000-byte file takes three
                    // reads of 4096, 4096 and 1808 bytes.
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    out.flush();

                    Log.d("ACR", "Comic saved at " + path);

                    // Returns the display name and the full saved path, which the caller uses for
                    // the toast and the library import.
                    return new Pair<>(displayName, path);
                }
            }
        });
    }

    /**
     * Display the loading screen
     */
    public void showLoadingScreen() {
        loadingDownloadLayout.setVisibility(View.VISIBLE);

        // The overlay text is the downloading label, optionally followed by a random message on a
        // separate paragraph.
        downloadingFileName.setText(getString(R.string.downloading_simple) + getLoadingMessage());
    }

    /**
     * Hide the loading screen
     */
    public void hideLoadingScreen() {
        loadingDownloadLayout.setVisibility(View.GONE);
    }

    /**
     * Display a message while loading
     */
    private String getLoadingMessage() {
        // With no messages the label stands alone; otherwise one message is picked at random and
        // placed after a blank line.
        if (dataContainer.getListMessages(getContext()).isEmpty()) {
            return "";
        } else {
            return "\n\n" + RandomExtension.getRandomElementOfList(dataContainer.getListMessages(getContext())).getMessage();
        }
    }

    private void onFolderSynchronized() {

    }


    /***************************************
     * Adapter
     ***************************************/

    private static class GauntletAdapter extends BaseAdapter {

        /**
         * Created once from the fragment's activity context and reused for every card.
         */
        private LayoutInflater inflater = null;

        public GauntletAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every position sets its own image and title.
            if (convertView == null) {
                // Inflated without a parent, so the card uses its own layout as is.
                convertView = inflater.inflate(R.layout.view_sync_card, null);
            }

            TextView titleText = convertView.findViewById(R.id.syncCardTitle);
            ImageView image = convertView.findViewById(R.id.syncCardImage);

            if (position == 0) {
                image.setImageResource(R.drawable.drive);
                titleText.setText(R.string.sync_import_drive);
            } else if (position == 1) {
                image.setImageResource(R.drawable.dropbox);
                titleText.setText(R.string.sync_import_dropbox);
            } else if (position == 2) {
                image.setImageResource(R.drawable.ic_action_book_accent);
                titleText.setText(R.string.sync_comicstreamer);
            } else if (position == 3) {
                image.setImageResource(R.drawable.box_white);
                titleText.setText(R.string.sync_box);
            } else if (position == 4) {
                image.setImageResource(R.drawable.onedrive);
                titleText.setText(R.string.sync_onedrive);
            } else {
                image.setImageResource(R.drawable.ic_folder_sync);
                titleText.setText(R.string.sync_folder_sync_all);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed count of six: five named sources plus the folder sync card at position 5.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            // No item objects back the cards; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
