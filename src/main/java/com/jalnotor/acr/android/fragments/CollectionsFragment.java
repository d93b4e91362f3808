/*
 * Lists the stored comic collections in a grid whose first cell spans the full row, with a button
 * that opens the new-collection screen and hides while scrolling. afterViews opens the Realm and
 * feeds the adapter its collection results, and onDestroy closes that Realm. The adapter is
 * refreshed and the empty state rechecked on resume and after a new collection is created. Tapping
 * a collection opens its details by id.
 */
package com.jalnotor.acr.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.activities.CollectionDetailsActivity_;
import com.jalnotor.acr.android.activities.NewCollectionActivity_;
import com.jalnotor.acr.android.adapters.CollectionAdapter;
import com.jalnotor.acr.android.interfaces.ICollectionClick;
import com.jalnotor.acr.android.interfaces.IHidingScrollListener;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.views.RoundButton;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Fragment for displaying the comics collections
 */
public class CollectionsFragment extends DrawerFragment
        implements ICollectionClick {

    /**
     * Floating add button. The scroll listener hides and shows it, and it plays showFabAnimation
     * once the views are bound.
     */
    RoundButton addCollectionButton;

    RecyclerView recyclerView;

    View emptyView;

    /**
     * Square inside the empty view that spins when no collection exists.
     */
    View leftTopSquare;

    Animation showFabAnimation;

    Animation leftSquareAnimation;

    /**
     * Adapter displaying the collections
     */
    private CollectionAdapter adapter;

    /**
     * Realm instance holding the collections
     */
    private Realm realm;

    /**
     * Must run after views are bound, since it uses recyclerView and the add button. It also opens
     * the Realm that onDestroy closes.
     */
    void afterViews() {
        // Handle realm
        realm = RealmGuardian.getRealm(getActivity());

        // Init recycler
        recyclerView.setHasFixedSize(false);

        // Hide and show
        recyclerView.addOnScrollListener(new IHidingScrollListener() {
            @Override
            public void onHide() {
                addCollectionButton.hide();
            }

            @Override
            public void onShow() {
                addCollectionButton.show();
            }
        });

        // Column count
        final int columnCount = getResources().getInteger(R.integer.market_column_count);
        // With a column count of 3, position 0 gets a span of 3 and fills its row, and every other
        // item takes one column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (position == 0) ? columnCount : 1;
            }
        });

        // Bind layout
        recyclerView.setLayoutManager(layoutManager);

        // Get collections and bind
        RealmResults<ComicsCollection> allCollections = RealmGuardian.getAllCollections(realm);
        adapter = new CollectionAdapter(getActivity(), allCollections, this);
        recyclerView.setAdapter(adapter);

        // Update view state
        updateEmptyView();

        addCollectionButton.startAnimation(showFabAnimation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The request code that addToCollectionClick starts the new collection screen with.
                case AcrActivity.REQUEST_NEW_COLLECTION:
                    // Update edited collection
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, redrawing the list and reapplying the empty state.
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null checks cover a fragment destroyed before afterViews ran, when neither the list
        // nor the Realm exists.
        if (recyclerView != null)
            recyclerView.clearOnScrollListeners();

        if (realm != null)
            realm.close();
    }

    //region Private methods

    void addToCollectionClick() {
        // The result comes back in onActivityResult under the same request code.
        NewCollectionActivity_.intent(this).startForResult(AcrActivity.REQUEST_NEW_COLLECTION);
    }

    /**
     * Click from the adapter on a collection
     *
     * @param collection clicked
     */
    @Override
    public void onCollectionClick(View view, ComicsCollection collection) {
        // Details are opened by collection id, passed as the INTENT_COLLECTION_ID extra, rather
        // than by the object itself.
        Intent intent = CollectionDetailsActivity_.intent(getActivity())
                .extra("INTENT_COLLECTION_ID", collection.getId())
                .get();

        startActivityWithTransition(intent);
    }

    private void updateEmptyView() {
        // An empty list shows the empty view and spins leftTopSquare two full turns (720 degrees)
        // on the X axis. The spin starts after a 750 ms delay and lasts one second.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            leftTopSquare.animate()
                    .setStartDelay(750)
                    .rotationXBy(720)
                    .setDuration(1000);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
