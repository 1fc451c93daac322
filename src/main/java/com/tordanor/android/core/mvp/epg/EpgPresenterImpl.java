/*
 * Requests the channels of a category, has ChannelPages sort them and fix the loading period, and
 * hands both to the view. startPagination then has ChannelPages load their programmes page by
 * page. loadMediaItems must have delivered channels first, since ChannelPages asks for no page
 * beyond an empty channel list.
 */
package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewPresenter;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.List;

/**
 * The programme guide: the channels of a category, then their programmes of the period page by
 * page as the list scrolls.
 */
public class EpgPresenterImpl extends ViewPresenter<EpgView> implements EpgPresenter {
    private final ChannelPages channelPages;

    public EpgPresenterImpl(AppTordanor appTordanor, EpgView view, DataLoader dataLoader, ChannelsAdapter adapter, int pageSize) {
        super(appTordanor, view);
        // ChannelPages reads the view through this presenter's field, so its errors and
        // announcements stop reaching the view once onDestroy has nulled it.
        channelPages = new ChannelPages(appTordanor, dataLoader, adapter, pageSize) {
            @Override
            protected GlobView view() {
                return EpgPresenterImpl.this.view;
            }
        };
    }

    @Override
    public void loadMediaItems(long categoryId) {
        RequestEngine.getInstance(appTordanor).getTVChannelList(categoryId, MediaStatisticsType.TV, new Callback<List<TVChannel>>() {
            @Override
            protected void loaded(List<TVChannel> channels) {
                if (channels == null || channels.isEmpty()) {
                    view.onEmptyResponse();
                    return;
                }
                // setChannels sorts this list in place, so the view gets the channels in the same
                // order the pages are cut from.
                long[] period = channelPages.setChannels(channels);
                view.mediaObjectsLoaded(channels, period[0], period[1]);
            }
        });
    }

    @Override
    public void startPagination(int page) {
        channelPages.start(appTordanor, page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        channelPages.stop();
    }
}
