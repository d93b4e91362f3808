package com.jalnotor.acr.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.vending.billing.InAppBillingService;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.adapters.DrawerAdapter;
import com.jalnotor.acr.android.api.inapp.InAppPurchaseHelper;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.SdCardPathRetrievedEvent;
import com.jalnotor.acr.android.events.StorageScanEvent;
import com.jalnotor.acr.android.fragments.AboutFragment_;
import com.jalnotor.acr.android.fragments.AccountFragment_;
import com.jalnotor.acr.android.fragments.CollectionsFragment_;
import com.jalnotor.acr.android.fragments.ComicsFragment_;
import com.jalnotor.acr.android.fragments.DrawerFragment;
import com.jalnotor.acr.android.fragments.FoldersFragment_;
import com.jalnotor.acr.android.fragments.GauntletFragment_;
import com.jalnotor.acr.android.fragments.SdCardDialogFragment_;
import com.jalnotor.acr.android.fragments.SnapshotsFragment_;
import com.jalnotor.acr.android.models.User;
import com.jalnotor.acr.android.tools.AnalyticsUtils;
import com.jalnotor.acr.android.tools.UIHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the app: a drawer of screens (DrawerFragment) under a toolbar whose search, sort and
 * import actions follow the current screen.
 */
public class MainActivity extends AcrActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code used when starting the intro for a result.
     */
    public static final int REQUEST_SPLASHSCREEN = 101;

    /**
     * Drawer entries, in the order DrawerAdapter gives their icons.
     */
    private static final int[] DRAWER_ENTRIES = {
            R.string.drawer_comics,
            R.string.drawer_collections,
            R.string.drawer_favorites,
            R.string.drawer_account,
            R.string.drawer_snapshots,
            R.string.drawer_folders,
            R.string.drawer_cloud,
            R.string.drawer_about};

    /**
     * Request code of the file chooser opened by the SD card dialog.
     */
    public static final int REQUEST_SD_CARD_FILE = 104;

    DrawerLayout drawerLayout;
    ListView drawerList;
    Toolbar toolbar;
    OttoBus bus;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus.registerToBus(this);
    }

    @Override
    protected void onDestroy() {
        bus.unregisterFromBus(this);
        super.onDestroy();
    }

    void afterViews() {
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        List<String> entries = new ArrayList<>();
        for (int entry : DRAWER_ENTRIES) {
            entries.add(getString(entry));
        }
        drawerList.setAdapter(new DrawerAdapter(this, entries));
        drawerList.setOnItemClickListener(this);
        selectDrawerEntry(0);

        // The intro shows until it is completed once.
        if (!dataContainer.getCurrentUser().isInit) {
            SplashscreenActivity_.intent(this).startForResult(REQUEST_SPLASHSCREEN);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectDrawerEntry(position);
    }

    private void selectDrawerEntry(int position) {
        currentFragment = buildFragment(DRAWER_ENTRIES[position]);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, currentFragment).commit();
        drawerList.setItemChecked(position, true);
        setActionBarTitle(getString(DRAWER_ENTRIES[position]));
        drawerLayout.closeDrawer(GravityCompat.START);
        invalidateOptionsMenu();
    }

    private DrawerFragment buildFragment(int entry) {
        switch (entry) {
            case R.string.drawer_comics:
                return ComicsFragment_.builder().build();
            case R.string.drawer_collections:
                return CollectionsFragment_.builder().build();
            case R.string.drawer_favorites:
                return ComicsFragment_.builder().isForFavorites(true).build();
            case R.string.drawer_account:
                return AccountFragment_.builder().build();
            case R.string.drawer_snapshots:
                return SnapshotsFragment_.builder().build();
            case R.string.drawer_folders:
                return FoldersFragment_.builder().build();
            case R.string.drawer_cloud:
                return GauntletFragment_.builder().build();
            default:
                return AboutFragment_.builder().build();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search).setVisible(currentFragment != null && currentFragment.hasSearchEnabled());
        menu.findItem(R.id.action_sort).setVisible(currentFragment != null && currentFragment.hasSortEnabled());
        menu.findItem(R.id.action_import).setVisible(currentFragment != null && currentFragment.hasImportOptionEnabled());

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                dataContainer.addSearchHistory(query);
                currentFragment.searchThroughComics(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    currentFragment.reinitSearch();
                } else {
                    currentFragment.searchThroughComics(newText);
                }
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sort) {
            currentFragment.displaySortOptionsDialog();
            return true;
        } else if (id == R.id.action_import) {
            SdCardDialogFragment_.builder().build().show(getSupportFragmentManager(), "SdCardDialogFragment");
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests made by a fragment come back to it through super; those its screens make on
        // this activity go on to the current one.
        if (requestCode == REQUEST_SPLASHSCREEN) {
            if (dataContainer.getCurrentUser().isInit) {
                scanForComics(bus);
            }
        } else if (requestCode == REQUEST_SD_CARD_FILE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                bus.postToBus(new SdCardPathRetrievedEvent(data.getData().getPath()));
            }
        } else if ((requestCode & 0xffff0000) == 0 && currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode & 0xffff0000) == 0 && currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Asks the store for an in-app item; a completed purchase opens what it pays for.
     */
    public void buyInAppItem(final String sku) {
        sendEvent(String.format(AnalyticsUtils.EVENT_IN_APP_DIALOG_DETAILS, sku));
        InAppBillingService.purchase(this, sku, new InAppBillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String purchasedSku, boolean purchased) {
                if (purchased) {
                    User user = dataContainer.getCurrentUser();
                    if (InAppPurchaseHelper.GAUNTLET_INAPP_CODE.equals(purchasedSku)) {
                        user.hasAccessToGauntlet = true;
                    } else if (InAppPurchaseHelper.PDF_INAPP_CODE.equals(purchasedSku)) {
                        user.hasAccessToPdf = true;
                    } else if (InAppPurchaseHelper.SNAPSHOT_INAPP_CODE.equals(purchasedSku)) {
                        user.hasAccessToSnapshots = true;
                    }
                    dataContainer.saveUser();
                    sendEvent(String.format(AnalyticsUtils.EVENT_IN_APP_SUCCESS_DETAILS, purchasedSku));
                    UIHelper.toast(MainActivity.this, getString(R.string.inapp_success));
                } else {
                    UIHelper.toast(MainActivity.this, getString(R.string.inapp_error));
                }
            }
        });
    }

    /**
     * Once storage has been scanned, the library of the old version is moved in.
     */
    @Subscribe
    public void onStorageScanCompleted(StorageScanEvent evt) {
        if (dataContainer.hasDataToMigrate()) {
            migrateOldData();
        }
    }

    void migrateOldData() {
        dataContainer.migrateData(this);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
