/*
 * Builds the about screen on top of AboutFragment. onCreate registers the fragment for view-change
 * callbacks, and onCreateView inflates fragment_about unless the superclass already returned a
 * view. onViewCreated then triggers onViewChanged, which finds reviewLabel and aboutWebview, sends
 * label clicks to reviewClick and finally calls bindData. onDestroyView clears those references so
 * they do not outlive the view. New instances come from builder(), whose build puts the collected
 * arguments on a fresh AboutFragment_.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnotor.acr.android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_
    extends AboutFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ registers the listener, so the
        // registration lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence, and the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        reviewLabel = null;
        aboutWebview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        reviewLabel = ((TextView) hasViews.internalFindViewById(R.id.reviewLabel));
        aboutWebview = ((WebView) hasViews.internalFindViewById(R.id.aboutWebview));
        // If the layout has no reviewLabel, no click listener is set.
        if (reviewLabel!= null) {
            reviewLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AboutFragment_.this.reviewClick(view);
                }

            }
            );
        }
        // bindData runs after both fields are assigned, so it can use them.
        bindData();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AboutFragment>
    {

        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            // args is the Bundle that the builder filled.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
