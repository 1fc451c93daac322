/*
 * loadMediaItems stores the category or search, saves it through UtilsCore, and calls
 * startPagination. That call cancels pending requests, resets the page bookkeeping, re-registers
 * this presenter with the DataLoader and loads the first page. Afterwards each OnLoadEvent
 * position becomes a page number. loadPage runs the blocking RequestEngine call on the io
 * scheduler and handles the answer on the main thread, where it updates lastPage, fills the
 * DataKeeper and calls loadFinish. requestedPages and lastPage belong to the current list only.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import retrofit2.Response;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The VOD start screen: the categories, and the movies of a category or of a search page by page.
 * Each position the DataLoader needs asks for the page that holds it, once per list; a page
 * shorter than a full page is the last one. The chosen category or search is kept for the screens
 * that play the list.
 */
public class VodPresenterImpl implements VodPresenter, DataLoader.OnLoadListener {
    private final AppTordanor appTordanor;
    private final VodView view;
    private final Context context;
    private final DataLoader dataLoader;
    private final DataKeeper<Content<Vod>> dataKeeper;
    private final int pageSize;

    @Nullable
    private String searchingText;
    /**
     * Set to 0 while a search is the current list.
     */
    private long categoryId;
    /**
     * A page enters this set as soon as it is requested. Set.add returning false stops a second
     * request for that page within the same list.
     */
    private final Set<Integer> requestedPages = new HashSet<>();
    /**
     * The highest page still worth asking for. It stays Integer.MAX_VALUE until a short page marks
     * the end.
     */
    private int lastPage;
    /**
     * Holds the page requests in flight so startPagination can unsubscribe them all at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Passed with each page request; when RequestEngine reports an announcement, the view is asked
     * to fetch it.
     */
    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            view.getAnnouncement();
        }
    };

    public VodPresenterImpl(AppTordanor appTordanor, VodView view, Context context, DataLoader dataLoader,
                            DataKeeper<Content<Vod>> dataKeeper, int pageSize) {
        this.appTordanor = appTordanor;
        this.view = view;
        this.context = context;
        this.dataLoader = dataLoader;
        this.dataKeeper = dataKeeper;
        this.pageSize = pageSize;
    }

    @Override
    public void loadCategories() {
        RequestEngine.getInstance(appTordanor).getVodCategories(new ViewCallback<List<Category>>() {
            @Override
            protected GlobView view() {
                return view;
            }

            @Override
            public void success(List<Category> categories, Response response) {
                if (categories == null || categories.isEmpty()) {
                    view.onEmptyCategories();
                } else {
                    view.categoriesLoaded(categories);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                if (throwable != null) {
                    view.onCategoriesError(throwable);
                } else {
                    view.onCategoriesUnsuccessful(response);
                }
            }
        });
    }

    @Override
    public void loadMediaItems(long categoryId, int page) {
        this.categoryId = categoryId;
        searchingText = null;
        // The saved pair mirrors the fields: a category list saves no search, and a search saves
        // category 0.
        UtilsCore.saveCurrentVodCategory(context, categoryId);
        UtilsCore.saveCurrentVodSearch(context, null);
        startPagination(page);
    }

    @Override
    public void loadMediaItems(String searchingText, int page) {
        this.searchingText = searchingText;
        categoryId = 0;
        UtilsCore.saveCurrentVodCategory(context, 0);
        UtilsCore.saveCurrentVodSearch(context, searchingText);
        view.onSearchChanged(searchingText);
        startPagination(page);
    }

    private void startPagination(int page) {
        // Cancelling the old requests and detaching the listener before the reset keeps the
        // previous list's answers and load events from touching the new list's bookkeeping.
        subscriptions.clear();
        dataLoader.removeOnLoadListener(this);
        requestedPages.clear();
        lastPage = Integer.MAX_VALUE;
        view.startedPagination(page);
        // The listener is attached again only after the reset, so the first load event already
        // sees empty bookkeeping.
        dataLoader.addOnLoadListener(this);
        loadPage(page);
    }

    @Override
    public void OnLoadEvent(int position) {
        // Integer division gives the page holding the position. For example, position 45 with
        // pageSize 20 falls on page 2, which holds positions 40 to 59.
        loadPage(position / pageSize);
    }

    private void loadPage(final int page) {
        // Rejects negative pages, pages past the known end, and pages already requested. A page is
        // recorded here before any answer comes back.
        if (page < 0 || page > lastPage || !requestedPages.add(page)) {
            return;
        }
        final RequestEngine engine = RequestEngine.getInstance(appTordanor);
        // Local copies fix the search and category for this request, so a later loadMediaItems
        // does not change what the background call asks for.
        final String text = searchingText;
        final long category = categoryId;
        Subscription subscription = Observable.fromCallable(new Callable<Content<Vod>>() {
            @Override
            public Content<Vod> call() throws Exception {
                // A non-null search text selects the search request; otherwise the category's
                // movies are paged.
                return text != null ? engine.getVod(text, page, pageSize, onResponseListener)
                        : engine.getVod(category, page, pageSize, onResponseListener);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Content<Vod>>() {
                    @Override
                    public void call(Content<Vod> content) {
                        // A null content, or content without a list, counts as zero movies.
                        int count = content != null && content.getContent() != null ? content.getContent().size() : 0;
                        if (count < pageSize) {
                            // A short page ends the list. With pageSize 20, 7 movies on page 3
                            // make page 3 the last, while 0 movies on page 3 make page 2 the last.
                            lastPage = count == 0 ? page - 1 : page;
                        }
                        if (count == 0) {
                            view.onEmptyResponse(text != null);
                        } else {
                            dataKeeper.addMediaData(content);
                            view.onMediaObjectsLoaded();
                        }
                        // Runs after both the empty and the filled outcome.
                        dataLoader.loadFinish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.onError(throwable);
                    }
                });
        // Stored so the next startPagination can cancel it.
        subscriptions.add(subscription);
    }
}
