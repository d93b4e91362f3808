/*
 * Wraps the activity behind SyncActivity with field injection, view binding, a launch builder and
 * thread routing. onCreate fills dataContainer and gauntletHelper and registers this object for
 * view callbacks. Setting the layout then fires onViewChanged, which binds the views, hooks the
 * network error click and calls initHomeActionBar and afterViews. The UI-facing overrides re-post
 * the superclass body to the main thread. The scan, folder synchronisation, filtering and file
 * deletion overrides hand the superclass body to a background executor, so callers of either group
 * get control back before the work runs.
 */
package com.jalnotor.acr.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.api.gauntlet.GauntletRemoteFile;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;
import com.bingzer.android.driven.RemoteFile;

import java.io.File;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SyncActivity_
    extends SyncActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current one and keeps the old one, so that the
        // listener registration inside init_ lands on onViewChangedNotifier_ rather than on
        // whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that dataContainer and gauntletHelper are already set when
        // the superclass's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, which limits the swap to this onCreate call.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout goes through the overridden setContentView, which fires
        // onViewChanged; view fields therefore stay null until this line has run, including during
        // super.onCreate.
        setContentView(R.layout.activity_sync);
    }

    /**
     * Holds the listener registered in init_, which is this activity itself; each setContentView
     * override notifies it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast whose type is chosen by the caller, so a view of the wrong class shows up
        // as a ClassCastException at the caller's cast, and an id absent from the current layout
        // yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges;
        // otherwise onViewChanged would not be called for this activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        gauntletHelper = GauntletHelper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every form of setContentView ends by notifying, so replacing the content rebinds all
        // view fields and runs initHomeActionBar and afterViews again against the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder for the intent that opens this activity; its startForResult below picks
     * how the launch happens.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Fragment variant, so that a launch through startForResult delivers the result to that
     * fragment instead of to its activity.
     */
    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the current layout lacks that id, and the cast throws a
        // ClassCastException if the id names a view of another class.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.emptyView));
        downloadingFileName = ((TextView) hasViews.internalFindViewById(R.id.downloadingFileName));
        networkErrorLayout = ((TextView) hasViews.internalFindViewById(R.id.networkErrorLayout));
        comicsSwipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.comicsSwipeRefreshLayout));
        loadingDownloadLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.loadingDownloadLayout));
        // The click handler is only attached when the view exists, so a layout without this id
        // does not fail here.
        if (networkErrorLayout!= null) {
            networkErrorLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SyncActivity_.this.onNetworkErrorClick();
                }

            }
            );
        }
        // Both run after every field above is assigned, so they can use the bound views; with a
        // layout missing an id they see null in that field.
        initHomeActionBar();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the items from the menu resource to the passed menu, then lets the superclass
        // decide the return value, which controls whether the menu is shown.
        getMenuInflater().inflate(R.menu.activity_sync, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void toastInUiThread(final String text) {
        // runTask posts the call to the main thread's queue with no delay, so this method returns
        // at once, even when called on the main thread, and the superclass body runs on a later
        // pass of the loop; the other UI-thread overrides below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void showLoadingScreen(final RemoteFile file) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.showLoadingScreen(file);
            }

        }
        , 0);
    }

    @Override
    protected void finishActivityOnUiThread() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.finishActivityOnUiThread();
            }

        }
        , 0);
    }

    @Override
    protected void updateFilesList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.updateFilesList();
            }

        }
        , 0);
    }

    @Override
    protected void displayProgressBar(final boolean display) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.displayProgressBar(display);
            }

        }
        , 0);
    }

    @Override
    protected void updateAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.updateAdapter();
            }

        }
        , 0);
    }

    @Override
    protected void displaySwipeLoadingSpinner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.displaySwipeLoadingSpinner();
            }

        }
        , 0);
    }

    @Override
    protected void hideSwipeLoadingSpinner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.hideSwipeLoadingSpinner();
            }

        }
        , 0);
    }

    /**
     * The three arguments are captured for the posted task, so the superclass receives exactly the
     * values passed here when the task runs later.
     */
    @Override
    protected void onNetworkError(final Throwable throwable, final boolean forceSignOut, final boolean firstInstall) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SyncActivity_.super.onNetworkError(throwable, forceSignOut, firstInstall);
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        // Hands the superclass body to BackgroundExecutor and returns at once, so scanning never
        // blocks the calling thread and this method gives the caller no result or completion
        // signal.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SyncActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    // A Throwable from the superclass body is passed to the default uncaught
                    // handler for the worker thread, so failures are reported like a crash instead
                    // of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The list is captured by reference, not copied, so changes the caller makes after this
     * returns can be seen by the background task; currentSynchroListSize is fixed at call time.
     */
    @Override
    protected void synchronizeFolder(final List<GauntletRemoteFile> listRemoteFiles, final int currentSynchroListSize) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SyncActivity_.super.synchronizeFolder(listRemoteFiles, currentSynchroListSize);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Like synchronizeFolder, this runs on a worker thread and shares the caller's list reference
     * rather than a snapshot of it.
     */
    @Override
    protected void filterListNewFiles(final List<RemoteFile> result) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SyncActivity_.super.filterListNewFiles(result);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The superclass body runs off the main thread, so the caller cannot tell from this method
     * when it has finished.
     */
    @Override
    protected void deleteComicFile(final File outFile) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SyncActivity_.super.deleteComicFile(outFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * fragmentSupport_ stays null unless the builder is made from a fragment, and that choice
     * decides the launch path in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SyncActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SyncActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's host activity, obtained through
            // getActivity().
            super(fragment.getActivity(), SyncActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three cases. With a fragment, the fragment starts the activity and
            // receives the result. With an Activity context, ActivityCompat starts it for a result
            // and also passes lastOptions. With any other context, a plain startActivity is used,
            // so requestCode is ignored and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context for follow-up calls after the launch.
            return new PostActivityStarter(context);
        }

    }

}
