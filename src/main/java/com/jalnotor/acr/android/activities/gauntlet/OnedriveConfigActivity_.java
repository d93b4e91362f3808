/*
 * Subclasses OnedriveConfigActivity to supply its dependencies, bind its web view, and move
 * selected methods onto the UI thread or a background executor. onCreate installs this instance's
 * notifier while init_ registers the activity and fetches the DataContainer_ and OnedriveApi_
 * instances, then restores the previous notifier. setContentView then fires onViewChanged, which
 * looks up boxWebview and runs the parent's setup methods in a fixed order. UI-facing overrides
 * are posted to the main thread, while scanForComics and loadAccessToken run off it, with any
 * throwable handed to the default uncaught exception handler. IntentBuilder_ starts the activity
 * from a Context or a support Fragment.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.onedrive.OnedriveApi_;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnedriveConfigActivity_
        extends OnedriveConfigActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier before init_ makes the
        // registerOnViewChangedListener call attach to onViewChangedNotifier_; restoring the
        // previous one afterwards leaves the shared static slot as it was.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first so dataContainer and onedriveApiClient are already assigned when the
        // parent's onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Setting the layout here goes through the override below, so onViewChanged fires only
        // once the layout exists.
        setContentView(R.layout.activity_box_config);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: T comes from the caller's expected type, and a mismatch surfaces
        // as a ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        onedriveApiClient = OnedriveApi_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies after the view is attached so that onViewChanged
        // can find child views.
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

    public static OnedriveConfigActivity_.IntentBuilder_ intent(Context context) {
        return new OnedriveConfigActivity_
                .IntentBuilder_(context);
    }

    public static OnedriveConfigActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OnedriveConfigActivity_
                .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // boxWebview is assigned before the setup calls so afterViews can use it; it is null if
        // the layout has no boxWebview id.
        boxWebview = (WebView) hasViews.internalFindViewById(R.id.boxWebview);
        initHomeActionBar();
        hideProgressBarAtInit();
        afterViews();
    }

    @Override
    protected void toastInUiThread(final String message) {
        // The parent call is posted to the main thread, so this toast can be requested from
        // background work.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OnedriveConfigActivity_.super.toastInUiThread(message);
            }
        }, 0L);

    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OnedriveConfigActivity_.super.lockCurrentOrientation();
            }
        }, 0L);

    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OnedriveConfigActivity_.super.unlockCurrentOrientation();
            }
        }, 0L);

    }
    @Override
    protected void displayProgressBar(final boolean showLoader) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OnedriveConfigActivity_.super.displayProgressBar(showLoader);
            }
        }, 0L);

    }

    @Override
    protected void onTokenLoaded(final boolean success) {
        // Posting to the UI thread lets the background loadAccessToken report its result without
        // touching views off the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                OnedriveConfigActivity_.super.onTokenLoaded(success);
            }
        }, 0L);

    }

    @Override
    public void scanForComics(final OttoBus bus) {
        // The parent scan runs off the main thread; throwables are forwarded to the default
        // handler instead of being dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OnedriveConfigActivity_.super.scanForComics(bus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadAccessToken(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    OnedriveConfigActivity_.super.loadAccessToken(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<OnedriveConfigActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor, and it decides which path startForResult takes.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OnedriveConfigActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment has to be attached when
            // the builder is created.
            super(fragment.getActivity(), OnedriveConfigActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Through a fragment the result returns to that fragment; an Activity context uses
            // ActivityCompat with lastOptions; any other context cannot receive results, so it
            // starts normally and requestCode is ignored.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode,
                            lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
