/*
 * Reads a scale factor once at construction. It applies the factor to scaleX and scaleY on each
 * drawable state change, so focus or selection enlarges the image about its pivot and losing both
 * returns it to 1. readFocusScale is package-visible so that ScaleFocusImageButton reads the same
 * attribute the same way.
 */
package com.tordanor.android.stb.ui.common.grids.views_help;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tordanor.android.stb.R;

/**
 * An image that grows while it (or its row) is focused or selected.
 */
public class ScaleFocusImage extends AppCompatImageView {
    private float focusScale;

    public ScaleFocusImage(Context context) {
        super(context);
        focusScale = readFocusScale(context, null);
    }

    public ScaleFocusImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        focusScale = readFocusScale(context, attrs);
    }

    public ScaleFocusImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        focusScale = readFocusScale(context, attrs);
    }

    /**
     * The stbFocusScale attribute, 1.1 when absent.
     */
    static float readFocusScale(Context context, @Nullable AttributeSet attrs) {
        // With null attrs, only theme and default values apply. The recycle in finally returns the
        // TypedArray even if reading throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StbScaleFocus);
        try {
            return typedArray.getFloat(R.styleable.StbScaleFocus_stbFocusScale, 1.1f);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Selection counts as well as focus, so a parent that marks this image selected enlarges
        // it while the focus sits elsewhere.
        float scale = isFocused() || isSelected() ? focusScale : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
