/*
 * Attaches ComicsFragment to its layout, singletons, arguments and storage-scan events. onCreate,
 * with this fragment's notifier current, registers for view-change callbacks, copies the
 * favorites, folder and folder-name arguments into fields and fetches the OttoBus_ and
 * DataContainer_ singletons, all before the superclass onCreate. onCreateView inflates
 * fragment_comics if no view comes from the superclass. onViewChanged finds the list, refresh
 * layout and empty views, then calls afterViews. The builder writes the same three argument keys
 * that onCreate reads back.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.events.StorageScanEvent;
import com.jalnotor.acr.android.models.DataContainer_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ComicsFragment_
    extends ComicsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys link the builder setters to injectFragmentArguments_, so renaming one side alone
     * would leave the field unset.
     */
    public static final String IS_FOR_FAVORITES_ARG = "isForFavorites";
    public static final String IS_FOR_FOLDER_ARG = "isForFolder";
    public static final String FOLDER_NAME_ARG = "folderName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with this notifier while it is current, and the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            // With no view yet, or after it is destroyed, lookups return null.
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view takes precedence, and fragment_comics is inflated only when it is
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_comics, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        emptyView = null;
        emptySearchview = null;
        // All five view references are cleared so none outlives the destroyed view.
        emptyViewText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before super.onCreate, so the flags and folder name are already set
        // when it runs.
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(getActivity());
        dataContainer = DataContainer_.getInstance_(getActivity());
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
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
        emptyView = hasViews.internalFindViewById(R.id.emptyView);
        emptySearchview = hasViews.internalFindViewById(R.id.emptySearchview);
        // Only emptyViewText and the two typed widgets are cast, and the other fields take their
        // type by inference.
        emptyViewText = ((TextView) hasViews.internalFindViewById(R.id.emptyViewText));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or keys leave a field at its default. For example, a builder that only
        // called isForFavorites(true) sets isForFavorites and leaves isForFolder and folderName
        // unchanged.
        if (args_!= null) {
            if (args_.containsKey(IS_FOR_FAVORITES_ARG)) {
                isForFavorites = args_.getBoolean(IS_FOR_FAVORITES_ARG);
            }
            if (args_.containsKey(IS_FOR_FOLDER_ARG)) {
                isForFolder = args_.getBoolean(IS_FOR_FOLDER_ARG);
            }
            if (args_.containsKey(FOLDER_NAME_ARG)) {
                folderName = args_.getString(FOLDER_NAME_ARG);
            }
        }
    }

    /**
     * Otto only finds the subscribers a class declares itself, so the subscriber is declared
     * again here.
     */
    @Subscribe
    @Override
    public void onStorageScanCompleted(StorageScanEvent evt) {
        // Otto reaches the superclass handler only through this re-declaration.
        super.onStorageScanCompleted(evt);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ComicsFragment>
    {

        @Override
        public ComicsFragment build() {
            ComicsFragment_ fragment_ = new ComicsFragment_();
            // The Bundle carries whatever the setters below put in it.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into args and returns the builder, so calls can be chained
         * before build.
         */
        public FragmentBuilder_ isForFavorites(boolean isForFavorites) {
            args.putBoolean(IS_FOR_FAVORITES_ARG, isForFavorites);
            return this;
        }

        public FragmentBuilder_ isForFolder(boolean isForFolder) {
            args.putBoolean(IS_FOR_FOLDER_ARG, isForFolder);
            return this;
        }

        /**
         * A null name is stored too, so the key is present and folderName is set to null.
         */
        public FragmentBuilder_ folderName(String folderName) {
            args.putString(FOLDER_NAME_ARG, folderName);
            return this;
        }

    }

}
