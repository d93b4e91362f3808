/*
 * Connects AccountFragment to its views, shared objects and events. With this fragment's notifier
 * current, onCreate registers for view-change callbacks and fetches the DataContainer_,
 * CerberusHelper_ and OttoBus_ singletons before the superclass onCreate runs. onCreateView
 * inflates fragment_account if the superclass gives no view. onViewCreated then leads to
 * onViewChanged, which finds the two buttons and the loading layout, binds the buttons to
 * onSaveCollectionsClick and onLoadCollectionsClick and calls afterViews. The two Otto handlers
 * are re-declared so the bus finds them on this class.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.cerberus.CerberusHelper_;
import com.jalnotor.acr.android.events.NetworkRequestSentEvent;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.ParseCollectionsLoadedEvent;
import com.jalnotor.acr.android.models.DataContainer_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountFragment_
    extends AccountFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current sends init_'s registration to it. Putting the
        // previous notifier back leaves other fragments unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: the caller's expected type decides T, so a wrong field type would only
        // fail when the view is used.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes precedence, and fragment_account is inflated only when it is
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references stops the fragment from holding on to a destroyed view.
        contentView_ = null;
        saveCollectionsButton = null;
        loadCollectionsButton = null;
        loadingLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The singletons are fetched through the attached activity and are set before
        // super.onCreate, so the superclass can use them from then on.
        dataContainer = DataContainer_.getInstance_(getActivity());
        cerberusHelper = CerberusHelper_.getInstance_(getActivity());
        bus = OttoBus_.getInstance_(getActivity());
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
        // No casts here, because T is inferred from each field's declared type.
        saveCollectionsButton = hasViews.internalFindViewById(R.id.saveCollectionsButton);
        loadCollectionsButton = hasViews.internalFindViewById(R.id.loadCollectionsButton);
        loadingLayout = hasViews.internalFindViewById(R.id.loadingLayout);
        // Each click listener is set only when its button exists in the layout.
        if (saveCollectionsButton!= null) {
            saveCollectionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AccountFragment_.this.onSaveCollectionsClick();
                }

            }
            );
        }
        if (loadCollectionsButton!= null) {
            loadCollectionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AccountFragment_.this.onLoadCollectionsClick();
                }

            }
            );
        }
        // afterViews runs last, once every view field and listener is in place.
        afterViews();
    }

    /**
     * Otto only finds the subscribers a class declares itself, so the subscribers are declared
     * again here.
     */
    @Subscribe
    @Override
    public void onCollectionsSaved(NetworkRequestSentEvent evt) {
        // Otto reaches the superclass handler only through this re-declaration.
        super.onCollectionsSaved(evt);
    }

    @Subscribe
    @Override
    public void onCollectionsLoaded(ParseCollectionsLoadedEvent evt) {
        super.onCollectionsLoaded(evt);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AccountFragment>
    {

        @Override
        public AccountFragment build() {
            AccountFragment_ fragment_ = new AccountFragment_();
            // args holds whatever the builder collected, which is nothing beyond the base
            // builder's own setters.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
