/*
 * Feeds the horizontal category strip: each item is one TextView with a category name, marked
 * selected when its position equals the base adapter's selected index. setCategoriesList replaces
 * the contents through resetCategories, then sorts by Category's natural order.
 */
package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;

import java.util.Collections;
import java.util.List;

public class VodCategoriesAdapter extends AbsCategoriesAdapter<VodCategoriesAdapter.VodCategoriesViewHolder> {

    public VodCategoriesAdapter(Context context) {
        super(context);
    }

    public void setCategoriesList(List<Category> categories) {
        // Sorting covers whatever resetCategories leaves in the list plus the new entries; a null
        // list makes addAll throw.
        resetCategories();
        this.categories.addAll(categories);
        Collections.sort(this.categories);
        notifyDataSetChanged();
    }

    @Override
    protected void setDefaultCategoryName(Context context) {
        this.categoryAllName = context.getString(R.string.stb_vod_categories_all);
    }

    @Override
    public VodCategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stb_vod_category_item, parent, false);
        return new VodCategoriesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VodCategoriesViewHolder holder, int i) {

        Category category = categories.get(i);
        holder.categoryTextView.setText(category.getName());

        // Every bind sets the flag explicitly, true or false, so a recycled holder never keeps the
        // selected state of its previous category.
        boolean isSelected = i == getSelectedIndex();
        holder.categoryTextView.setSelected(isSelected);
    }

    class VodCategoriesViewHolder extends AbsCategoriesAdapter.ViewHolder {

        TextView categoryTextView;

        VodCategoriesViewHolder(View itemView) {
            super(itemView);
            categoryTextView = (TextView) itemView.findViewById(R.id.vod_category_item);
        }
    }
}
