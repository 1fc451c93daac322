/*
 * Requests the server's announcements for an AnnounceView and hands them to it. One callback
 * instance serves every request and reads the view field each time it runs. So onDestroy, by
 * nulling that field, cuts off both the view the callback reports to and the delivery of later
 * answers.
 */
package com.tordanor.android.core.mvp.announcement;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;

import retrofit2.Response;

public class AnnouncePresenterImpl implements AnnouncePresenter {
    @Nullable
    private AnnounceView view;

    /**
     * Built once with the presenter and reused for each request; it holds no view of its own and
     * always goes through the field.
     */
    private final ViewCallback<AnnouncementList> announcementsCallback = new ViewCallback<AnnouncementList>() {
        @Override
        protected GlobView view() {
            return view;
        }

        /**
         * The announcements request itself may carry the announcement header again, so it has no
         * response listener.
         */
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(AnnouncementList data, Response response) {
            if (view != null) {
                view.showAnnouncements(data);
            }
        }
    };

    public AnnouncePresenterImpl(AnnounceView view) {
        this.view = view;
    }

    @Override
    public void getAnnouncements(AppTordanor appTordanor) {
        // No request is made for a splash screen, or at all after onDestroy.
        if (view != null && !view.isSplash()) {
            RequestEngine.getInstance(appTordanor).getAnnouncements(announcementsCallback);
        }
    }

    /**
     * Answers that arrive after this are dropped.
     */
    @Override
    public void onDestroy() {
        view = null;
    }
}
