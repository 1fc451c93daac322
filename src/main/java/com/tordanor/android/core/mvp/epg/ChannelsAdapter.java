package com.tordanor.android.core.mvp.epg;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;

import java.util.Map;

/**
 * A channel list that takes its channels' programmes page by page; each page comes as the loaded
 * channels keyed by channel number.
 */
public interface ChannelsAdapter extends DataKeeper<Map<Integer, TVChannel>> {
    TVChannel getChannelByAdapterPosition(int adapterPosition);

    /**
     * The page that holds the row at this adapter position.
     */
    int positionToPage(int adapterPosition);
}
