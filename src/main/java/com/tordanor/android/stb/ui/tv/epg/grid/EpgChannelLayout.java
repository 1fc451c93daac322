/*
 * Channel half of a guide row: it inflates its own child layout, then keeps logo, name, number and
 * lock icon in step with the row's selected state. As a Picasso Target it receives the logo load
 * directly. The icon is hidden while loading and on failure, and shown once a bitmap arrives.
 * EpgAdapter fills the caption and number and sets the lock icon on every bind.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EpgChannelLayout extends RelativeLayout implements Target {
    private TextView caption;
    private TextView channelNumber;
    private ScaleFocusImage icon;
    private FrameLayout iconFrame;
    private View lockedIcon;

    /**
     * Every constructor calls initComponent, so the child views exist whichever constructor
     * inflation uses.
     */
    public EpgChannelLayout(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgChannelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgChannelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        inflate(context, R.layout.stb_epg_item_layout_channel_part, this);
        icon = (ScaleFocusImage) findViewById(R.id.epg_item_channel_icon);
        caption = (TextView) findViewById(R.id.epg_item_channel_name);
        iconFrame = (FrameLayout) findViewById(R.id.epg_item_channel_frame);

        lockedIcon = findViewById(R.id.epg_channel_item_locked_icon);
        channelNumber = (TextView) findViewById(R.id.stb_epg_channel_item_number);

        // Starts in the unselected look (no caps, one caption line) before any setSelected call.
        iconFrame.setSelected(false);
        icon.setSelected(false);
        channelNumber.setSelected(false);
        channelNumber.setAllCaps(false);
        caption.setSelected(false);
        caption.setAllCaps(false);
        caption.setLines(1);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getCaption() {
        return caption;
    }

    public TextView getChannelNumber() {
        return channelNumber;
    }

    public void setVisibilityLockedIcon(int visibilityLockedIcon) {
        lockedIcon.setVisibility(visibilityLockedIcon);
    }

    /**
     * Forwards selection to the child views. Selected gives upper-case text and lets the caption
     * wrap. Unselected restores single-line text as typed.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setSelected(selected);
        iconFrame.setSelected(selected);
        caption.setSelected(selected);
        caption.setAllCaps(selected);
        caption.setSingleLine(!selected);
        channelNumber.setSelected(selected);
        channelNumber.setAllCaps(selected);
    }


    /**
     * Shows the icon only once a bitmap has arrived, undoing the hide from onPrepareLoad.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        getIcon().setImageBitmap(bitmap);
        getIcon().setVisibility(View.VISIBLE);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // With no error drawable used, a failed logo load just hides the icon.
        getIcon().setVisibility(View.GONE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // The adapter loads with noPlaceholder, so the icon stays hidden during the load and does
        // not show the previous row's logo.
        getIcon().setVisibility(View.GONE);
    }


}
