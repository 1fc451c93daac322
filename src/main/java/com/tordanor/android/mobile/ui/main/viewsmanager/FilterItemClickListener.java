package com.tordanor.android.mobile.ui.main.viewsmanager;

import com.tordanor.android.core.data.FilterItem;

/**
 * Choices made in the main screen's filter drop-downs and go-to field.
 */
public interface FilterItemClickListener {
    void onClickItemFromMainFilter(FilterItem item);

    void onClickItemFromSortFilter(FilterItem item);

    void onClickItemFromAdditionalFilter(FilterItem item);

    /**
     * @return false when nothing matches the typed text
     */
    boolean onGotoControlClickOrAction(String text);
}
