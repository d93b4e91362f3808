/*
 * Binds the intro screen onto SplashscreenActivity with AndroidAnnotations. init_ injects the
 * DataContainer and loads three animations. Setting the layout then fires onViewChanged, which
 * binds the pager, its indicator and the buttons, routes the two buttons to the next and start
 * handlers, and runs the setup hooks. onCreate swaps in this activity's notifier around init_ and
 * the superclass onCreate before setting the layout. Inherited toast and orientation methods run
 * on the main thread and the comic scan on a background thread, and IntentBuilder_ starts the
 * screen from a Context only.
 */
package com.jalnotor.acr.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.models.DataContainer_;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashscreenActivity_
    extends SplashscreenActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The animations are loaded here, so they exist before the superclass onCreate and
        // afterViews run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the prior static notifier stops components created later from registering with
        // this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_splashscreen);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's assignment chooses the unchecked cast, so a wrong class throws
        // ClassCastException there and a missing id returns null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        flyingHeroAnimation = AnimationUtils.loadAnimation(this, R.anim.flying_hero_animation);
        thorLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.thor_left_animation);
        thorRightAnimation = AnimationUtils.loadAnimation(this, R.anim.thor_right_animation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-notifies, so another content view rebinds all fields and reruns the
        // hooks.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        layoutRoot = hasViews.internalFindViewById(R.id.layoutRoot);
        layoutRootBackground = hasViews.internalFindViewById(R.id.layoutRootBackground);
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        pagerIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.pagerIndicator));
        nextButton = hasViews.internalFindViewById(R.id.nextButton);
        skipButton = hasViews.internalFindViewById(R.id.skipButton);
        // A button missing from the layout stays null and gets no listener. The skip button leads
        // to onStartClick, not to a separate skip handler.
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SplashscreenActivity_.this.onNextClick();
                }

            }
            );
        }
        if (skipButton!= null) {
            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SplashscreenActivity_.this.onStartClick();
                }

            }
            );
        }
        // Both hooks run once all six view fields are assigned.
        initHomeActionBar();
        afterViews();
    }

    @Override
    protected void toastInUiThread(final String text) {
        // Posted to the main thread so worker threads can call it, and the two orientation methods
        // below follow suit.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashscreenActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashscreenActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashscreenActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        // The inherited scan runs on a background thread, and a Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SplashscreenActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashscreenActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SplashscreenActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context receives the result with any options set on the builder. Any
            // other Context only starts the activity, and requestCode is ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            // The returned starter is bound to the same context the activity was started from.
            return new PostActivityStarter(context);
        }

    }

}
