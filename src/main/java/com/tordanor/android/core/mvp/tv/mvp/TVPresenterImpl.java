/*
 * Each load asks RequestEngine and hands the answer to the bound view through a Callback's loaded
 * method, turning a null list or map into an empty one. Every non-empty channel list also goes to
 * a ChannelPages helper. startPagination starts that helper's programme paging and onDestroy stops
 * it. The helper reports to whatever view this presenter holds at the time, so a view rebound
 * through onBind is the one it uses.
 */
package com.tordanor.android.core.mvp.tv.mvp;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewPresenter;
import com.tordanor.android.core.mvp.epg.ChannelPages;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live TV: the categories, the channels of a category (for playing or for the channel grid), the
 * programmes of one channel, and the programmes of the channel list page by page.
 */
public class TVPresenterImpl extends ViewPresenter<TVView> implements TVPresenter {
    /**
     * Owned by this presenter; it receives the channels before the view does.
     */
    private final ChannelPages channelPages;

    public TVPresenterImpl(AppTordanor appTordanor, TVView view, DataLoader dataLoader, ChannelsAdapter adapter, int pageSize) {
        super(appTordanor, view);
        // view() reads the presenter's view field on each call rather than capturing the
        // constructor argument, so a later onBind reaches the helper too.
        channelPages = new ChannelPages(appTordanor, dataLoader, adapter, pageSize) {
            @Override
            protected GlobView view() {
                return TVPresenterImpl.this.view;
            }
        };
    }

    @Override
    public void onBind(TVView view) {
        this.view = view;
    }

    @Override
    public void loadCategories() {
        RequestEngine.getInstance(appTordanor).getTVCategories(new Callback<List<Category>>() {
            @Override
            protected void loaded(List<Category> categories) {
                view.categoriesLoaded(categories != null ? categories : new ArrayList<Category>());
            }
        });
    }

    @Override
    public void loadMediaItems(long categoryId) {
        loadChannels(categoryId, false);
    }

    @Override
    public void loadMediaItemsForGird(long categoryId) {
        loadChannels(categoryId, true);
    }

    private void loadChannels(long categoryId, final boolean forGrid) {
        // -1 is what UtilsCore saves and reads for "no category chosen": all channels then
        RequestEngine.getInstance(appTordanor).getTVChannelList(Math.max(categoryId, 0), MediaStatisticsType.TV, new Callback<List<TVChannel>>() {
            @Override
            protected void loaded(List<TVChannel> channels) {
                // On an empty answer ChannelPages keeps the channels of the previous load and
                // neither list callback fires.
                if (channels == null || channels.isEmpty()) {
                    view.onEmptyResponse();
                    return;
                }
                // Both the grid and the playing list feed the same ChannelPages, so the last
                // non-empty load of either decides what startPagination pages over.
                channelPages.setChannels(channels);
                if (forGrid) {
                    view.mediaObjectsForGridLoaded(channels);
                } else {
                    view.mediaObjectsLoaded(channels);
                }
            }
        });
    }

    @Override
    public void loadEpgForChannel(TVChannel channel) {
        // The window is computed from the current time. Its first element is sent as the start and
        // its second as the end of the EPG request.
        long[] period = ChannelPages.getPeriod(DateFormatUtils.getCurrentTimeMillis());
        RequestEngine.getInstance(appTordanor).getEpg(Collections.singletonList(channel), period[0], period[1],
                new Callback<Map<String, List<Programme>>>() {
                    @Override
                    protected void loaded(Map<String, List<Programme>> epg) {
                        // The map comes keyed by the channel's EPG id, as the Api returns it.
                        view.epgForChannelLoaded(epg != null ? epg : new HashMap<String, List<Programme>>());
                    }
                });
    }

    @Override
    public void startPagination(AppTordanor appTordanor, int page) {
        channelPages.start(appTordanor, page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ChannelPages belongs to this presenter, so its paging is stopped here alongside the base
        // teardown.
        channelPages.stop();
    }
}
