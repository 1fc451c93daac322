package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.AppTordanor;

/**
 * Fetches the announcements for an AnnounceView.
 */
public interface AnnouncePresenter {
    void getAnnouncements(AppTordanor appTordanor);

    void onDestroy();
}
