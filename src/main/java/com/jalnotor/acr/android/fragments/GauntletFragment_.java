/*
 * Wires GauntletFragment to its layout and shared helpers. onCreate installs this fragment's own
 * view notifier while init_ registers it and injects the DataContainer_ and GauntletHelper_
 * singletons; onViewCreated fires that notifier, whose onViewChanged looks up the grid, loading
 * layout, file name and sync card, attaches the card's click handler and then runs afterViews.
 * onDestroyView drops the view references so the next view creation binds fresh ones, and
 * builder() yields this subclass so the wiring happens.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper_;
import com.jalnotor.acr.android.models.DataContainer_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GauntletFragment_
    extends GauntletFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ before init_ makes the listener registration land on
        // this fragment's own notifier; the old one is restored afterwards so other fragments are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root returned by the superclass wins; otherwise fragment_gauntlet is inflated without
        // attaching, leaving attachment to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_gauntlet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        syncListview = null;
        loadingDownloadLayout = null;
        downloadingFileName = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity must be non-null here, since getInstance_ reads its application context.
        dataContainer = DataContainer_.getInstance_(getActivity());
        gauntletHelper = GauntletHelper_.getInstance_(getActivity());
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
        // A missing id leaves the matching field null.
        syncListview = ((GridView) hasViews.internalFindViewById(R.id.syncListview));
        loadingDownloadLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.loadingDownloadLayout));
        downloadingFileName = ((TextView) hasViews.internalFindViewById(R.id.downloadingFileName));
        View syncCard = hasViews.internalFindViewById(R.id.syncCard);
        if (syncCard!= null) {
            syncCard.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    GauntletFragment_.this.onDriveCardClick();
                }

            }
            );
        }
        // afterViews runs last, once every field and handler is in place.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GauntletFragment>
    {

        @Override
        public GauntletFragment build() {
            // Building this subclass rather than GauntletFragment is what makes the binding above
            // run.
            GauntletFragment_ fragment_ = new GauntletFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
