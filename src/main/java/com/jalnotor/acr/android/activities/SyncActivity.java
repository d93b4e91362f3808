/*
 * Lets the user browse one cloud storage provider, download comic files into the local gauntlet
 * folder and add them to the library, or, when started for syncing, fetch every new file from the
 * folders marked as synchronized. onCreate picks the provider from the intent extra. afterViews
 * builds the grid and either opens that provider's sign-in or configuration screen or goes
 * straight to onCloudProviderReady; onActivityResult returns to the same point once configuration
 * succeeds. onCloudProviderReady then either runs the folder sync or lists the root. Navigation
 * state lives in the static breadcrumb list and in an LRU cache of folder listings keyed by folder
 * id. Multi-select downloads run one after another: each completion callback takes the next entry
 * of the selection list while the isDownloading flag stays set.
 */
package com.jalnotor.acr.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.gauntlet.BoxConfigActivity_;
import com.jalnotor.acr.android.activities.gauntlet.ComicStreamerConfigActivity_;
import com.jalnotor.acr.android.activities.gauntlet.DropboxConfigActivity_;
import com.jalnotor.acr.android.activities.gauntlet.OnedriveConfigActivity_;
import com.jalnotor.acr.android.adapters.GauntletFileAdapter;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.GauntletRemoteFile;
import com.jalnotor.acr.android.api.gauntlet.box.BoxStorageProvider;
import com.jalnotor.acr.android.api.gauntlet.comicstreamer.ComicStreamerRemoteFile;
import com.jalnotor.acr.android.api.gauntlet.comicstreamer.ComicStreamerStorage;
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxStorageProvider;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveStorage;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.NetworkHelper;
import com.jalnotor.acr.android.tools.RandomExtension;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.tools.UIHelper;
import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.contracts.Task;
import com.bingzer.android.driven.gdrive.GoogleDrive;
import com.bingzer.android.driven.gdrive.app.GoogleDriveActivity;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SyncActivity extends AcrActivity implements GauntletFileAdapter.IRemoteFileEventsListener {

    /**
     * Its value is compared with the toString of each CLOUD_TYPES constant; without this extra the
     * activity uses Google Drive.
     */
    public static final String INTENT_CLOUD_TYPE = "INTENT_CLOUD_TYPE";
    /**
     * Only the presence of this extra is checked: it switches the activity from browsing to
     * synchronizing the saved folders, and its value is never read.
     */
    public static final String INTENT_SYNC_FOLDER = "INTENT_SYNC_FOLDER";

    /**
     * These request codes tell onActivityResult which launched screen is returning; a successful
     * file pick returns without reloading anything.
     */
    private static final int REQUEST_PICK_FILE = 102;
    private static final int REQUEST_CSTREAMER_CONFIG = 1001;
    private static final int REQUEST_DROPBOX_CONFIG = 3092;
    private static final int REQUEST_BOX_CONFIG = 2510;
    private static final int REQUEST_ONEDRIVE_CONFIG = 5698;

    /**
     * The views and the helper below are never assigned in this class, so they must be set before
     * afterViews and every method after it runs.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout comicsSwipeRefreshLayout;
    TextView emptyView;
    TextView networkErrorLayout;
    ViewGroup loadingDownloadLayout;
    TextView downloadingFileName;

    GauntletHelper gauntletHelper;

    /**
     * Stays DRIVE when the extra is missing or matches no known type.
     */
    private GauntletHelper.CLOUD_TYPES cloudType = GauntletHelper.CLOUD_TYPES.DRIVE;
    /**
     * This list is static, so the folder trail is shared by every instance of this activity in the
     * process; a newly opened screen starts it afresh. An entry of null stands for the root.
     */
    private static final List<RemoteFile> listBreadcrumbs = new ArrayList<>();
    /**
     * The adapter holds this exact list, so it is always cleared and refilled in place and never
     * replaced with a new list.
     */
    private List<RemoteFile> listFiles = new ArrayList<>();
    /**
     * Works as the download queue in multi-select: each download takes element 0 and removes it
     * when it finishes.
     */
    private List<RemoteFile> listSelectedComics = new ArrayList<>();

    GauntletFileAdapter adapter;
    /**
     * Holds folder listings keyed by folder id; the root (null parent) is never cached. Each entry
     * counts as one, so the limit is a number of folders.
     */
    private LruCache<String, List<RemoteFile>> cacheFiles;
    /**
     * Stays null when the cloud type is unrecognized or when building the ComicStreamer storage
     * throws.
     */
    private StorageProvider storageProvider;

    private boolean isInMultiSelectMode = false;
    /**
     * Set while a download or chain of downloads runs; clearing it, as a back press does, stops a
     * multi-select chain before the next file starts.
     */
    private boolean isDownloading = false;
    private View progressView;
    /**
     * The folder currently shown, with null for the root; refresh reloads this folder.
     */
    private RemoteFile parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen stays on for the whole activity, so long downloads are not cut off by the
        // device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The trail is emptied only on a fresh start; when the activity is recreated, the static
        // list keeps its entries and back navigation still works.
        if (savedInstanceState == null) {
            listBreadcrumbs.clear();
        }

        if (getIntent().hasExtra(INTENT_CLOUD_TYPE)) {

            String provider = getIntent().getStringExtra(INTENT_CLOUD_TYPE);
            if (provider.equals(GauntletHelper.CLOUD_TYPES.DRIVE.toString())) {
                cloudType = GauntletHelper.CLOUD_TYPES.DRIVE;
                storageProvider = new GoogleDrive();
            } else if (provider.equals(GauntletHelper.CLOUD_TYPES.DROPBOX.toString())) {
                cloudType = GauntletHelper.CLOUD_TYPES.DROPBOX;
                storageProvider = new DropboxStorageProvider(this);
            } else if (provider.equals(GauntletHelper.CLOUD_TYPES.COMICSTREAMER.toString())) {
                cloudType = GauntletHelper.CLOUD_TYPES.COMICSTREAMER;
                // The ComicStreamer storage can fail while it is being built; the failure closes
                // the activity with a message about the server URL.
                try {
                    storageProvider = new ComicStreamerStorage(this);
                } catch (Exception e) {
                    onApiInitFailure(e);
                    e.printStackTrace();
                }
            } else if (provider.equals(GauntletHelper.CLOUD_TYPES.BOX.toString())) {
                cloudType = GauntletHelper.CLOUD_TYPES.BOX;
                storageProvider = new BoxStorageProvider(this);
            } else if (provider.equals(GauntletHelper.CLOUD_TYPES.ONEDRIVE.toString())) {
                cloudType = GauntletHelper.CLOUD_TYPES.ONEDRIVE;
                storageProvider = new OnedriveStorage(this);
            }

        } else {
            storageProvider = new GoogleDrive();
        }
    }

    void afterViews() {
        // The spinner stays until onCloudProviderReady hides it; if the provider is null it keeps
        // spinning and nothing is loaded.
        displaySwipeLoadingSpinner();
        lockCurrentOrientation();

        GridLayoutManager gridLayout = new GridLayoutManager(this, getResources().getInteger(R.integer.comics_column_count));
        recyclerView.setLayoutManager(gridLayout);

        adapter = new GauntletFileAdapter(this, listFiles, this, cloudType, gauntletHelper);
        recyclerView.setAdapter(adapter);
        comicsSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent);
        comicsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFilesFromCloud();
            }
        });
        // Number of folder listings kept: 10 on a tablet, 7 on a phone with KitKat or later, 5 on
        // older phones.
        int cacheSize = UIHelper.isTablet(this) ? 10 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 7 : 5;
        cacheFiles = new LruCache<>(cacheSize);

        if (storageProvider != null) {
            // An unauthenticated provider opens its own setup screen. The listing starts only when
            // that screen's result comes back through onActivityResult.
            if (!storageProvider.isAuthenticated()) {
                if (cloudType == GauntletHelper.CLOUD_TYPES.DRIVE) {
                    GoogleDriveActivity.launch(this);
                } else if (cloudType == GauntletHelper.CLOUD_TYPES.DROPBOX) {
                    DropboxConfigActivity_.intent(this).startForResult(REQUEST_DROPBOX_CONFIG);
                } else if (cloudType == GauntletHelper.CLOUD_TYPES.COMICSTREAMER) {
                    launchCStreamerConfiguration();
                } else if (cloudType == GauntletHelper.CLOUD_TYPES.BOX) {
                    BoxConfigActivity_.intent(this).startForResult(REQUEST_BOX_CONFIG);
                } else if (cloudType == GauntletHelper.CLOUD_TYPES.ONEDRIVE) {
                    OnedriveConfigActivity_.intent(this).startForResult(REQUEST_ONEDRIVE_CONFIG);
                }
            } else {
                onCloudProviderReady();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with any request code outside the switch keeps the current provider and
        // still reaches onCloudProviderReady, as a returning Drive sign-in does.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_FILE: {
                    return;
                }
                case REQUEST_DROPBOX_CONFIG: {
                    // A new provider instance is built once its configuration screen returns
                    // successfully.
                    storageProvider = new DropboxStorageProvider(this);
                    break;
                }
                case REQUEST_CSTREAMER_CONFIG: {
                    storageProvider = new ComicStreamerStorage(this);
                    break;
                }
                case REQUEST_BOX_CONFIG: {
                    storageProvider = new BoxStorageProvider(this);
                    break;
                }
                case REQUEST_ONEDRIVE_CONFIG: {
                    storageProvider = new OnedriveStorage(this);
                    break;
                }
            }

            onCloudProviderReady();

        } else if (resultCode == RESULT_CANCELED) {

            // Cancelling the ComicStreamer configuration keeps the screen open only if the
            // provider is still authenticated, as when it was opened from the menu over a working
            // connection. Any other cancel shows the network toast and closes. Result codes other
            // than OK and CANCELED are ignored.
            if (requestCode == REQUEST_CSTREAMER_CONFIG) {
                if (storageProvider.isAuthenticated()) {
                    return;
                }
            } else {
                onNetworkError(new Exception("result canceled"), true, true);
            }

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select, then goes up one folder, and closes the activity only at
        // the root.
        if (isInMultiSelectMode) {
            stopMultiSelectMode();
        } else if (listBreadcrumbs.size() > 1) {
            // Going up also cancels a download chain and hides the download overlay.
            isDownloading = false;
            loadingDownloadLayout.setVisibility(View.GONE);
            try {
                listBreadcrumbs.remove(listBreadcrumbs.size() - 1);
                RemoteFile parent = listBreadcrumbs.remove(listBreadcrumbs.size() - 1);
                loadFilesFromParent(parent);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                loadFilesFromParent(null);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshFilesFromCloud();
        } else if (item.getItemId() == R.id.action_download) {
            downloadSelectedFiles();
        } else if (item.getItemId() == R.id.action_logout) {
            clearCredentials();
        } else if (item.getItemId() == R.id.action_configure) {
            launchCStreamerConfiguration();
        }

        // Every item also goes through the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The download action appears only during multi-select, and configure only for
        // ComicStreamer; supportInvalidateOptionsMenu runs this again whenever the mode changes.
        if (!isInMultiSelectMode) {
            menu.removeItem(R.id.action_download);
        }

        if (cloudType != GauntletHelper.CLOUD_TYPES.COMICSTREAMER) {
            menu.removeItem(R.id.action_configure);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The exception is not shown; the message is the ComicStreamer URL error because that branch
     * is the only caller.
     */
    private void onApiInitFailure(Exception e) {
        UIHelper.toast(this, getString(R.string.sync_comicstreamer_error_url));
       finish();
    }

    /**
     * This is the common point after authentication: it either syncs the saved folders or lists
     * the root.
     */
    private void onCloudProviderReady() {
        hideSwipeLoadingSpinner();
        if (getIntent().hasExtra(INTENT_SYNC_FOLDER)) {
            startSynchronizingFolders();
        } else {
            loadFilesFromParent(null);
        }
    }

    private void startSynchronizingFolders() {
        UIHelper.toast(this, "Starting to synchronize your folders");
        // With no synchronized folders for the current cloud type, the activity simply closes.
        Map<GauntletHelper.CLOUD_TYPES, List<GauntletRemoteFile>> folders = gauntletHelper.getListSynchronizedFolders();
        if (folders.containsKey(cloudType)) {
            synchronizeFolder(folders.get(cloudType), 0);
        } else {
            finish();
        }
    }

    /**
     * For each saved folder it looks the folder up by id, lists it with blocking calls and
     * downloads every listed file that has a download URL and is not yet local. The first failure
     * stops the whole sync and closes the activity. On success it closes with the count, so two
     * folders holding 3 and 2 new files give "5 comics have been successfully downloaded".
     */
    protected void synchronizeFolder(List<GauntletRemoteFile> folders, int startingIndex) {
        displaySwipeLoadingSpinner();
        isDownloading = true;

        int downloadedComics = 0;
        for (GauntletRemoteFile gf : folders) {
            RemoteFile remoteFile = storageProvider.id(gf.remoteFileId);
            // A folder whose id no longer resolves is skipped without a message.
            if (remoteFile != null) {
                List<RemoteFile> remoteFiles = remoteFile.list();
                Log.d("ACR", "Folder " + remoteFile.getName() + " has " + remoteFiles.size() + " comics");

                for (RemoteFile r : remoteFiles) {
                    if (!Strings.isNullOrEmpty(r.getDownloadUrl())) {
                        String fileName = r.getName();
                        // The local name here is the remote name unchanged; getLocalFilePath's
                        // extension rules are not applied.
                        String localFilePath = gauntletHelper.getGauntletFolder() + File.separator + fileName;
                        File localFile = new File(localFilePath);

                        // A file is skipped if its resolved path falls outside the gauntlet
                        // folder, it already exists on disk, or the library already has it.
                        if (isInGauntletFolder(localFile) && !localFile.exists() && !adapter.isComicAlreadyInLibrary(r)) {
                            showLoadingScreen(r);
                            Log.d("ACR", "Starting to download " + r.getName());

                            LocalFile destination = new LocalFile(localFile);
                            try {
                                if (NetworkHelper.isConnected(this)) {
                                    // As for a single download, the gauntlet folder is made first.
                                    localFile.getParentFile().mkdirs();
                                    if (!r.download(destination)) {
                                        isDownloading = false;
                                        toastInUiThread(getString(R.string.sync_download_error, r.getName()));
                                        finish();
                                        return;
                                    } else {
                                        // The name is recorded as coming from the cloud, and the
                                        // file is registered in the library right after it
                                        // downloads.
                                        dataContainer.getListComicsLoadedFromCloud().add(r.getName());
                                        ComicsManager.addComicFromPath(this, localFile.getPath());
                                        downloadedComics++;
                                    }
                                } else {
                                    // Losing the connection mid-sync stops the whole run, just as
                                    // a failed download does.
                                    isDownloading = false;
                                    toastInUiThread(getString(R.string.sync_download_error, r.getName()));
                                    finish();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isDownloading = false;
                                toastInUiThread(getString(R.string.sync_download_error, r.getName()));
                                finish();
                                return;
                            }
                        }
                    }
                }
            }
        }
        hideSwipeLoadingSpinner();

        toastInUiThread(downloadedComics + " comics have been successfully downloaded");
        finish();
    }

    public void showLoadingScreen(RemoteFile r) {
        loadingDownloadLayout.setVisibility(View.VISIBLE);
        // The file name is followed by an optional random message, separated by blank lines.
        downloadingFileName.setText(getString(R.string.downloading, r.getName()) + getLoadingMessage());
    }

    /**
     * Shows the folder's contents in place of the current list. It uses the cached listing when
     * there is one and otherwise fetches it asynchronously. The breadcrumb trail and the parent
     * field are updated before the results arrive.
     */
    private void loadFilesFromParent(RemoteFile parent) {
        if (parent != null) {
            getSupportActionBar().setTitle(parent.getName());
        } else {
            getSupportActionBar().setTitle(getPageTitle());
        }
        displaySwipeLoadingSpinner();

        // The contains check keeps a refresh of the same folder from adding a duplicate
        // breadcrumb; null (the root) is matched like any other entry.
        if (!listBreadcrumbs.contains(parent)) {
            listBreadcrumbs.add(parent);
        }

        this.parent = parent;
        // The old folder's items are cleared at once, so they are not shown under the new title
        // while the load runs.
        listFiles.clear();
        adapter.notifyDataSetChanged();

        List<RemoteFile> listCachedFiles = null;
        if (parent != null) {
            listCachedFiles = cacheFiles.get(parent.getId());
        }

        if (listCachedFiles == null) {
            // The callback uses the parent passed to this call, so the result is cached under the
            // folder that was requested.
            storageProvider.listAsync(parent, new Task.WithErrorReporting<List<RemoteFile>>() {
                @Override
                public void onCompleted(List<RemoteFile> result) {
                    filterListNewFiles(result);

                    if (parent != null && result != null) {
                        cacheFiles.put(parent.getId(), result);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On a listing error the error view is shown and the screen steps back as a
                    // back press would, which closes the activity at the root.
                    onNetworkError(e, false, false);
                    finishActivityOnUiThread();
                }
            });
        } else {
            filterListNewFiles(listCachedFiles);
        }

    }

    /**
     * Despite its name, it performs a back press: it leaves multi-select or goes up a folder, and
     * it finishes only at the root.
     */
    protected void finishActivityOnUiThread() {
        onBackPressed();
    }

    /**
     * Keeps directories, ComicStreamer entries, names containing .cbz or .cbr, .pdf when PDF
     * reading is allowed, and .epub in the EPUB app, then sorts and shows them. Names are
     * lowercased and matched with contains, so "Vol1.CBZ" is kept, and so is any name with ".cbz"
     * in the middle.
     */
    protected void filterListNewFiles(List<RemoteFile> result) {
        if (result != null) {
            listFiles.clear();

            for (RemoteFile remoteFile : result) {
                String fileName = remoteFile.getName().toLowerCase(Locale.getDefault());

                if (remoteFile.isDirectory() ||
                        remoteFile.getType().equals("ComicStreamer") ||
                        fileName.contains(".cbz") || fileName.contains(".cbr") ||
                        (dataContainer.canAccessPdfReading(this) && fileName.contains(".pdf")) ||
                        (AcrApplication.getAppType(this) == AcrApplication.APP_TYPE.EPUB && fileName.contains(".epub"))) {

                    listFiles.add(remoteFile);
                }
            }

            Collections.sort(listFiles, new GauntletHelper.RemoteFileComparator());
            updateFilesList();
        } else {
            // A null result shows the error view, and the spinner stops.
            onNetworkError(new Exception("Error with result at filterListNewFiles method"), false, false);
            hideSwipeLoadingSpinner();
        }

    }

    /**
     * Hides the error view and shows the empty view only when the filter kept nothing.
     */
    protected void updateFilesList() {
        networkErrorLayout.setVisibility(View.GONE);
        if (listFiles.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        hideSwipeLoadingSpinner();
    }

    @Override
    public void onRemoteFileClick(View view, RemoteFile remoteFile) {
        // In multi-select, the visibility of the item's selection overlay is the selection state:
        // a click flips it and adds the file to the queue or removes it.
        if (isInMultiSelectMode) {
            View fileSelection = view.findViewById(R.id.fileSelection);
            if (fileSelection.getVisibility() == View.VISIBLE) {
                fileSelection.setVisibility(View.GONE);
                listSelectedComics.remove(remoteFile);
            } else {
                fileSelection.setVisibility(View.VISIBLE);
                addFileToSelection(remoteFile);
            }
        } else if (remoteFile.isDirectory()) {
            loadFilesFromParent(remoteFile);
        } else {
            downloadFile(remoteFile);
        }
    }

    @Override
    public void onRemoteFileLongClick(View view, RemoteFile remoteFile) {
        // A long press on a folder only offers to sync or unsync it and never enters multi-select.
        if (remoteFile.isDirectory()) {

            if (gauntletHelper.hasSynchronizedFolder(cloudType, remoteFile)) {
                askToUnsynchronizeFolder(remoteFile);
            } else {
                askToSynchronizeFolder(remoteFile);
            }
            return;

        } else {
            // The path the file was downloaded to, its extension included.
            String localFilePath = getLocalFilePath(remoteFile);
            File localFile = new File(localFilePath);

            // A file already on disk or in the library gets the delete dialog instead of being
            // selected.
            if (isInGauntletFolder(localFile) && (localFile.exists() || adapter.isComicAlreadyInLibrary(remoteFile))) {
                askToDeleteComic(localFile);
                return;
            }
        }

        // Otherwise a long press switches multi-select: leaving it drops the whole selection, and
        // entering it selects this file and refreshes the menu so download appears.
        if (isInMultiSelectMode) {
            stopMultiSelectMode();
        } else {
            isInMultiSelectMode = true;
            view.findViewById(R.id.fileSelection).setVisibility(View.VISIBLE);
            supportInvalidateOptionsMenu();
            addFileToSelection(remoteFile);
        }
    }

    /**
     * Confirming removes the folder from the synchronized list and redraws the items, whose
     * adapter holds the same helper.
     */
    private void askToUnsynchronizeFolder(final RemoteFile remoteFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_unsync_folder, null);
        final AlertDialog dialog = builder.setView(dialogView).setCancelable(true).create();
        dialogView.findViewById(R.id.syncValidate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gauntletHelper.removeSynchronizedFolder(cloudType, remoteFile);
                updateAdapter();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming saves the folder as synchronized; dismissing the dialog changes nothing.
     */
    private void askToSynchronizeFolder(final RemoteFile remoteFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_sync_folder, null);
        final AlertDialog dialog = builder.setView(dialogView).setCancelable(true).create();
        dialogView.findViewById(R.id.syncValidate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFolderToSynchronized(remoteFile);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void addFolderToSynchronized(RemoteFile remoteFile) {
        gauntletHelper.addSynchronizedFolder(cloudType, remoteFile);
        UIHelper.toast(this, getString(R.string.sync_folder_success, remoteFile.getName()));
        updateAdapter();
    }

    private void addFileToSelection(RemoteFile remoteFile) {
        listSelectedComics.add(remoteFile);
    }

    /**
     * Where a remote file is downloaded to: the gauntlet folder, with the extension its name lacks.
     */
    private String getLocalFilePath(RemoteFile remoteFile) {
        String fileName = remoteFile.getName();
        String localFilePath = gauntletHelper.getGauntletFolder() + File.separator + fileName;

        // A ComicStreamer file always gets an extension from its archive type: .cbr for rar, .cbz
        // for zip, and .epub otherwise.
        if (remoteFile instanceof ComicStreamerRemoteFile) {
            ComicStreamerRemoteFile comicStreamerFile = (ComicStreamerRemoteFile) remoteFile;
            if (comicStreamerFile.isRar()) {
                localFilePath = localFilePath + ".cbr";
            } else if (comicStreamerFile.isZip()) {
                localFilePath = localFilePath + ".cbz";
            } else {
                localFilePath = localFilePath + ".epub";
            }

        } else if (AcrApplication.getAppType(this) != AcrApplication.APP_TYPE.EPUB &&
                !fileName.contains(".cbr") && !fileName.contains(".cbz")) {
            localFilePath = localFilePath + ".cbr";

        } else if (AcrApplication.getAppType(this) == AcrApplication.APP_TYPE.EPUB && !fileName.contains(".epub")) {
            localFilePath = localFilePath + ".epub";
        }
        return localFilePath;
    }

    /**
     * Downloads one file asynchronously, registers it in the library, and in multi-select chains
     * to the next queued file from the completion callback, so only one download runs at a time.
     */
    private void downloadFile(RemoteFile remoteFile) {
        String localFilePath = getLocalFilePath(remoteFile);

        File localFile = new File(localFilePath);

        // A name that resolves outside the gauntlet folder, such as one with ".." segments, is
        // refused, and the selection is dropped.
        if (!isInGauntletFolder(localFile)) {
            isDownloading = false;
            UIHelper.toast(this, getString(R.string.sync_download_error, remoteFile.getName()));
            stopMultiSelectMode();
            return;
        }

        if (!localFile.exists() && !adapter.isComicAlreadyInLibrary(remoteFile)) {
            isDownloading = true;
            loadingDownloadLayout.setVisibility(View.VISIBLE);
            downloadingFileName.setText(getString(R.string.downloading, remoteFile.getName()) + getLoadingMessage());

            LocalFile destination = new LocalFile(localFile);

            try {
                if (NetworkHelper.isConnected(this)) {
                    try {
                        // The Wi-Fi check only warns; any failure getting the Wi-Fi state is
                        // ignored and the download goes on.
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (!wifiManager.isWifiEnabled() && NetworkHelper.isConnected(this)) {
                            UIHelper.toast(this, getString(R.string.sync_wifi_warning));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    destination.getFile().getParentFile().mkdirs();
                    remoteFile.downloadAsync(destination, new Task<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            loadingDownloadLayout.setVisibility(View.GONE);

                            if (result) {
                                // When ComicStreamer hands the file to the download manager, the
                                // toast says the download is in progress rather than finished.
                                if (cloudType == GauntletHelper.CLOUD_TYPES.COMICSTREAMER &&
                                        ((ComicStreamerStorage) storageProvider).useDownloadManager()) {
                                    UIHelper.toast(SyncActivity.this, getString(R.string.sync_download_cs_progress, remoteFile.getName()));
                                } else {
                                    UIHelper.toast(SyncActivity.this, getString(R.string.sync_download_success, remoteFile.getName()));
                                }
                                ComicsManager.addComicFromPath(SyncActivity.this, destination.getFile().getPath());
                                updateAdapter();
                                dataContainer.getListComicsLoadedFromCloud().add(remoteFile.getName());

                                if (isInMultiSelectMode) {
                                    listSelectedComics.remove(remoteFile);
                                    if (listSelectedComics.isEmpty()) {
                                        stopMultiSelectMode();
                                        isDownloading = false;
                                    } else if (isDownloading) {
                                        downloadFile(listSelectedComics.get(0));
                                    }
                                } else {
                                    isDownloading = false;
                                }
                            } else {
                                // A failed download ends multi-select, so the rest of the queue is
                                // dropped; a pending OneDrive error message is shown once and then
                                // cleared.
                                isDownloading = false;
                                loadingDownloadLayout.setVisibility(View.GONE);
                                UIHelper.toast(SyncActivity.this, getString(R.string.sync_download_error, remoteFile.getName()));
                                stopMultiSelectMode();

                                if (OnedriveApi.DownloadError != null) {
                                    UIHelper.toast(SyncActivity.this, OnedriveApi.DownloadError);
                                    OnedriveApi.DownloadError = null;
                                }
                            }
                        }
                    });
                } else {
                    loadingDownloadLayout.setVisibility(View.GONE);
                    onNetworkError(new Exception("Not connected"), false, true);
                }
            } catch (Exception e) {
                loadingDownloadLayout.setVisibility(View.GONE);
                onNetworkError(e, false, true);
            }
        } else {
            UIHelper.toast(this, getString(R.string.sync_already_downloaded, remoteFile.getName()));

            // In multi-select, a file already here leaves the selection and the next one starts.
            if (isInMultiSelectMode) {
                listSelectedComics.remove(remoteFile);
                if (listSelectedComics.isEmpty()) {
                    stopMultiSelectMode();
                    isDownloading = false;
                } else {
                    downloadFile(listSelectedComics.get(0));
                }
            }
        }
    }

    /**
     * Checks containment with canonical paths, which resolve ".." and links. The trailing
     * separator stops a sibling such as "/x/gauntlet2/a" from matching "/x/gauntlet". An
     * IOException counts as outside.
     */
    private boolean isInGauntletFolder(File file) {
        try {
            String folderPath = new File(gauntletHelper.getGauntletFolder() + File.separator).getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears the queue and redraws the list and the menu, so the download action disappears.
     */
    private void stopMultiSelectMode() {
        listSelectedComics.clear();
        isInMultiSelectMode = false;
        supportInvalidateOptionsMenu();
        updateAdapter();
    }

    private void askToDeleteComic(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(file.getName())
                .setItems(R.array.sync_exists_long_actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first entry of the action array deletes the file; any other
                        // choice just closes the dialog.
                        if (which == 0) {
                            deleteComicFile(file);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the library entry matched by the cleaned file name and closes the realm. It then
     * drops the raw name from the cloud-loaded list and deletes the file, whose return value is
     * not checked.
     */
    protected void deleteComicFile(File comicToDelete) {
        displayProgressBar(true);

        String name = ComicsManager.cleanFileName(comicToDelete.getName());
        Realm realm = RealmGuardian.getRealm(this);
        Comic comic = RealmGuardian.getComicByName(realm, name);
        if (comic != null) {
            RealmGuardian.deleteComic(realm, comic);
        }
        realm.close();

        dataContainer.getListComicsLoadedFromCloud().remove(comicToDelete.getName());
        comicToDelete.delete();

        displayProgressBar(false);
        toastInUiThread(name + getString(R.string.pref_danger_deleted_comic));
        updateAdapter();
    }


    /**
     * The overlay is inflated and added to the window once, hidden, then only toggled. The margins
     * are in pixels.
     */
    protected void displayProgressBar(boolean isVisible) {
        if (progressView == null) {
            progressView = View.inflate(this, R.layout.view_progress, null);

            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.ALIGN_BOTTOM);

            int spacing = 16;
            progressParams.setMargins(spacing, spacing, spacing, spacing);
            getWindow().addContentView(progressView, progressParams);
            progressView.setVisibility(View.GONE);
        }

        if (isVisible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void updateAdapter() {
        adapter.notifyDataSetChanged();
        networkErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Restarts the chain from the first selected file; downloadFile sets the flag again. An empty
     * selection just leaves multi-select after the toast.
     */
    private void downloadSelectedFiles() {
        if (isDownloading) {
            isDownloading = false;
        }

        UIHelper.toast(this, getString(R.string.sync_downloading_x_comics, listSelectedComics.size(), Strings.pluralize(getString(R.string.comic), listSelectedComics.size())));
        if (listSelectedComics.isEmpty()) {
            stopMultiSelectMode();
        } else {
            downloadFile(listSelectedComics.get(0));
        }
    }

    /**
     * The current folder's cache entry is dropped so the reload fetches it again; the root is
     * never cached, so it is always fetched.
     */
    private void refreshFilesFromCloud() {
        if (null != parent) {
            cacheFiles.remove(parent.getId());
        }
        loadFilesFromParent(parent);
    }

    /**
     * A failure to clear credentials is ignored; the activity closes either way.
     */
    private void clearCredentials() {
        try {
            storageProvider.clearSavedCredential(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private void launchCStreamerConfiguration() {
        ComicStreamerConfigActivity_.intent(this).startForResult(REQUEST_CSTREAMER_CONFIG);
    }

    void onNetworkErrorClick() {
        refreshFilesFromCloud();
    }

    /**
     * Pull-to-refresh is disabled while loading, so a second refresh cannot start until the
     * spinner is hidden.
     */
    protected void displaySwipeLoadingSpinner() {
        comicsSwipeRefreshLayout.setRefreshing(true);
        comicsSwipeRefreshLayout.setEnabled(false);
    }

    protected void hideSwipeLoadingSpinner() {
        comicsSwipeRefreshLayout.setRefreshing(false);
        comicsSwipeRefreshLayout.setEnabled(true);
    }

    /**
     * Either shows a toast or shows the error view and stops the spinner, then closes the activity
     * if asked.
     */
    protected void onNetworkError(Throwable throwable, boolean finish, boolean displayToast) {
        throwable.printStackTrace();

        if (displayToast) {
            UIHelper.toast(this, getString(R.string.cloud_network_error));
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
            hideSwipeLoadingSpinner();
        }

        if (finish) {
            finish();
        }
    }

    private String getPageTitle() {
        if (cloudType == GauntletHelper.CLOUD_TYPES.DRIVE) {
            return getString(R.string.drive_simple);

        } else if (cloudType == GauntletHelper.CLOUD_TYPES.DROPBOX) {
            return getString(R.string.dropbox);

        } else if (cloudType == GauntletHelper.CLOUD_TYPES.COMICSTREAMER) {
            return getString(R.string.sync_comicstreamer);

        } else if (cloudType == GauntletHelper.CLOUD_TYPES.BOX) {
            return getString(R.string.sync_box);

        } else if (cloudType == GauntletHelper.CLOUD_TYPES.ONEDRIVE) {
            return getString(R.string.sync_onedrive);
        }
        // Any other cloud type gets an empty title.
        return "";
    }

    /**
     * Returns "" when there are no messages, otherwise two line breaks and one message picked at
     * random.
     */
    private String getLoadingMessage() {
        if (dataContainer.getListMessages(this).isEmpty()) {
            return "";
        }
        return "\n\n" + RandomExtension.getRandomElementOfList(dataContainer.getListMessages(this)).getMessage();
    }
}
