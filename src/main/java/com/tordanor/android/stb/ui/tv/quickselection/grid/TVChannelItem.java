/*
 * Lays out a channel cell in code in each constructor, and setChannel fills in its number, name
 * and logo. onFocusChanged passes focus changes on to an optional second listener, which leaves
 * the standard OnFocusChangeListener slot free for other use.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.stb.R;

/**
 * A cell of the quick channel grid: number, logo and name. It builds its own content, so a bare
 * instance can be measured.
 */
public class TVChannelItem extends LinearLayout {
    private TextView numberTv;
    private ImageView logo;
    private TextView nameTv;
    @Nullable
    private OnFocusChangeListener onExternalFocusChangeListener;

    public TVChannelItem(Context context) {
        super(context);
        initComponent(context);
    }

    public TVChannelItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public TVChannelItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.stb_item_bg);
        // The same stb_padding dimension goes on all four sides.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.stb_padding);
        setPadding(padding, padding, padding, padding);
        // Inflating with this view as root attaches the content to it, which the lookups below
        // rely on.
        inflate(context, R.layout.stb_tv_channel_item_content, this);
        numberTv = (TextView) findViewById(R.id.stb_tv_channel_item_number);
        logo = (ImageView) findViewById(R.id.stb_tv_channel_item_logo);
        nameTv = (TextView) findViewById(R.id.stb_tv_channel_item_name);
    }

    public void setChannel(Channel channel) {
        // String.valueOf is needed because setText with an int would take the number as a resource
        // id.
        numberTv.setText(String.valueOf(channel.getChannelNumber()));
        nameTv.setText(channel.getName());
        if (channel.getSmallLogoUrl() != null) {
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(logo);
        } else {
            // Without clearing, a reused cell would keep the logo of the channel it showed before.
            logo.setImageDrawable(null);
        }
    }

    /**
     * A listener told of focus changes besides the view's own one.
     */
    public void setOnExternalFocusChangeListener(@Nullable OnFocusChangeListener listener) {
        onExternalFocusChangeListener = listener;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        // The super call runs first, so the view's own focus handling is done before the external
        // listener hears of it.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (onExternalFocusChangeListener != null) {
            onExternalFocusChangeListener.onFocusChange(this, gainFocus);
        }
    }
}
