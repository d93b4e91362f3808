/*
 * Supplies the rows of a navigation drawer list from a list of label strings. Each row is inflated
 * from the drawer item layout, shows its label as text and has an icon on its left chosen by the
 * row's position, so the icons depend on the order of the labels.
 */
package com.jalnotor.acr.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.acr.android.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    List<String> listDrawerItems;
    LayoutInflater inflater;

    public DrawerAdapter(Context ctx, List<String> listDrawerItems) {
        inflater = LayoutInflater.from(ctx);
        // The list is kept by reference, not copied, so count and items always reflect its current
        // contents.
        this.listDrawerItems = listDrawerItems;
    }

    @Override
    public int getCount() {
        return listDrawerItems.size();
    }

    @Override
    public String getItem(int index) {
        return listDrawerItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an item's ID changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call; the view passed in for reuse is replaced rather
        // than filled.
        v = inflater.inflate(R.layout.listview_drawer, null);

        ((TextView) v.findViewById(R.id.sliderItemLabel)).setText(getItem(position));

        // The icon goes in the left slot, and zero for top, right and bottom leaves those slots
        // empty.
        int drawableId = getDrawableFromPosition(position);
        ((TextView) v.findViewById(R.id.sliderItemLabel)).setCompoundDrawablesWithIntrinsicBounds(
                drawableId,
                0,
                0,
                0);

        return v;
    }

    public int getDrawableFromPosition(int pos) {
        // Positions 0 to 4 have their own icons; any later position gets the account icon.
        switch (pos) {
            case 0:
                return R.drawable.ic_drawer_bat;
            case 1:
                return R.drawable.ic_drawer_collections;
            case 2:
                return R.drawable.ic_drawer_favorites;
            case 3:
                return R.drawable.ic_action_account_circle;
            case 4:
                return R.drawable.ic_camera;
            default:
                return R.drawable.ic_account;
        }
    }
}
