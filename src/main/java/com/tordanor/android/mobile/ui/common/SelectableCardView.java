/*
 * Picks the card's colour from two flags: a switched-off background wins and shows transparent,
 * otherwise a selected card takes the selected colour, otherwise the card keeps the colour it was
 * built with.
 */
package com.tordanor.android.mobile.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.tordanor.android.mobile.R;

/**
 * A card that shows whether its group is expanded (selected) by its colour, and whose background
 * can be switched off when it sits inside a player screen.
 */
public class SelectableCardView extends CardView {

    private ColorStateList normalColor;
    private boolean selection;
    private boolean backgroundOff;

    public SelectableCardView(Context context) {
        super(context);
        // This is read after super so that it holds the colour set by XML attributes or style,
        // which is restored on deselection.
        normalColor = getCardBackgroundColor();
    }

    public SelectableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = getCardBackgroundColor();
    }

    public SelectableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = getCardBackgroundColor();
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
        refreshBackground();
    }

    /**
     * Both flags are kept, so turning the background back on restores the right colour; for
     * example, a selected card with the background off is transparent, then turns the selected
     * colour again.
     */
    public void switchOfBackground(boolean backgroundOff) {
        this.backgroundOff = backgroundOff;
        refreshBackground();
    }

    private void refreshBackground() {
        if (backgroundOff) {
            setCardBackgroundColor(Color.TRANSPARENT);
        } else if (selection) {
            setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.mob_card_selected));
        } else {
            setCardBackgroundColor(normalColor);
        }
    }
}
