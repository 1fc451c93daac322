package com.tordanor.android.core.mvp.epg;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the programmes of a channel list page by page into a ChannelsAdapter. Each position the
 * DataLoader reports asks for the page it falls on; a page is asked for once per start, and no
 * page past the last channel is asked for.
 */
public abstract class ChannelPages implements DataLoader.OnLoadListener {
    private final DataLoader dataLoader;
    private final ChannelsAdapter adapter;
    private final int pageSize;
    private AppTordanor appTordanor;
    private List<TVChannel> channels = new ArrayList<>();
    private final Set<Integer> requestedPages = new HashSet<>();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private long periodStart;
    private long periodEnd;

    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            GlobView view = view();
            if (view != null) {
                view.getAnnouncement();
            }
        }
    };

    public ChannelPages(AppTordanor appTordanor, DataLoader dataLoader, ChannelsAdapter adapter, int pageSize) {
        this.appTordanor = appTordanor;
        this.dataLoader = dataLoader;
        this.adapter = adapter;
        this.pageSize = pageSize;
    }

    /**
     * The presenter's view, or null after onDestroy.
     */
    @Nullable
    protected abstract GlobView view();

    /**
     * The period programmes are loaded for: from the start of yesterday to the end of tomorrow.
     */
    public static long[] getPeriod(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateFormatUtils.getDatePartAsDate(now));
        calendar.add(Calendar.DATE, -1);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 3);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    /**
     * Puts the channels in channel order (first-placed channels, then by number, then last-placed
     * ones) and takes the period around now for their programmes.
     *
     * @return that period's start and end
     */
    public long[] setChannels(List<TVChannel> channels) {
        Collections.sort(channels);
        this.channels = channels;
        long[] period = getPeriod(DateFormatUtils.getCurrentTimeMillis());
        periodStart = period[0];
        periodEnd = period[1];
        return period;
    }

    public void start(AppTordanor appTordanor, int page) {
        this.appTordanor = appTordanor;
        stop();
        requestedPages.clear();
        dataLoader.addOnLoadListener(this);
        loadPage(page);
    }

    public void stop() {
        subscriptions.clear();
        dataLoader.removeOnLoadListener(this);
    }

    @Override
    public void OnLoadEvent(int position) {
        loadPage(adapter.positionToPage(position));
    }

    private void loadPage(int page) {
        final int first = page * pageSize;
        if (page < 0 || first >= channels.size() || !requestedPages.add(page)) {
            return;
        }
        final Set<TVChannel> pageChannels = new HashSet<>(channels.subList(first, Math.min(first + pageSize, channels.size())));
        final RequestEngine engine = RequestEngine.getInstance(appTordanor);
        final long from = periodStart;
        final long to = periodEnd;
        subscriptions.add(Observable.fromCallable(new Callable<Map<Integer, TVChannel>>() {
            @Override
            public Map<Integer, TVChannel> call() {
                return engine.getChannelsMapWithProgrammes(pageChannels, from, to, onResponseListener);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<Integer, TVChannel>>() {
                    @Override
                    public void call(Map<Integer, TVChannel> channelsMap) {
                        // null: the page failed; it is not asked for again until the next start
                        if (channelsMap != null) {
                            adapter.addMediaData(channelsMap);
                        }
                        dataLoader.loadFinish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        GlobView view = view();
                        if (view != null) {
                            view.onError(throwable);
                        }
                    }
                }));
    }
}
