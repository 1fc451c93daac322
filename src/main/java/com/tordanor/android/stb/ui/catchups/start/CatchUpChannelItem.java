package com.tordanor.android.stb.ui.catchups.start;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.stb.R;

/**
 * A row of the catch-up channel column: number, logo and name. Its children come from
 * stb_catchups_channel_item_layout, whose root it is.
 */
public class CatchUpChannelItem extends LinearLayout {
    private TextView numberTv;
    private ImageView logo;
    private TextView nameTv;

    public CatchUpChannelItem(Context context) {
        super(context);
    }

    public CatchUpChannelItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchUpChannelItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberTv = (TextView) findViewById(R.id.stb_catch_up_channel_number);
        logo = (ImageView) findViewById(R.id.stb_catch_up_channel_logo);
        nameTv = (TextView) findViewById(R.id.stb_catch_up_channel_name);
    }

    public void setChannel(Channel channel) {
        numberTv.setText(String.valueOf(channel.getChannelNumber()));
        nameTv.setText(channel.getName());
        if (channel.getSmallLogoUrl() != null) {
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(logo);
        } else {
            logo.setImageDrawable(null);
        }
    }
}
