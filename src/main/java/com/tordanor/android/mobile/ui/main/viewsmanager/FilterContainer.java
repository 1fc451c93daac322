/*
 * Lets the shown page fill the toolbar's filters: it registers one click listener, gives the main,
 * sort and additional lists with their names and shown values, and turns the go-to and search
 * controls on or off.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.FilterItem;

import java.util.List;

/**
 * The filter block of the main screen's toolbar as the shown page sees it.
 */
public interface FilterContainer {
    void setFilterItemClickListener(FilterItemClickListener listener);

    /**
     * Either list may be null; the TV tab passes null for sort.
     */
    void setFiltersLists(@Nullable List<? extends FilterItem> mainList, @Nullable List<? extends FilterItem> sortList);

    void setAdditionalFilterList(@Nullable List<? extends FilterItem> additionalList);

    void setFiltersNames(@Nullable String mainName, @Nullable String sortName);

    void setMainFilterValue(CharSequence value);

    void setAdditionalFilterName(@Nullable String name);

    void setAdditionalFilterValue(CharSequence value);

    void setSortFilterValue(CharSequence value);

    void switchAdditionalFilter(boolean show);

    void prepareGotoControl(@Nullable String hintText, boolean show);

    void prepareSearchControl(@Nullable MainScreenViewsManager.SearchActionListener searchListener, boolean show, String searchQuery);
}
