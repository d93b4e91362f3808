/*
 * Sets grid item offsets so that the gaps between columns and at the outer edges all come to one
 * space.
 */
package com.jalnotor.acr.android.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spaces around the items of a grid of the given column count.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int columns;

    public SpacesItemDecoration(int space, int columns) {
        this.space = space;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % columns;
        // With space 12 and 3 columns, column 0 gets left 12 and right 4, column 1 gets 8 and 8,
        // and column 2 gets 4 and 12, so neighbouring columns add up to 12.
        outRect.left = space - column * space / columns;
        outRect.right = (column + 1) * space / columns;
        outRect.bottom = space;
        // Only the first row gets a top space; each later row takes its gap from the bottom space
        // of the row above.
        if (parent.getChildAdapterPosition(view) < columns) {
            outRect.top = space;
        }
    }
}
