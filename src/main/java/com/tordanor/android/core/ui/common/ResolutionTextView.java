/*
 * A TextView whose only addition is setResolution, which either shows a resolution's enum name or
 * takes the view out of the layout.
 */
package com.tordanor.android.core.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordanor.android.core.data.VodResolution;

/**
 * A badge with the picture resolution of a channel or vod; hidden when the resolution is unknown.
 */
public class ResolutionTextView extends TextView {

    public ResolutionTextView(Context context) {
        super(context);
    }

    public ResolutionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResolutionTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResolution(@Nullable VodResolution resolution) {
        if (resolution == null) {
            // GONE rather than INVISIBLE, so the badge leaves no empty gap in its row.
            setVisibility(GONE);
        } else {
            // The text is the constant's name exactly as declared in VodResolution, not a
            // localized string.
            setText(resolution.name());
            setVisibility(VISIBLE);
        }
    }
}
