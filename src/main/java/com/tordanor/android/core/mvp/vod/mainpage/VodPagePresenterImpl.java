/*
 * Both loads share one ViewCallback. It sorts every answer into four view calls: a movie list, no
 * movies (for a null or empty list), a thrown error, or an unsuccessful response. The presenter
 * holds no state besides the view and app, so the loads can be called in any order and repeated.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;

import java.util.List;

import retrofit2.Response;

/**
 * The popular movies, of all categories or of one.
 */
public class VodPagePresenterImpl implements VodPagePresenter {
    private final VodPageView view;
    private final AppTordanor appTordanor;

    /**
     * A single instance serves both loads; it keeps nothing per request.
     */
    private final ViewCallback<List<Vod>> popularVodCallback = new ViewCallback<List<Vod>>() {
        @Override
        protected GlobView view() {
            return view;
        }

        @Override
        public void success(List<Vod> vods, Response response) {
            if (vods == null || vods.isEmpty()) {
                view.onEmptyVods();
            } else {
                view.popularVodsLoaded(vods);
            }
        }

        @Override
        public void failure(@Nullable Throwable throwable, @Nullable Response response) {
            // A non-null throwable wins. Otherwise the response, which may itself be null, goes to
            // onVodsUnsuccessful.
            if (throwable != null) {
                view.onVodsError(throwable);
            } else {
                view.onVodsUnsuccessful(response);
            }
        }
    };

    public VodPagePresenterImpl(VodPageView view, AppTordanor appTordanor) {
        this.view = view;
        this.appTordanor = appTordanor;
    }

    @Override
    public void loadPopularVod(long categoryId) {
        RequestEngine.getInstance(appTordanor).getPopularVod(categoryId, popularVodCallback);
    }

    @Override
    public void loadPopularVod() {
        RequestEngine.getInstance(appTordanor).getPopularVod(popularVodCallback);
    }
}
