/*
 * Binds the snapshot detail screen onto SnapshotDetailsActivity with AndroidAnnotations. init_
 * injects the shared DataContainer, and setting the layout fires onViewChanged, which binds the
 * image, the text views and the toolbar before running the setup hooks. onCreate swaps in this
 * activity's notifier around init_ and the superclass onCreate, restores the previous one, then
 * sets the layout. Inherited toast and orientation methods are moved to the main thread and the
 * comic scan to a background thread. IntentBuilder_ starts the screen from a Context or a support
 * Fragment.
 */
package com.jalnotor.acr.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.PhotoView;

public final class SnapshotDetailsActivity_
    extends SnapshotDetailsActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate so the superclass already sees dataContainer. No
        // saved state is restored on this screen.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the prior static notifier back keeps components created later from registering
        // with this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_snapshot_details);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's assignment fixes T without a check, so a wrong view class throws
        // ClassCastException there and a missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a later content view rebinds all fields and reruns
        // initHomeActionBar and afterViews.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutRoot = hasViews.internalFindViewById(R.id.layoutRoot);
        snapshotImage = ((PhotoView) hasViews.internalFindViewById(R.id.snapshotImage));
        snapshotComicName = ((TextView) hasViews.internalFindViewById(R.id.snapshotComicName));
        snapshotComment = ((TextView) hasViews.internalFindViewById(R.id.snapshotComment));
        snapshotDescription = ((TextView) hasViews.internalFindViewById(R.id.snapshotDescription));
        // The toolbar is bound before initHomeActionBar, and afterViews runs last, once all six
        // fields are assigned.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        initHomeActionBar();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the detail menu's items before the superclass receives the same Menu. The returned
        // value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_snapshot_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void toastInUiThread(final String text) {
        // Posted to the main thread so worker threads can call it. The two orientation methods
        // below do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SnapshotDetailsActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SnapshotDetailsActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SnapshotDetailsActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        // Runs the inherited scan on a background thread, and a Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SnapshotDetailsActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SnapshotDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SnapshotDetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment has to be attached, because its activity is used as the context.
            super(fragment.getActivity(), SnapshotDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself, and an Activity context gets it with the
            // builder's options. Any other Context only starts the activity, and requestCode is
            // dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
