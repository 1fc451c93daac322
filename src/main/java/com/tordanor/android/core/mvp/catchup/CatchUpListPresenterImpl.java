/*
 * Requests the channels that have catch-ups and, for one channel, its catch-ups, and passes
 * non-empty answers to the held view. A null or empty answer goes to the matching empty callback
 * instead. Answers arrive through ViewPresenter.Callback, so loaded runs only while a view is
 * held. setCatchUpListView can attach a view again after onDestroy has dropped it, and
 * hasCatchUpUListView tells whether one is held.
 */
package com.tordanor.android.core.mvp.catchup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewPresenter;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The channels that have catch-ups, and the catch-ups of one channel grouped by day.
 */
public class CatchUpListPresenterImpl extends ViewPresenter<CatchUpListView> implements CatchUpListPresenter {

    public CatchUpListPresenterImpl(AppTordanor appTordanor, CatchUpListView view) {
        super(appTordanor, view);
    }

    @Override
    public void getCatchUpChannels() {
        RequestEngine.getInstance(appTordanor).getCatchUpChannels(new Callback<List<TVChannel>>() {
            @Override
            protected void loaded(List<TVChannel> channels) {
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
        RequestEngine.getInstance(appTordanor).getCatchUps(channelId, new Callback<List<CatchupHelper>>() {
            @Override
            protected void loaded(List<CatchupHelper> catchUps) {
                // channelId is captured from the call, so the view learns which channel an answer
                // belongs to even when answers for several channels overlap.
                if (catchUps == null || catchUps.isEmpty()) {
                    view.onEmptyCatchUpsResponse(channelId);
                    return;
                }
                // Sorting a copy leaves the answer's own list untouched; the order is the natural
                // order of CatchupHelper.
                List<CatchupHelper> sorted = new ArrayList<>(catchUps);
                Collections.sort(sorted);
                view.setCatchUps(UtilsCore.formCatchUpMapFormList(sorted), channelId);
            }
        }, UUID.randomUUID().toString());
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
