/*
 * Adds field injection, view binding, a launch builder and thread routing to the activity behind
 * ComicStreamerConfigActivity. onCreate fills dataContainer and apiClient. Inflating
 * activity_config_cstreamer then fires onViewChanged, which binds the host, port and API key
 * fields and the checkbox, wires a click on the checkbox's label to onDownloadLabelClick, and
 * finally calls initHomeActionBar and afterViews. toastInUiThread and the orientation locks are
 * re-posted to the main thread, and scanForComics runs on a background executor.
 */
package com.jalnotor.acr.android.activities.gauntlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.comicstreamer.ComicStreamerApi_;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComicStreamerConfigActivity_
    extends ComicStreamerConfigActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration made in init_ attaches here; the
        // swap is undone right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so apiClient and dataContainer are already non-null inside
        // the superclass's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The text fields and checkbox remain null until this inflation triggers onViewChanged.
        setContentView(R.layout.activity_config_cstreamer);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an unknown id gives null, and a mismatched view class fails at the
        // caller's cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        apiClient = ComicStreamerApi_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change rebinds the four fields, re-attaches the label listener and runs
        // initHomeActionBar and afterViews again.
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
        // Each lookup is null when the layout lacks the id, and the cast throws a
        // ClassCastException when the view has a different class.
        syncCsHost = ((EditText) hasViews.internalFindViewById(R.id.syncCsHost));
        syncCsPort = ((EditText) hasViews.internalFindViewById(R.id.syncCsPort));
        syncCsApiKey = ((EditText) hasViews.internalFindViewById(R.id.syncCsApiKey));
        downloadManagerCheckbox = ((CheckBox) hasViews.internalFindViewById(R.id.downloadManagerCheckbox));
        {
            // The label is looked up only to attach a listener and is not kept in a field; a
            // layout without it simply has no label click.
            View view = hasViews.internalFindViewById(R.id.downloadManagerCheckboxLabel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the label is wired here; the checkbox itself gets no listener in
                        // this class, so clicks on the box keep its default toggling.
                        ComicStreamerConfigActivity_.this.onDownloadLabelClick();
                    }

                }
                );
            }
        }
        // Called last, once every field and the label listener are in place.
        initHomeActionBar();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the resource's items to the menu, then returns whatever the superclass returns,
        // which decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.activity_config_cstreamer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void toastInUiThread(final String text) {
        // Posted to the main thread's queue with no delay, so the method returns before the
        // superclass body runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ComicStreamerConfigActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ComicStreamerConfigActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ComicStreamerConfigActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        // The scan runs on a worker thread and this method returns at once without a result.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ComicStreamerConfigActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    // Any Throwable goes to the worker thread's default uncaught handler, so a
                    // failed scan is reported like a crash instead of being lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ComicStreamerConfigActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ComicStreamerConfigActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's host activity, and the fragment is stored for
            // startForResult.
            super(fragment.getActivity(), ComicStreamerConfigActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch delivers the result to the fragment. An Activity context uses
            // ActivityCompat with lastOptions. Any other context uses startActivity, so
            // requestCode is ignored.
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
