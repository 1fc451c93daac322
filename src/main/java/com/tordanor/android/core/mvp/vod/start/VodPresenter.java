package com.tordanor.android.core.mvp.vod.start;

public interface VodPresenter {
    void loadCategories();

    /**
     * Starts the list of a category (0 for all movies) at this page.
     */
    void loadMediaItems(long categoryId, int page);

    /**
     * Starts the list of the movies found for this text at this page.
     */
    void loadMediaItems(String searchingText, int page);
}
