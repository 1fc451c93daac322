package com.tordanor.android.stb.ui.common.grids.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordanor.android.core.data.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of categories that starts with an "All" category (id 0). It tracks the highlighted
 * position (moved by the D-pad) and the chosen category.
 */
public abstract class AbsCategoriesAdapter<VH extends AbsCategoriesAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final long CATEGORY_ALL_ID = 0;

    protected List<Category> categories = new ArrayList<>();
    protected String categoryAllName;
    private int selectedIndex = RecyclerView.NO_POSITION;
    @Nullable
    private Category chosenCategory;

    public AbsCategoriesAdapter(Context context) {
        setDefaultCategoryName(context);
        resetCategories();
    }

    /**
     * Sets categoryAllName, the name of the "All" category.
     */
    protected abstract void setDefaultCategoryName(Context context);

    /**
     * Leaves only the "All" category.
     */
    public void resetCategories() {
        categories.clear();
        Category categoryAll = new Category();
        categoryAll.setId(CATEGORY_ALL_ID);
        categoryAll.setName(categoryAllName);
        categories.add(categoryAll);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves the highlight; -1 removes it. Returns false, changing nothing, for a position outside
     * the strip.
     */
    public boolean changeSelected(int position) {
        if (position < RecyclerView.NO_POSITION || position >= categories.size()) {
            return false;
        }
        selectedIndex = position;
        notifyDataSetChanged();
        return true;
    }

    @Nullable
    public Category getCategory(int position) {
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    /**
     * The category or sub-category with the id, or null.
     */
    @Nullable
    public Category getCategoryById(long id) {
        return findCategory(categories, id);
    }

    @Nullable
    private static Category findCategory(@Nullable List<Category> categoryList, long id) {
        if (categoryList != null) {
            for (Category category : categoryList) {
                Category found = category.getId() == id ? category : findCategory(category.getSubCategories(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setChooseCategory(Category category) {
        chosenCategory = category;
    }

    /**
     * Highlights the chosen category (or the parent of a chosen sub-category).
     */
    public void refreshSelectedCategory() {
        Category topCategory = chosenCategory;
        while (topCategory != null && topCategory.getParentCategory() != null) {
            topCategory = topCategory.getParentCategory();
        }
        changeSelected(topCategory != null ? categories.indexOf(topCategory) : RecyclerView.NO_POSITION);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
