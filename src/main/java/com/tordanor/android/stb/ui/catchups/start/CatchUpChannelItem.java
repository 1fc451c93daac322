package com.tordanor.android.stb.ui.catchups.start;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelItem;

/**
 * A row of the catch-up channel column: number, logo and name, as a cell of the quick channel
 * grid shows them. It is the root of stb_catchups_channel_item_layout.
 */
public class CatchUpChannelItem extends TVChannelItem {

    public CatchUpChannelItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
