/*
 * Holds its own copy of the sub-categories, which setSubCategoriesList replaces as a whole. Each
 * one is shown as a text row whose item id is the category id.
 */
package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a VOD category's sub-categories in its pop-up.
 */
public class VodSubCategoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * A list of its own, so later adds or removes in the caller's list do not reach the adapter
     * until the next set call.
     */
    private final List<Category> subCategories = new ArrayList<>();

    public VodSubCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setSubCategoriesList(List<Category> subCategories) {
        this.subCategories.clear();
        this.subCategories.addAll(subCategories);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subCategories.size();
    }

    @Override
    public Category getItem(int position) {
        return subCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return subCategories.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the item layout's root must be a TextView for both
        // casts to hold.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.stb_vod_subcategory_item, parent, false);
        }
        textView.setText(getItem(position).getName());
        return textView;
    }
}
