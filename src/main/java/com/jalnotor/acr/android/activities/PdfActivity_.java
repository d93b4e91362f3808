/*
 * Wires a PDF reading screen onto PdfActivity using AndroidAnnotations. It injects shared
 * singletons and fade animations, restores the page counters, inflates the layout, binds its views
 * and routes taps on them to the reader's page methods. onCreate swaps in this activity's
 * notifier, runs init_ and the superclass onCreate, then restores the prior notifier and sets the
 * layout. Setting any content view fires onViewChanged, which binds the views and then calls the
 * setup hooks. Several inherited methods are re-routed so their body runs on a background thread
 * or on the main thread, and IntentBuilder_ starts the screen from a Context or a support
 * Fragment.
 */
package com.jalnotor.acr.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.views.LastPageView;
import com.github.barteksc.pdfviewer.PDFView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PdfActivity_
    extends PdfActivity
    implements HasViews, OnViewChangedListener
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ loads the fade animations, which ReaderActivity.onCreate uses.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate so the injected fields and restored page counters
        // already hold values when the superclass starts. The listener it registers lands on this
        // activity's notifier because that notifier is current at this point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous static notifier keeps components created later from registering
        // with this activity. setContentView below still notifies through the instance field.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pdf);
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's assignment decides T, so a view of another class fails with
        // ClassCastException where the result is assigned, and a missing id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataContainer = DataContainer_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        // On a first launch the bundle is null and both counters keep their field defaults.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-notifies, so setting the content view again rebinds every view field
        // and reruns the setup hooks in onViewChanged.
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
        leftButton = hasViews.internalFindViewById(R.id.leftButton);
        rightButton = hasViews.internalFindViewById(R.id.rightButton);
        leftEdge = hasViews.internalFindViewById(R.id.leftEdge);
        rightEdge = hasViews.internalFindViewById(R.id.rightEdge);
        pageNumberLabel = ((TextView) hasViews.internalFindViewById(R.id.pageNumberLabel));
        pdfView = ((PDFView) hasViews.internalFindViewById(R.id.pdfview));
        lastPage = ((LastPageView) hasViews.internalFindViewById(R.id.lastPage));
        // A view absent from the layout stays null and simply gets no click listener. The left
        // button and left edge both go back a page, and the right pair goes forward.
        if (pdfView!= null) {
            pdfView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.onComicWebviewClick();
                }

            }
            );
        }
        if (leftButton!= null) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.previousPageClick();
                }

            }
            );
        }
        if (leftEdge!= null) {
            leftEdge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.previousPageClick();
                }

            }
            );
        }
        if (rightButton!= null) {
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.nextPageClick();
                }

            }
            );
        }
        if (rightEdge!= null) {
            rightEdge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.nextPageClick();
                }

            }
            );
        }
        if (pageNumberLabel!= null) {
            pageNumberLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PdfActivity_.this.onPageNumberLabelClick();
                }

            }
            );
        }
        // These hooks run in this order, only after every view field above is assigned, and they
        // run again each time a content view is set.
        initHomeActionBar();
        initReaderViews();
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comic, menu);
        // Both menus inflate into the same Menu, so the screen shows the shared comic items plus
        // the PDF-specific ones.
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void saveCoverInbackground(final byte[] coverBase64) {
        // The superclass body runs on a background thread, and any Throwable is handed to the
        // default uncaught-exception handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PdfActivity_.super.saveCoverInbackground(coverBase64);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the paging state so that, for example, a currentPageIndex of 5 comes back as 5
        // through restoreSavedInstanceState_ after a rotation, before super.onCreate runs.
        bundle_.putInt("comicPagesCount", comicPagesCount);
        bundle_.putInt("currentPageIndex", currentPageIndex);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // getInt returns 0 for a key missing from the bundle, so a bundle saved without these keys
        // resets both counters to 0.
        comicPagesCount = savedInstanceState.getInt("comicPagesCount");
        currentPageIndex = savedInstanceState.getInt("currentPageIndex");
    }

    @Override
    protected void toastInUiThread(final String text) {
        // The inherited body is posted to the main thread, so code on a worker thread may call it.
        // lockCurrentOrientation and unlockCurrentOrientation below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PdfActivity_.super.toastInUiThread(text);
            }

        }
        , 0);
    }

    @Override
    public void lockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PdfActivity_.super.lockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void unlockCurrentOrientation() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PdfActivity_.super.unlockCurrentOrientation();
            }

        }
        , 0);
    }

    @Override
    public void scanForComics(final OttoBus eventBus) {
        // Scanning runs on a background thread, with the same error path as saveCoverInbackground.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PdfActivity_.super.scanForComics(eventBus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PdfActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PdfActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, since its activity becomes the builder's context.
            super(fragment.getActivity(), PdfActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes back to that fragment. Otherwise an Activity
            // context receives it along with any options set on the builder, while a plain Context
            // just starts the activity and ignores requestCode.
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
