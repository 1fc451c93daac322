package com.tordanor.android.core.mvp.catchup;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * The channels that have catch-ups, and the catch-ups of one channel grouped by day.
 */
public class CatchUpListPresenterImpl implements CatchUpListPresenter {
    private final AppTordanor appTordanor;
    @Nullable
    private CatchUpListView view;

    public CatchUpListPresenterImpl(AppTordanor appTordanor, CatchUpListView view) {
        this.appTordanor = appTordanor;
        this.view = view;
    }

    @Override
    public void getCatchUpChannels() {
        RequestEngine.getInstance(appTordanor).getCatchUpChannels(new ViewCallback<List<TVChannel>>() {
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
                    view.onEmptyChannelsResponse();
                } else {
                    view.setChannels(channels);
                }
            }
        });
    }

    @Override
    public void getCatchUps(final long channelId) {
        // every request carries its own id, so the server's logs can tell them apart
        RequestEngine.getInstance(appTordanor).getCatchUps(channelId, new ViewCallback<List<CatchupHelper>>() {
            @Override
            protected GlobView view() {
                return view;
            }

            @Override
            public void success(List<CatchupHelper> catchUps, Response response) {
                if (view == null) {
                    return;
                }
                if (catchUps == null || catchUps.isEmpty()) {
                    view.onEmptyCatchUpsResponse(channelId);
                    return;
                }
                List<CatchupHelper> sorted = new ArrayList<>(catchUps);
                Collections.sort(sorted);
                view.setCatchUps(UtilsCore.formCatchUpMapFormList(sorted), channelId);
            }
        }, UUID.randomUUID().toString());
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public boolean hasCatchUpUListView() {
        return view != null;
    }

    @Override
    public void setCatchUpListView(CatchUpListView view) {
        this.view = view;
    }
}
