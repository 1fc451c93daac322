/*
 * What the popular movies screen is told: the movies, an empty answer, or a failure, split into a
 * thrown error and an unsuccessful response.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;

import java.util.List;

import retrofit2.Response;

public interface VodPageView extends GlobView {
    void popularVodsLoaded(List<Vod> vods);

    void popularCategoryLoaded(List<Category> categories);

    void onEmptyVods();

    void onVodsError(Throwable throwable);

    void onVodsUnsuccessful(Response response);
}
