/*
 * Attaches CollectionsFragment to its layout and animations. onCreate, with this fragment's
 * notifier current, registers for view-change callbacks and loads the fab and left-square
 * animations before the superclass onCreate runs. onCreateView inflates fragment_collections if
 * the superclass supplies no view. onViewCreated then leads to onViewChanged, which finds the add
 * button, list, empty view and top-left square, sends the button's clicks to addToCollectionClick
 * and calls afterViews. onDestroyView clears those four references.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.views.RoundButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CollectionsFragment_
    extends CollectionsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ registers the listener, and the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // Lookups made without a current view return null instead of failing.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept, and fragment_collections is inflated only
        // otherwise.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_collections, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        addCollectionButton = null;
        recyclerView = null;
        emptyView = null;
        leftTopSquare = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both animations are loaded before super.onCreate, so they exist before any view callback
        // uses them.
        showFabAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom_left_to_top_right);
        leftSquareAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.thor_left_animation);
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
        // The explicit casts pick the RoundButton and RecyclerView types, while emptyView and
        // leftTopSquare take theirs by inference.
        addCollectionButton = ((RoundButton) hasViews.internalFindViewById(R.id.addCollectionButton));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        leftTopSquare = hasViews.internalFindViewById(R.id.leftTopSquare);
        // No listener is set when the layout lacks addCollectionButton.
        if (addCollectionButton!= null) {
            addCollectionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CollectionsFragment_.this.addToCollectionClick();
                }

            }
            );
        }
        // afterViews runs once all four fields and the click listener are set.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CollectionsFragment>
    {

        @Override
        public CollectionsFragment build() {
            CollectionsFragment_ fragment_ = new CollectionsFragment_();
            // The builder's Bundle becomes the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
