package com.tordanor.android.core.mvp.epg;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.List;

import retrofit2.Response;

/**
 * The programme guide: the channels of a category, then their programmes of the period page by
 * page as the list scrolls.
 */
public class EpgPresenterImpl implements EpgPresenter {
    private final AppTordanor appTordanor;
    @Nullable
    private EpgView view;
    private final ChannelPages channelPages;

    public EpgPresenterImpl(AppTordanor appTordanor, EpgView view, DataLoader dataLoader, ChannelsAdapter adapter, int pageSize) {
        this.appTordanor = appTordanor;
        this.view = view;
        channelPages = new ChannelPages(appTordanor, dataLoader, adapter, pageSize) {
            @Override
            protected GlobView view() {
                return EpgPresenterImpl.this.view;
            }
        };
    }

    @Override
    public void loadMediaItems(long categoryId) {
        RequestEngine.getInstance(appTordanor).getTVChannelList(categoryId, MediaStatisticsType.TV, new ViewCallback<List<TVChannel>>() {
            @Override
            protected GlobView view() {
                return view;
            }

            @Override
            public void success(List<TVChannel> channels, Response response) {
                if (view == null) {
                    return;
                }
                if (channels == null || channels.isEmpty()) {
                    view.onEmptyResponse();
                    return;
                }
                long[] period = ChannelPages.getPeriod(DateFormatUtils.getCurrentTimeMillis());
                channelPages.setChannels(ChannelPages.sortChannels(channels), period[0], period[1]);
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
        view = null;
        channelPages.stop();
    }
}
