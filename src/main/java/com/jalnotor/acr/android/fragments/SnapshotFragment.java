/*
 * Shows saved snapshots in a staggered grid and lets the user open one or filter the list by text.
 * afterViews either builds the grid through updateAdapter or, when DataContainer denies access,
 * shows only the purchase button. Each rebuild creates a fresh layout manager and SnapshotAdapter
 * from snapshotHelper.getSnapshots() and switches between the grid and the empty-list label.
 * Clicks come back through onItemClick to selectSnapshot, which starts the details activity for a
 * result. An OK result for that request triggers a delayed rebuild.
 */
package com.jalnotor.acr.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jalnotor.acr.android.MainActivity;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.SnapshotDetailsActivity_;
import com.jalnotor.acr.android.adapters.SnapshotAdapter;
import com.jalnotor.acr.android.comics.SnapshotHelper;
import com.jalnotor.acr.android.interfaces.IRecyclerViewClickListener;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.models.Snapshot;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_snapshot)
public class SnapshotFragment extends DrawerFragment implements IRecyclerViewClickListener {

    /**
     * Request code shared by selectSnapshot and onActivityResult; a result is acted on only when
     * both the code and RESULT_OK match.
     */
    private static final int REQUEST_SNAPSHOT_DETAILS = 303;

    @ViewById
    RecyclerView snapshotGridview;

    @ViewById
    TextView purchaseSnapshotButton, emptySnapshotsList;

    @Bean
    SnapshotHelper snapshotHelper;

    private RecyclerView.LayoutManager layoutManager;
    private SnapshotAdapter snapshotAdapter;

    @AfterViews
    void afterViews() {
        if (DataContainer.getInstance().canAccessSnapshots(getActivity())) {
            updateAdapter();
        } else {
            purchaseSnapshotButton.setVisibility(View.VISIBLE);
            emptySnapshotsList.setVisibility(View.GONE);
            snapshotGridview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SNAPSHOT_DETAILS && resultCode == Activity.RESULT_OK) {
            // The rebuild runs 100 ms later on a Handler bound to the current thread's looper, not
            // inside this callback.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateAdapter();
                        }
                    },
                    100);
        }
    }

    protected void selectSnapshot(int position) {
        Snapshot selectedSnapshot = snapshotAdapter.getItem(position);
        // After a search the adapter holds a filtered list, so its position is not the index in
        // the full list. The index sent on is looked up through snapshotHelper by the snapshot's
        // imagePath instead.
        int realPosition = snapshotHelper.getSnapshotIndexByDrawable(selectedSnapshot.imagePath);

        Intent snapshotDetailsIntent = SnapshotDetailsActivity_.intent(this).get();
        snapshotDetailsIntent.putExtra("INTENT_SNAPSHOT_INDEX", realPosition);

        // The activity, not the fragment, starts the request, so the result reaches the activity
        // first. This fragment's onActivityResult only sees it if the activity passes it on.
        getActivity().startActivityForResult(snapshotDetailsIntent, REQUEST_SNAPSHOT_DETAILS);
    }

    @Click(R.id.purchaseSnapshotButton)
    public void buySnapshot() {
        if (getActivity() != null) {
            ((MainActivity)getActivity()).buyItem("acr_snapshot");
        }
    }

    @Override
    public void onMenuOpen(View v, int position, Comic selectedComic) {
        // no specific operation
    }

    @Override
    public void updateAdapter() {

        // updateAdapter can also run from the delayed handler or the search callbacks. Once the
        // fragment has left its activity, getResources below would throw, so it stops here.
        if (getActivity() == null || isDetached()) {
            return;
        }

        int columnsCount = getResources().getInteger(R.integer.snapshot_columns_count);
        layoutManager = new StaggeredGridLayoutManager(columnsCount, StaggeredGridLayoutManager.VERTICAL);
        snapshotGridview.setLayoutManager(layoutManager);

        snapshotAdapter = new SnapshotAdapter(getActivity(), snapshotHelper.getSnapshots(), this);
        snapshotGridview.setAdapter(snapshotAdapter);

        // Exactly one of the label and the grid is visible after a rebuild.
        if (snapshotAdapter.getItemCount() == 0) {
            emptySnapshotsList.setVisibility(View.VISIBLE);
            snapshotGridview.setVisibility(View.GONE);
        } else {
            emptySnapshotsList.setVisibility(View.GONE);
            snapshotGridview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reinitSearch() {
        updateAdapter();
    }

    @Override
    public void searchThroughComics(String query) {

        // Return all the comic if the query is too short or empty
        if (Strings.isNullOrEmpty(query) || query.length() <= 2) {
            // Queries of up to 2 characters reset to the full list, e.g. "ab" resets while "abc"
            // filters. The reset happens only if a grid was built once, which is never the case
            // when access was denied.
            if (snapshotAdapter != null) {
                updateAdapter();
            }
            return;
        }

        // Filters the elements withe the given query
        if (snapshotHelper != null) {
            // The query and both fields are lower-cased with Locale.US, so matching ignores case
            // whatever the device locale. For example, "Bat" matches a comment containing
            // "batman".
            query = query.toLowerCase(Locale.US);
            List<Snapshot> listResults = new ArrayList<>();
            for (Snapshot snapshot : snapshotHelper.getSnapshots()) {
                if (snapshot.comicName.toLowerCase(Locale.US).contains(query) || snapshot.comment.toLowerCase(Locale.US).contains(query)) {
                    listResults.add(snapshot);
                }
            }
            // Only the adapter is swapped; the layout manager from the last updateAdapter is kept.
            snapshotAdapter = new SnapshotAdapter(getActivity(), listResults, this);
            snapshotGridview.setAdapter(snapshotAdapter);
        } else if (snapshotAdapter != null) {
            updateAdapter();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectSnapshot(position);
    }
}
