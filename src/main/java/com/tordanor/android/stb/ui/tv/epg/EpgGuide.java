/*
 * Shows a programme guide: a header with a date and four times across the visible period, a
 * channel grid driven by EpgAdapter, and a vertical line marking the current time. prepareGuide
 * must run first. It stores the indicator callback, sets the visible block to now, places the
 * line, fills the header, stores the global bounds shifted by the zone offset and hands the
 * channels to the adapter. Afterwards the adapter calls onSelectedTimeChanged to move the block
 * two hours at a time within those bounds. Each such move, and each change in the grid's width,
 * runs setFoggingWidth again to place the line, then calls EpgAdapter.changeTime with the line's
 * offset into the time area.
 */
package com.tordanor.android.stb.ui.tv.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.roundrect.RoundRectHelper;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgGuide extends LinearLayout {
    private TextView timeDate;
    private TextView timeTV1;
    private TextView timeTV2;
    private TextView timeTV3;
    private TextView timeTV4;
    private VerticalDataLoader epgGrid;

    private RoundRectHelper roundRectHelper;
    private EpgAdapter epgAdapter;
    private View indicatorLine;
    /**
     * Pixel width of the grid's left column; subtracting it from the line's x gives the line's
     * offset into the time area.
     */
    private int leftPart;


    /**
     * Time in ms from which DateFormatUtils.getPeriod derives the visible period; prepareGuide
     * sets it to now.
     */
    private long currentTimeBlock;
    private long globalPeriodStart;
    private long globalPeriodEnd;

    private EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition;


    // shifts the visible time block by two hours
    private final OnSelectedTimeChanged onSelectedTimeChanged = new OnSelectedTimeChanged() {
        @Override
        public void onTimeChanged(boolean isNext) {
            // 7200000 ms is two hours. Forward moves only if the shifted start stays within
            // globalPeriodEnd, backward only if it stays at or after globalPeriodStart.
            if (isNext) {
                if ((currentTimeBlock + 7200000L) <= globalPeriodEnd)
                    currentTimeBlock += 7200000L;
            } else {
                if ((currentTimeBlock - 7200000L) >= globalPeriodStart) {
                    currentTimeBlock -= 7200000L;
                }
            }

            Pair<Long, Long> period = DateFormatUtils.getPeriod(currentTimeBlock);
            fillTextViews(period);
            setFoggingWidth(period);
            // Passes the new block, the line's offset from the start of the time area and the
            // direction of the move to the adapter.
            epgAdapter.changeTime(currentTimeBlock,
                    indicatorLine.getX() - leftPart, isNext);
        }
    };

    // The channels may come while the guide is hidden and has no width: once the grid is laid out
    // with a new width, the line and the programme under it are placed again.
    private final OnLayoutChangeListener onGridLayoutChange = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The width comparison skips layout passes that only move the grid. The null check
            // skips passes that come before prepareGuide, because setFoggingWidth calls the
            // callback without checking it.
            if (onRefreshIndicatorPosition != null && right - left != oldRight - oldLeft) {
                setFoggingWidth(DateFormatUtils.getPeriod(currentTimeBlock));
                epgAdapter.changeTime(currentTimeBlock, indicatorLine.getX() - leftPart, false);
            }
        }
    };

    public interface OnSelectedTimeChanged {
        void onTimeChanged(boolean isNext);
    }

    public EpgGuide(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);

    }

    public EpgGuide(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EpgGuide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initComponent(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.stb_epg_guide, this);

        roundRectHelper = new RoundRectHelper();
        roundRectHelper.init(context, this, attrs, defStyle, defStyleRes);

        // Read once here, so later position maths uses the same pixel value.
        leftPart = getContext().getResources().getDimensionPixelSize(R.dimen.stb_epg_list_left_part);
        epgGrid = (VerticalDataLoader) findViewById(R.id.epg_grid);
        epgAdapter = new EpgAdapter(getContext());

        epgGrid.setAdapter(epgAdapter);
        // With no item animator, rows that the adapter rebinds after a time change are redrawn
        // without change animations.
        epgGrid.setItemAnimator(null);
        epgGrid.addOnLayoutChangeListener(onGridLayoutChange);

        timeDate = (TextView) findViewById(R.id.epg_header_date);
        timeTV1 = (TextView) findViewById(R.id.epg_header_time1);
        timeTV2 = (TextView) findViewById(R.id.epg_header_time2);
        timeTV3 = (TextView) findViewById(R.id.epg_header_time3);
        timeTV4 = (TextView) findViewById(R.id.epg_header_time4);


        indicatorLine = findViewById(R.id.epg_indicator_line);
    }

    public EpgAdapter getEpgAdapter() {
        return epgAdapter;
    }

    public VerticalDataLoader getEpgGrid() {
        return epgGrid;
    }


    private void fillTextViews(Pair<Long, Long> period) {

        // The header splits the period into quarters: a 2-hour period gives labels at the start
        // and at +30, +60 and +90 minutes, and the period's end gets no label.
        long overallTime = period.second - period.first;
        long quarterTime = overallTime / 4;

        Date currDate = new Date();
        currDate.setTime(period.first);
        Context context = getContext().getApplicationContext();
        timeDate.setText(DateFormatUtils.formEpgDateString(context, currDate));

        timeTV1.setText(DateFormatUtils.formCurrProgrammeDateString(context, currDate));

        currDate = DateFormatUtils.addLong(currDate, quarterTime);
        timeTV2.setText(DateFormatUtils.formCurrProgrammeDateString(context, currDate));

        currDate = DateFormatUtils.addLong(currDate, quarterTime);
        timeTV3.setText(DateFormatUtils.formCurrProgrammeDateString(context, currDate));

        currDate = DateFormatUtils.addLong(currDate, quarterTime);
        timeTV4.setText(DateFormatUtils.formCurrProgrammeDateString(context, currDate));
    }


    public int prepareGuide(TVActivity.ChannelSwitchListener channelSwitchListener
            , List<TVChannel> channelList, long globalPeriodStart, long globalPeriodEnd,
                            long channelId, EpgQuickChannelSelection.OnRefreshIndicatorPosition onRefreshIndicatorPosition) {

        // Must be stored before setFoggingWidth runs below, because that method calls the callback
        // without a null check.
        this.onRefreshIndicatorPosition = onRefreshIndicatorPosition;

        // The guide always opens on the block that contains the current time.
        currentTimeBlock = System.currentTimeMillis();
        Pair<Long, Long> period = DateFormatUtils.getPeriod(currentTimeBlock);
        setFoggingWidth(period);
        fillTextViews(period);

        // Adds the default zone's raw offset (without daylight saving), so UTC+2 adds 7,200,000
        // ms. The bounds then compare directly with currentTimeBlock in onSelectedTimeChanged.
        this.globalPeriodStart = globalPeriodStart + (TimeZone.getDefault().getRawOffset());
        this.globalPeriodEnd = globalPeriodEnd + (TimeZone.getDefault().getRawOffset());

        int curr = epgAdapter.prepareAdapter(System.currentTimeMillis(), indicatorLine.getX() - leftPart,
                channelList, onSelectedTimeChanged, channelSwitchListener, channelId);
        Log.d("EPG", " prepareGuide startPosition  " + curr);
        epgGrid.setHasFixedSize(true);

        // Converts the adapter position that prepareAdapter returns for the starting channel into
        // a page index for the caller.
        return epgAdapter.positionToPage(curr);
    }

    public void selectChannel(long channelId) {
        // Looks up the channel's row in the adapter and scrolls the grid to that row.
        int position = epgAdapter.getAdapterPositionBtChannel(channelId);
        epgGrid.scrollToPosition(position);
    }

    private void setFoggingWidth(Pair<Long, Long> period) {
        // Maps now onto the grid's time area, clamped to 0 .. rightPart - 1. Example: 30 min into
        // a 2 h period with rightPart 800 gives 200. Before layout the widths are 0, so the grid's
        // layout calls this again.
        long from = System.currentTimeMillis() - period.first;
        long range = period.second - period.first;
        // The grid's right edge in this view's coordinates minus leftPart, which is the width of
        // the time area.
        int rightPart = epgGrid.getWidth() + epgGrid.getLeft() - leftPart;
        float foggingCoordinate;

        // A time before the period pins the line to the start of the time area; a time after it
        // pins the line to the last pixel.
        if (from < 0) {
            foggingCoordinate = 0;
        } else if (from > range) {
            foggingCoordinate = rightPart - 1;
        } else {
            foggingCoordinate = (((float) from / (float) range) * rightPart);
        }

        // getWidth() / 2 is integer division and is already truncated before rounding, so a width
        // of 5 gives 2.
        int halfIndWidth = Math.round(indicatorLine.getWidth() / 2);
        indicatorLine.setX(leftPart + foggingCoordinate);
        // Reports the line's centre x in this view's coordinates, which is where the owner places
        // its indicator icon.
        onRefreshIndicatorPosition.refreshIndicatorPosition(leftPart + foggingCoordinate + halfIndWidth);
    }
}
