package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * The programmes of one channel in the guide's two-hour block, each a cell as wide as its share of
 * the block. One programme can be selected; moving past the first or last one asks the guide for
 * the previous or next block.
 */
public class EpgProgrammesListItem extends LinearLayout {

    public enum ProgrammesState {
        LOCKED, OK, LOADING
    }

    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChangedListener;
    private EpgItem epgItem;
    private final List<Programme> shownProgrammes = new ArrayList<>();
    private long blockStart;
    private long blockEnd;
    private float curX;
    private int selectedIndex = -1;

    public EpgProgrammesListItem(Context context) {
        super(context);
    }

    public EpgProgrammesListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgProgrammesListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSelectedTimeChangedListener(EpgGuide.OnSelectedTimeChanged onSelectedTimeChangedListener) {
        this.onSelectedTimeChangedListener = onSelectedTimeChangedListener;
    }

    public void setEpgItem(EpgItem epgItem) {
        this.epgItem = epgItem;
    }

    /**
     * Shows the programmes that overlap the block starting at timeBlockStart. curX is where the
     * current-time line crosses this list; the programme under it is the one selected first.
     */
    public void setProgrammes(long timeBlockStart, float curX, @Nullable List<Programme> programmes, ProgrammesState state) {
        Pair<Long, Long> period = DateFormatUtils.getPeriod(timeBlockStart);
        blockStart = period.first;
        blockEnd = period.second;
        this.curX = curX;
        removeAllViews();
        shownProgrammes.clear();
        selectedIndex = -1;
        if (state == ProgrammesState.LOADING) {
            addCell(getContext().getString(R.string.stb_loading), 1);
        } else if (state == ProgrammesState.LOCKED) {
            addCell(getContext().getString(R.string.stb_epg_locked), 1);
        } else {
            if (programmes != null) {
                for (Programme programme : programmes) {
                    long start = Math.max(programme.getStart().getTime(), blockStart);
                    long stop = Math.min(programme.getStop().getTime(), blockEnd);
                    if (stop > start) {
                        shownProgrammes.add(programme);
                        addCell(programme.getTitle() != null ? programme.getTitle() : getContext().getString(R.string.none_elastic_resource), stop - start);
                    }
                }
            }
            if (shownProgrammes.isEmpty()) {
                addCell(getContext().getString(R.string.none_elastic_resource), 1);
            }
        }
    }

    private void addCell(String text, float weight) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setSingleLine(true);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setTextColor(getResources().getColor(R.color.stb_text_color));
        cell.setBackgroundResource(R.drawable.stb_item_bg);
        int padding = getResources().getDimensionPixelSize(R.dimen.stb_padding);
        cell.setPadding(padding, 0, padding, 0);
        addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
    }

    /**
     * Selects the first programme (selectFirst) or the one under the current-time line, or
     * clears the selection.
     */
    public void selectList(boolean selected, boolean selectFirst) {
        int index = -1;
        if (selected && !shownProgrammes.isEmpty()) {
            index = selectFirst ? 0 : findProgrammeAtCurX();
        }
        setSelectedIndex(index);
    }

    /**
     * Moves the selection by delta programmes; past either end the guide moves by one block.
     */
    public void selectNextProgramme(int delta) {
        int newIndex = selectedIndex + delta;
        if (newIndex < 0 || newIndex >= shownProgrammes.size()) {
            if (onSelectedTimeChangedListener != null) {
                onSelectedTimeChangedListener.onTimeChanged(delta > 0);
            }
        } else {
            setSelectedIndex(newIndex);
        }
    }

    private int findProgrammeAtCurX() {
        long time = getWidth() > 0
                ? blockStart + (long) (curX / getWidth() * (blockEnd - blockStart))
                : System.currentTimeMillis();
        return Math.max(0, shownProgrammes.indexOf(UtilsCore.getCurrentProgrammeForTime(shownProgrammes, time)));
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
