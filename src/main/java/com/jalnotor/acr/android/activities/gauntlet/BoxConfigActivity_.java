/*
 * Adds field injection, view binding, a launch builder and thread routing to the activity behind
 * BoxConfigActivity. onCreate fills dataContainer and boxApiClient before the superclass's
 * onCreate runs. Setting activity_box_config then fires onViewChanged, which binds boxWebview and
 * calls initHomeActionBar, hideProgressBarAtInit and afterViews in that order. loadAccessToken and
 * scanForComics run their superclass bodies on a background executor. onTokenLoaded,
 * toastInUiThread, displayProgressBar and the orientation locks are re-posted to the main thread,
 * so code on a worker thread can call them directly.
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
import com.jalnotor.acr.android.api.gauntlet.box.BoxApi_;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoxConfigActivity_
    extends BoxConfigActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration in init_ reaches
        // onViewChangedNotifier_; the restore right after super.onCreate confines the swap to this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so boxApiClient and dataContainer are already set when the superclass's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Until this call boxWebview is null, because it is bound only by the notification that
        // setContentView sends.
        setContentView(R.layout.activity_box_config);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast; an id that is not in the layout yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        boxApiClient = BoxApi_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change rebinds boxWebview and repeats the three setup calls
        // made in onViewChanged.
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
        // The lookup yields null if the id is absent, and the cast throws a ClassCastException if
        // that view is not a WebView.
        boxWebview = ((WebView) hasViews.internalFindViewById(R.id.boxWebview));
        initHomeActionBar();
        // Runs after the webview is bound but before afterViews, so afterViews starts from the
        // progress state this call leaves.
        hideProgressBarAtInit();
        afterViews();
    }

    @Override
    protected void toastInUiThread(final String text) {
        // Posted to the main thread's queue with no delay; the method returns before the toast
        // code runs, even on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoxConfigActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoxConfigActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoxConfigActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    protected void displayProgressBar(final boolean display) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoxConfigActivity_.super.displayProgressBar(display);
            }

        }
        , 0);
    }

    /**
     * Re-posted to the main thread so it can be called from the background tasks in this class;
     * resetClient is captured exactly as passed.
     */
    @Override
    protected void onTokenLoaded(final boolean resetClient) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BoxConfigActivity_.super.onTokenLoaded(resetClient);
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BoxConfigActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void loadAccessToken(final String authorizationCode) {
        // The authorization code is handed to the superclass body on a worker thread, and this
        // method returns before that body finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BoxConfigActivity_.super.loadAccessToken(authorizationCode);
                } catch (Throwable e) {
                    // Failures are forwarded to the default uncaught handler of the worker thread
                    // rather than dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BoxConfigActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BoxConfigActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the intent's context, and the fragment is kept
            // so that it receives any result.
            super(fragment.getActivity(), BoxConfigActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment-built launches return the result to the fragment. Activity contexts use
            // ActivityCompat with lastOptions. Other contexts fall back to startActivity, where
            // requestCode has no effect and no result is returned.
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
