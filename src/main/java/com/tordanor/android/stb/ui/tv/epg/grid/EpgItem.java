/*
 * Joins a channel view and its EpgProgrammesListItem into one focusable guide row. The two
 * children are looked up after inflation. Focus changes highlight the channel part and select or
 * clear a programme, and the left and right keys reach the programme list as steps of -1 and +1.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tordanor.android.stb.R;

/**
 * A row of the EPG guide: the channel part and its programmes. While the row holds the focus,
 * left and right move through its programmes.
 */
public class EpgItem extends LinearLayout {
    private EpgChannelLayout epgChannelLayout;
    private EpgProgrammesListItem epgProgrammesListItem;

    public EpgItem(Context context) {
        super(context);
    }

    public EpgItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both stay null until inflation finishes, so the getters return null before then.
        epgChannelLayout = (EpgChannelLayout) findViewById(R.id.stb_epg_item_channel);
        epgProgrammesListItem = (EpgProgrammesListItem) findViewById(R.id.stb_epg_item_programmes);
    }

    public EpgChannelLayout getEpgChannelLayout() {
        return epgChannelLayout;
    }

    public EpgProgrammesListItem getEpgProgrammesListItem() {
        return epgProgrammesListItem;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        epgChannelLayout.setSelected(gainFocus);
        // On gaining focus, the programme under the current-time line is selected rather than the
        // first; on losing focus, the selection is cleared.
        epgProgrammesListItem.selectList(gainFocus, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            epgProgrammesListItem.selectNextProgramme(-1);
            // The key is consumed, so focus does not leave the row sideways. Past either end, the
            // programme list asks the guide for the adjacent block instead.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            epgProgrammesListItem.selectNextProgramme(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
