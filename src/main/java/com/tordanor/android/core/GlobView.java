package com.tordanor.android.core;

import retrofit2.Response;

/**
 * What every screen offers the presenters: fetching the announcements the server flagged, and
 * showing a failed or refused request.
 */
public interface GlobView {
    void getAnnouncement();

    void onError(Throwable throwable);

    void onUnsuccessful(Response response);
}
