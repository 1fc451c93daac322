/*
 * Shows a replaceable list of FilterItems as text rows and reports a tapped row's item to one
 * optional listener. setItemList copies the given items and redraws every row. Each holder's click
 * listener looks the item up by its current adapter position, so a tap reports the item now at
 * that row, not the one the holder was first bound to.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the filter drop-down card: one name per FilterItem.
 */
public class MainDropDownListAdapter extends RecyclerView.Adapter<MainDropDownListAdapter.ViewHolder> {

    private final List<FilterItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItemList(List<FilterItem> itemList) {
        // Copying into the owned list means later changes to the caller's list do not show until
        // the next setItemList.
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_drop_down_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getItemName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a TextView, or this cast throws ClassCastException.
            name = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row that is being removed, or has not been laid out since a data change,
                    // reports NO_POSITION. Such a tap is dropped instead of reading index -1.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(items.get(position));
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FilterItem item);
    }
}
