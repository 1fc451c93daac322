/*
 * Requests for the popular movies, of one category or all.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

public interface VodPagePresenter {
    void loadPopularVod(long categoryId);

    void loadPopularVod();
}
