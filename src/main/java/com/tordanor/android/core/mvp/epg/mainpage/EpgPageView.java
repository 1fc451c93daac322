package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Programme;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public interface EpgPageView extends GlobView {
    void onEmptyResponse();

    void onEpgError(Throwable throwable);

    void onEpgUnsuccessful(Response response);

    /**
     * @param programmeMap the programmes of each channel, keyed by the channel's EPG id
     */
    void mediaObjectsLoaded(Map<String, List<Programme>> programmeMap);
}
