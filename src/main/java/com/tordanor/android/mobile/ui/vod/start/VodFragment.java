/*
 * Builds the list and its VodAdapter, then asks for the VOD categories. Nothing is listed until
 * they arrive: categoriesLoaded picks the saved or first category, fills the toolbar filter
 * through onShow, and starts loadList. Later picks from the main or sub-category filter, a search
 * and closing the search each change currentCategory or searchText and call loadList again, which
 * resets the adapter's source. The adapter reports back through onPageLoaded, which switches the
 * progress and empty views, and through showPlayScreen, which opens the player on either the
 * search text or the category id. isDestroyed keeps the categories response from touching a view
 * that is gone.
 */
package com.tordanor.android.mobile.ui.vod.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;
import com.tordanor.android.mobile.ui.main.viewsmanager.MainScreenViewsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The VOD tab: the movies of the category chosen in the toolbar's filter, or of the text searched
 * for, page after page as the list scrolls. A tap opens the VOD player on that movie (or trailer).
 */
public class VodFragment extends BaseFragment implements FilterItemClickListener, VodAdapter.PlayControlListener,
        VodAdapter.PageListener, MainScreenViewsManager.SearchActionListener {

    private VodAdapter adapter;
    private View progressBar;
    private View emptyView;
    /**
     * Built once, in categoriesLoaded, and handed to the main filter each time onShow runs.
     */
    private final List<FilterItem> categoryItems = new ArrayList<>();
    /**
     * Either a top-level category or one of its sub-categories; mainCategory works out which
     * top-level one it belongs to.
     */
    @Nullable
    private Category currentCategory;
    /**
     * A non-empty value makes the adapter search instead of listing the category. Picking any
     * category clears it.
     */
    @Nullable
    private String searchText;
    /**
     * Reset in onCreateView, because the fragment can build its view again after onDestroyView.
     */
    private boolean isDestroyed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mob_vod_fragment, container, false);
        progressBar = view.findViewById(R.id.mob_vod_progress);
        emptyView = view.findViewById(R.id.mob_vod_empty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mob_vod_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment itself is the adapter's GlobView, so page load errors and announcement
        // requests come back here.
        adapter = new VodAdapter((AppTordanor) getActivity().getApplication(), this);
        adapter.setPlayControlListener(this);
        adapter.setPageListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
        // Must be false before the categories request is sent, or its response would be dropped.
        isDestroyed = false;
        RequestEngine.getInstance((AppTordanor) getActivity().getApplication()).getVodCategories(new ViewCallback<List<Category>>() {
            @Override
            protected GlobView view() {
                // After the view is destroyed, the callback is given no view to report to.
                return isDestroyed ? null : VodFragment.this;
            }

            @Override
            public void success(List<Category> categories, Response response) {
                if (!isDestroyed) {
                    // A null category list is handled as an empty one: no items, no current
                    // category, and the list loads with category id 0.
                    categoriesLoaded(categories != null ? categories : new ArrayList<Category>());
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroyed = true;
        // Cancels any page request in flight, so onPageLoaded cannot reach views that have been
        // destroyed.
        adapter.stopLoading();
    }

    @Override
    protected void onShow() {
        // filterContainer may be null; then nothing is set up here, and the category picks skip
        // their filter updates as well.
        if (filterContainer != null) {
            filterContainer.setFilterItemClickListener(this);
            // No sort filter is given; that is why onClickItemFromSortFilter is empty.
            filterContainer.setFiltersLists(categoryItems, null);
            filterContainer.setFiltersNames(getString(R.string.mob_filter_category), null);
            // When a sub-category is current, the main filter shows its parent's name.
            filterContainer.setMainFilterValue(mainCategory() != null ? mainCategory().getName() : "");
            showSubCategories();
            filterContainer.prepareSearchControl(this, true, searchText);
        }
    }

    /**
     * The category of the main filter: the listed one, or the one whose sub-category is listed.
     */
    @Nullable
    private Category mainCategory() {
        // For a sub-category with a parent P this gives P; for a top-level category, or for null,
        // it gives currentCategory itself.
        return currentCategory != null && currentCategory.getParentCategory() != null ? currentCategory.getParentCategory() : currentCategory;
    }

    /**
     * Offers the main filter's sub-categories in the additional filter, which a category without
     * any hides.
     */
    private void showSubCategories() {
        List<FilterItem> subCategoryItems = new ArrayList<>();
        if (mainCategory() != null && mainCategory().getSubCategories() != null) {
            for (Category subCategory : mainCategory().getSubCategories()) {
                subCategoryItems.add(new CategoryItem(subCategory));
            }
        }
        filterContainer.setAdditionalFilterList(subCategoryItems);
        // The additional filter is shown only when the main category has sub-categories.
        filterContainer.switchAdditionalFilter(!subCategoryItems.isEmpty());
        if (!subCategoryItems.isEmpty()) {
            filterContainer.setAdditionalFilterName(getString(R.string.mob_filter_subcategory));
            // Stays empty while the main category itself is listed, and shows the sub-category's
            // name once one is picked.
            filterContainer.setAdditionalFilterValue(currentCategory != mainCategory() ? currentCategory.getName() : "");
        }
    }

    /**
     * Shows the saved category, or the first one when none is saved (or it is gone).
     */
    private void categoriesLoaded(List<Category> categories) {
        categoryItems.clear();
        for (Category category : categories) {
            categoryItems.add(new CategoryItem(category));
        }
        // Looks up the category id saved earlier among the loaded categories; the result is null
        // when no id is saved or that id is no longer in the list.
        currentCategory = (Category) UtilsCore.findElementById(categories, UtilsCore.getCurrentVodCategory(getContext()));
        if (currentCategory == null && !categories.isEmpty()) {
            currentCategory = categories.get(0);
        }
        // The filter is filled first, so it already shows the chosen category when the list starts
        // loading.
        onShow();
        loadList();
    }

    private void loadList() {
        // The progress stays visible until onPageLoaded; a failed load never calls it.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // Id 0 is used when there is no category, which happens when the list of categories came
        // back empty.
        adapter.setSource(currentCategory != null ? currentCategory.getId() : 0, searchText);
    }

    @Override
    public void onPageLoaded(int page) {
        progressBar.setVisibility(View.GONE);
        // The empty view appears only once a page has arrived and nothing at all is loaded.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPlayScreen(boolean isPlayTrailer, int vodPositionInCategory, int vodItemCount) {
        if (screenLauncher == null) {
            return;
        }
        // The player gets the same source the list shows: the search text while one is set,
        // otherwise the category id.
        if (!TextUtils.isEmpty(searchText)) {
            screenLauncher.showVodPlayScreen(isPlayTrailer, vodPositionInCategory, vodItemCount, searchText);
        } else {
            screenLauncher.showVodPlayScreen(isPlayTrailer, vodPositionInCategory, vodItemCount, currentCategory != null ? currentCategory.getId() : 0);
        }
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem item) {
        // Both filters hold only CategoryItem objects, which makes this cast hold.
        currentCategory = ((CategoryItem) item).category;
        // Picking a category ends any search.
        searchText = null;
        if (filterContainer != null) {
            filterContainer.setMainFilterValue(currentCategory.getName());
            showSubCategories();
        }
        loadList();
    }

    @Override
    public void onClickItemFromSortFilter(FilterItem item) {
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem item) {
        currentCategory = ((CategoryItem) item).category;
        // Any search ends here too; the main filter keeps its value, because a sub-category
        // belongs to the category already shown there.
        searchText = null;
        if (filterContainer != null) {
            filterContainer.setAdditionalFilterValue(currentCategory.getName());
        }
        loadList();
    }

    @Override
    public boolean onGotoControlClickOrAction(String text) {
        // Returning false reports the goto action as not handled.
        return false;
    }

    @Override
    public void onSearch(String search) {
        searchText = search;
        loadList();
    }

    /**
     * Closing the search goes back to the category.
     */
    @Override
    public void onClose() {
        // Reloads only when a search was active; closing without one leaves the list as it is.
        if (searchText != null) {
            searchText = null;
            loadList();
        }
    }
}
