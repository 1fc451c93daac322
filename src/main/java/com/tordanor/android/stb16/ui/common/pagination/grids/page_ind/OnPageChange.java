package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

/**
 * Told each time the page indicator redraws.
 */
public interface OnPageChange {
    /**
     * @param currentPage one-based number of the page in view
     */
    void onPageChange(int currentPage, int pageCount);
}
