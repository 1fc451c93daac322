package com.tordanor.android.core.mvp.tv.mvp;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;
import java.util.Map;

public interface TVView extends GlobView {
    void categoriesLoaded(List<Category> categories);

    void onEmptyResponse();

    /**
     * @param epg the channel's programmes keyed by its EPG id; empty when it has none
     */
    void epgForChannelLoaded(Map<String, List<Programme>> epg);

    /**
     * The channels of a category chosen in the channel grid.
     */
    void mediaObjectsForGridLoaded(List<TVChannel> channels);

    /**
     * The channels of the category being watched.
     */
    void mediaObjectsLoaded(List<TVChannel> channels);
}
