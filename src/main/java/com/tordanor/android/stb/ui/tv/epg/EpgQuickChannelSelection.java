/*
 * Wraps an EpgGuide and draws an indicator icon above the guide's current-time line. prepareGuide
 * passes this view's own callback to the guide, so each time the guide places its line, the icon
 * is made visible and centred over it. The getters expose the guide's adapter and grid to callers.
 * Making this view visible through setVisibility rebinds every adapter row.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;

import java.util.List;

public class EpgQuickChannelSelection extends LinearLayout {
    private EpgGuide epgGuide;

    private ImageView indicator;

    public EpgQuickChannelSelection(Context context) {
        super(context);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public EpgQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgQuickChannelSelection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_epg_channel_selection, this);
        epgGuide = (EpgGuide) findViewById(R.id.epg_guide);
        indicator = (ImageView) findViewById(R.id.epg_indicator);
    }

    public EpgAdapter getAdapter() {
        return epgGuide.getEpgAdapter();
    }

    public VerticalDataLoader getGrid() {
        return epgGuide.getEpgGrid();
    }

    public void prepareGuide(TVActivity.ChannelSwitchListener channelSwitchListener
            , List<TVChannel> channelList, long globalPeriodStart, long globalPeriodEnd,
                            long channelId) {

        // The page index that EpgGuide.prepareGuide returns is not passed on to the caller.
        epgGuide.prepareGuide(channelSwitchListener, channelList, globalPeriodStart, globalPeriodEnd,
                channelId, onRefreshIndicatorPosition);

    }

    // places the indicator icon centered above the time line
    private void setIndicatorPosition(float foggingCoordinate) {
        indicator.setVisibility(VISIBLE);
        // Integer division truncates the icon's half width, so a width of 9 gives 4.
        int halfIndWidthIcon = Math.round(indicator.getWidth() / 2);

        // Puts the icon's bottom edge on the guide's top edge; getTop is measured in the guide's
        // parent.
        indicator.setY(epgGuide.getTop() - indicator.getHeight());
        indicator.setX(foggingCoordinate - halfIndWidthIcon);
        indicator.invalidate();
    }

    /**
     * EpgGuide calls this from setFoggingWidth with the x of the line's centre.
     */
    OnRefreshIndicatorPosition onRefreshIndicatorPosition = new OnRefreshIndicatorPosition() {
        @Override
        public void refreshIndicatorPosition(float timeLineX) {
            setIndicatorPosition(timeLineX);
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Rebinds every row each time the panel is shown through this method, so the rows show
        // current data again.
        if (visibility == VISIBLE) {
            epgGuide.getEpgAdapter().notifyDataSetChanged();
        }
    }

    public void selectChannel(long channelId) {
        epgGuide.selectChannel(channelId);
    }

    /**
     * Package-private, so only classes in this package can implement the callback.
     */
    interface OnRefreshIndicatorPosition {
        void refreshIndicatorPosition(float timeLineX);
    }
}
