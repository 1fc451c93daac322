/*
 * The button twin of ScaleFocusImage. It reads stbFocusScale through
 * ScaleFocusImage.readFocusScale and rescales itself on every drawable state change, so the two
 * views size themselves by one attribute and one default.
 */
package com.tordanor.android.stb.ui.common.grids.views_help;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * An image button that grows while it is focused or selected.
 */
public class ScaleFocusImageButton extends AppCompatImageButton {
    private float focusScale;

    public ScaleFocusImageButton(Context context) {
        super(context);
        focusScale = ScaleFocusImage.readFocusScale(context, null);
    }

    public ScaleFocusImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        focusScale = ScaleFocusImage.readFocusScale(context, attrs);
    }

    public ScaleFocusImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        focusScale = ScaleFocusImage.readFocusScale(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Focus or selection gives focusScale, 1.1 unless the attribute sets another value.
        // Neither gives 1, so the button does not stay enlarged after it loses both.
        float scale = isFocused() || isSelected() ? focusScale : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
