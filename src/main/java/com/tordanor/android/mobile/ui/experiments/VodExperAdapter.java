/*
 * Shows one text row per FilterItem, reusing the drop-down row layout; the row's root view is the
 * TextView that gets the item's name.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the experimental VOD tab, one name each; the tab starts it empty.
 */
public class VodExperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<FilterItem> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract; it
        // caches no views, since the row itself is the text.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_drop_down_list_item, parent, false)) {
        };
    }

    /**
     * This cast holds only while the row layout's root is a TextView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getItemName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
