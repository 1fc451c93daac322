package com.tordanor.android.stb16.ui.common.pagination.grids;

/**
 * An adapter of a paged grid: which page is in view and how many pages there are. Read by the
 * page indicator (PagesViewGroup) from the RecyclerView's adapter.
 */
public interface PaginationAdapter {
    /**
     * Zero-based.
     */
    int getCurrPage();

    int getPageCount();
}
