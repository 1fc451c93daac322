/*
 * Gives each grid row a column span by asking the expandable adapter for the row's view type, so
 * group headers and children can span different numbers of columns.
 */
package com.tordanor.android.mobile.ui.common.expadapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Group headers take groupSpan columns of the grid, children childSpan.
 */
public class ExpandableListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final ExpandableAdapter adapter;
    private final int groupSpan;
    private final int childSpan;

    public ExpandableListSpanSizeLookup(ExpandableAdapter adapter, int groupSpan, int childSpan) {
        this.adapter = adapter;
        this.groupSpan = groupSpan;
        this.childSpan = childSpan;
    }

    @Override
    public int getSpanSize(int position) {
        // Any view type other than GROUP, a child's included, gets childSpan.
        return adapter.getItemViewType(position) == ExpandableListPosition.GROUP ? groupSpan : childSpan;
    }
}
