package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

public interface EpgView extends GlobView {
    void onEmptyResponse();

    /**
     * The channels of the category; their programmes of the period follow page by page through
     * the adapter once pagination starts.
     */
    void mediaObjectsLoaded(List<TVChannel> channels, long periodStart, long periodEnd);
}
