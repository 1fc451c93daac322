package com.tordanor.android.core.mvp.vod.start;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;

import java.util.List;

import retrofit2.Response;

public interface VodView extends GlobView {
    void categoriesLoaded(List<Category> categories);

    void onEmptyCategories();

    void onCategoriesError(Throwable throwable);

    void onCategoriesUnsuccessful(Response response);

    /**
     * A new list starts at this page; its pages follow through the DataKeeper.
     */
    void startedPagination(int pageNumber);

    void onSearchChanged(String searchingText);

    void onMediaObjectsLoaded();

    /**
     * A page came back without movies.
     */
    void onEmptyResponse(boolean searchRequest);
}
