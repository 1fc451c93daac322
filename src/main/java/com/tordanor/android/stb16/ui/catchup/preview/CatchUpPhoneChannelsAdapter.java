/*
 * Keeps the list, selection and focus handling of CatchUpChannelsAdapter and changes only the item
 * text.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.view.View;

import com.tordanor.android.core.data.TVChannel;

/**
 * The channels of the touch layout: the name only.
 */
public class CatchUpPhoneChannelsAdapter extends CatchUpChannelsAdapter {

    public CatchUpPhoneChannelsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    @Override
    protected String formChannelText(TVChannel channel) {
        // The base class's number prefix is dropped, so "12. News" reads just "News".
        return channel.getName();
    }
}
