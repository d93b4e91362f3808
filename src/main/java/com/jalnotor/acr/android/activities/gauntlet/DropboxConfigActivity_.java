/*
 * Subclass of DropboxConfigActivity that supplies the wiring its annotations ask for. It injects
 * the DataContainer and DropboxApi instances, binds boxWebview once a content view is set, and
 * then runs the afterViews steps. Each method marked for the UI thread is overridden to call the
 * superclass version inside a UiThreadExecutor task, and each marked @Background, such as
 * loadAccessToken and scanForComics, inside a BackgroundExecutor task. IntentBuilder_ builds and
 * starts intents for this class from a Context or a support Fragment.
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
import com.jalnotor.acr.android.api.gauntlet.dropbox.DropboxApi_;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DropboxConfigActivity_ extends DropboxConfigActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The instance notifier is made current while init_ and super.onCreate run, so
    // registerOnViewChangedListener in init_ attaches this activity to it; the previous notifier
    // is restored afterwards.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout triggers notifyViewChanged through the override below, which calls
    // onViewChanged and so afterViews, after super.onCreate has finished.
    setContentView(R.layout.activity_box_config);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: T is whatever type the caller expects, so an id paired with the wrong view
    // type fails with ClassCastException at the assignment.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both beans are assigned before super.onCreate, so dropBoxApiClient already exists when
    // afterViews uses it.
    dataContainer = DataContainer_.getInstance_(this);
    dropBoxApiClient = DropboxApi_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies listeners, so setting a layout again rebinds the views
    // and calls onViewChanged again.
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

  public static DropboxConfigActivity_.IntentBuilder_ intent(Context context) {
    return new DropboxConfigActivity_.IntentBuilder_(context);
  }

  public static DropboxConfigActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new DropboxConfigActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Order matters: boxWebview is bound and the action bar and progress bar are set up before
    // afterViews runs.
    boxWebview = ((WebView) hasViews.internalFindViewById(R.id.boxWebview));
    initHomeActionBar();
    hideProgressBarAtInit();
    afterViews();
  }

  @Override
  protected void toastInUiThread(final String message) {
    // Posted with an empty id and no delay; the superclass method runs later on the UI thread, so
    // a caller on another thread returns before the toast shows.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DropboxConfigActivity_.super.toastInUiThread(message);
      }
    }, 0L);
  }

  @Override
  public void lockCurrentOrientation() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DropboxConfigActivity_.super.lockCurrentOrientation();
      }
    }, 0L);
  }

  @Override
  public void unlockCurrentOrientation() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DropboxConfigActivity_.super.unlockCurrentOrientation();
      }
    }, 0L);
  }

  @Override
  protected void displayProgressBar(final boolean show) {
    // loadAccessToken calls this from a worker thread, so both showing and hiding the bar are
    // queued to the UI thread rather than run in place.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DropboxConfigActivity_.super.displayProgressBar(show);
      }
    }, 0L);
  }

  @Override
  protected void onTokenLoaded(final boolean successful) {
    // The exchange result is delivered on the UI thread; the worker thread does not wait for it to
    // be handled.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DropboxConfigActivity_.super.onTokenLoaded(successful);
      }
    }, 0L);
  }

  @Override
  public void scanForComics(final OttoBus bus) {
    // Any Throwable from the scan, including errors, goes to the default uncaught-exception
    // handler instead of being dropped silently.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          DropboxConfigActivity_.super.scanForComics(bus);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void loadAccessToken(final String code) {
    // Whichever thread calls this, the superclass exchange runs on an executor thread, keeping it
    // off the UI thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          DropboxConfigActivity_.super.loadAccessToken(code);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<DropboxConfigActivity_.IntentBuilder_> {

    /**
     * Set only by the Fragment constructor; when present, the fragment starts the activity and
     * receives the result.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, DropboxConfigActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), DropboxConfigActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment takes precedence; otherwise an Activity context starts for a result with any
      // stored options, and any other Context starts plainly, so no result comes back.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,
              lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }
  }
}
