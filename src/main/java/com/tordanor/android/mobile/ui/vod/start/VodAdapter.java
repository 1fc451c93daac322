/*
 * Keeps the loaded movies in one list that only grows, a page at a time, until setSource empties
 * it for a new category or search. Paging is driven by a scroll listener that is registered while
 * the adapter is attached to a RecyclerView and calls loadNextPage near the end of the list. The
 * loading subscription is the guard that allows one request at a time. Each request runs on an IO
 * thread and hands its page back on the main thread, where it is appended and reported to the
 * PageListener. Item taps go out through PlayControlListener with the tapped position and the
 * loaded count.
 */
package com.tordanor.android.mobile.ui.vod.start;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The movies of a VOD category, or of a search, loaded VOD_ITEMS_ON_PAGE a page: the next page is
 * asked for when the list scrolls near its end. A tap plays the movie, the trailer button its
 * trailer.
 */
public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> {

    /**
     * Size of every request, and also the test for the end: a page that comes back with fewer
     * items than this is taken as the last one.
     */
    public static final int VOD_ITEMS_ON_PAGE = 15;
    /**
     * Prefetch margin: with 15 movies loaded, scrolling so that position 10 is the last one
     * visible (10 >= 15 - 5) asks for the next page.
     */
    private static final int ROWS_LEFT_TO_LOAD_NEXT_PAGE = 5;

    private final AppTordanor appTordanor;
    @Nullable
    private final GlobView globView;
    /**
     * Only setSource clears this list; loaded pages are appended to it in the order they arrive.
     */
    private final List<Vod> vods = new ArrayList<>();
    /**
     * The category of the list; loadNextPage uses it only while search is empty.
     */
    private long categoryId;
    @Nullable
    private String search;
    /**
     * Set when a short page arrives or a request fails; after that, loadNextPage does nothing
     * until setSource resets it.
     */
    private boolean lastPageLoaded;
    @Nullable
    private Subscription loading;
    @Nullable
    private PageListener pageListener;
    @Nullable
    private PlayControlListener playControlListener;
    @Nullable
    private Vod selectedVod;

    /**
     * Passed with every page request; when it is told of an announcement, it asks the GlobView, if
     * there is one, to fetch the announcements.
     */
    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            if (globView != null) {
                globView.getAnnouncement();
            }
        }
    };

    private final RecyclerView.OnScrollListener pagingScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager is checked. With an empty list the test is -1 >= -5,
            // which is true, so it fires anyway and relies on loadNextPage's guard. It also fires
            // on every scroll step, for the same reason.
            if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - ROWS_LEFT_TO_LOAD_NEXT_PAGE) {
                loadNextPage();
            }
        }
    };

    public VodAdapter(AppTordanor appTordanor, @Nullable GlobView globView) {
        this.appTordanor = appTordanor;
        this.globView = globView;
    }

    public void setPlayControlListener(@Nullable PlayControlListener playControlListener) {
        this.playControlListener = playControlListener;
    }

    public void setPageListener(@Nullable PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Empties the list and loads the first page of the category, or of the search when it is not
     * empty.
     */
    public void setSource(long categoryId, @Nullable String search) {
        // The old request is cancelled first, so its page cannot be appended to the new source's
        // list, and loading is cleared so the load below is not blocked.
        stopLoading();
        this.categoryId = categoryId;
        this.search = search;
        vods.clear();
        lastPageLoaded = false;
        notifyDataSetChanged();
        // The list is empty at this point, so getLoadedPagesCount gives 0 and the first request is
        // for page 0.
        loadNextPage();
    }

    private int getLoadedPagesCount() {
        // Rounds up: 0 items give 0, 15 give 1, 30 give 2, and 31 give 3, although a 31st item
        // means the last page has already come.
        return (vods.size() + VOD_ITEMS_ON_PAGE - 1) / VOD_ITEMS_ON_PAGE;
    }

    public boolean isLastPageLoaded() {
        return lastPageLoaded;
    }

    @Nullable
    public Vod getVod(int position) {
        // Gives null for a position outside the loaded list instead of throwing.
        return position >= 0 && position < vods.size() ? vods.get(position) : null;
    }

    public void setSelectedVod(@Nullable Vod vod) {
        selectedVod = vod;
        // Rebinds every row, because both the old and the new selected row must redraw their
        // highlight.
        notifyDataSetChanged();
    }

    /**
     * Asks for the page after the loaded ones, unless one is on its way or the last came.
     */
    public void loadNextPage() {
        if (loading != null || lastPageLoaded) {
            return;
        }
        // The next page index is worked out from how many items are loaded, so it stays correct
        // after a setSource.
        final int page = getLoadedPagesCount();
        final RequestEngine engine = RequestEngine.getInstance(appTordanor);
        // The source is copied into finals so the background call uses the values from the moment
        // of the request, even if setSource changes the fields meanwhile.
        final long pageCategoryId = categoryId;
        final String pageSearch = search;
        loading = Observable.fromCallable(new Callable<Content<Vod>>() {
            @Override
            public Content<Vod> call() throws Exception {
                // A null or empty search asks by category; any other search text asks by text.
                return TextUtils.isEmpty(pageSearch)
                        ? engine.getVod(pageCategoryId, page, VOD_ITEMS_ON_PAGE, onResponseListener)
                        : engine.getVod(pageSearch, page, VOD_ITEMS_ON_PAGE, onResponseListener);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Content<Vod>>() {
                    @Override
                    public void call(Content<Vod> content) {
                        // Cleared before anything else so the next loadNextPage can start,
                        // including one started by the PageListener.
                        loading = null;
                        // A null result, or null content, counts as an empty page, and so it ends
                        // the paging.
                        List<Vod> pageVods = content != null && content.getContent() != null ? content.getContent() : new ArrayList<Vod>();
                        // A full page of 15 leaves paging open; 7 items or 0 items mark the last
                        // page.
                        lastPageLoaded = pageVods.size() < VOD_ITEMS_ON_PAGE;
                        vods.addAll(pageVods);
                        notifyDataSetChanged();
                        if (pageListener != null) {
                            // Called only on success, with the index of the page just appended.
                            pageListener.onPageLoaded(page);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = null;
                        // A failure stops further scroll-driven loads; only another setSource
                        // tries again.
                        lastPageLoaded = true;
                        if (globView != null) {
                            globView.onError(throwable);
                        }
                    }
                });
    }

    public void stopLoading() {
        if (loading != null) {
            // After unsubscribing, neither callback runs for this request, so loading has to be
            // cleared here or paging would stay blocked.
            loading.unsubscribe();
            loading = null;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paging listens to each RecyclerView the adapter is attached to, and removes itself on
        // detach.
        recyclerView.addOnScrollListener(pagingScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(pagingScrollListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_vod_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Vod vod = vods.get(position);
        // selectedVod may be null; equals with null is false, so no row is highlighted.
        holder.card.setSelection(vod.equals(selectedVod));
        holder.name.setText(vod.getName());
        // The year is shown only when it is positive: year Y and length L give "Y  L" with two
        // spaces, and without a year just L. A null length shows as empty.
        holder.details.setText(vod.getYear() > 0 ? vod.getYear() + "  " + emptyIfNull(vod.getLength()) : emptyIfNull(vod.getLength()));
        holder.trailer.setVisibility(vod.isTrailersEnabled() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(vod.getSmallImageUrl())) {
            // Rows without an image URL get their drawable cleared, because a recycled holder
            // would otherwise still show the previous movie's image.
            Picasso.with(holder.image.getContext()).load(vod.getSmallImageUrl()).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    public int getItemCount() {
        return vods.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final SelectableCardView card;
        final ImageView image;
        final TextView name;
        final TextView details;
        final View trailer;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of mob_vod_list_item must be a SelectableCardView, or this cast throws.
            card = (SelectableCardView) itemView;
            image = (ImageView) itemView.findViewById(R.id.mob_vod_item_image);
            name = (TextView) itemView.findViewById(R.id.mob_vod_item_name);
            details = (TextView) itemView.findViewById(R.id.mob_vod_item_details);
            trailer = itemView.findViewById(R.id.mob_vod_item_trailer);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(false);
                }
            });
            // The trailer view has its own click listener, so its taps play the trailer rather
            // than reaching the card's listener.
            trailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(true);
                }
            });
        }

        private void play(boolean isTrailer) {
            // NO_POSITION is returned while the row is being removed or a data change is pending;
            // such taps are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && playControlListener != null) {
                // Sends the tapped index together with the number of movies loaded so far, not the
                // number the source holds.
                playControlListener.showPlayScreen(isTrailer, position, getItemCount());
            }
        }
    }

    /**
     * Receives the index of each page that has been appended.
     */
    public interface PageListener {
        void onPageLoaded(int page);
    }

    /**
     * Receives the tapped movie's index, whether its trailer was asked for, and the loaded item
     * count.
     */
    public interface PlayControlListener {
        void showPlayScreen(boolean isPlayTrailer, int vodPositionInCategory, int vodItemCount);
    }
}
