/*
 * Asks for the programmes of the given channels between two times and routes the outcome to the
 * view: programmes, an empty answer, an error or an unsuccessful response. An empty channel list
 * is answered as empty at once, with no request. Every path checks the view first, so nothing is
 * passed on after onDestroy.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * The programmes of a few channels in a time range, for a page of the main menu. Its failures are
 * shown on the page itself.
 */
public class EpgPagePresenterImpl implements EpgPagePresenter {
    @Nullable
    private EpgPageView view;

    public EpgPagePresenterImpl(EpgPageView view) {
        this.view = view;
    }

    @Override
    public void loadMediaObjects(AppTordanor appTordanor, List<TVChannel> channels, long dateFrom, long dateTo) {
        if (channels.isEmpty()) {
            if (view != null) {
                view.onEmptyResponse();
            }
            return;
        }
        RequestEngine.getInstance(appTordanor).getEpg(channels, dateFrom, dateTo, new ViewCallback<Map<String, List<Programme>>>() {
            @Override
            protected GlobView view() {
                return view;
            }

            @Override
            public void success(Map<String, List<Programme>> programmeMap, Response response) {
                if (view == null) {
                    return;
                }
                // A null or empty map is shown as an empty answer, the same as an empty channel
                // list.
                if (programmeMap == null || programmeMap.isEmpty()) {
                    view.onEmptyResponse();
                } else {
                    view.mediaObjectsLoaded(programmeMap);
                }
            }

            @Override
            public void failure(@Nullable Throwable throwable, @Nullable Response response) {
                if (view == null) {
                    return;
                }
                // A throwable means the call itself failed; without one, the server answered but
                // not successfully, and the view gets that response.
                if (throwable != null) {
                    view.onEpgError(throwable);
                } else {
                    view.onEpgUnsuccessful(response);
                }
            }
        });
    }

    /**
     * Not declared by EpgPagePresenter, so only holders of this class can drop the view.
     */
    public void onDestroy() {
        view = null;
    }
}
