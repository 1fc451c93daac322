/*
 * A view creates this helper and calls init from its constructor with its own attrs and default
 * style. init reads the radius once, installs an outline provider and turns on outline clipping.
 * The framework then asks the provider for a fresh outline, so the host's content is cut to
 * rounded corners at its current size.
 */
package com.tordanor.android.stb.ui.common.grids.views_help.roundrect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.tordanor.android.stb.R;

/**
 * Clips a view to a rectangle with rounded corners. The radius is the stbCornerRadius attribute,
 * or stb_corner_radius when absent.
 */
public class RoundRectHelper {
    private float cornerRadius;

    public void init(Context context, View host, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // defStyleAttr and defStyleRes let a style or theme supply stbCornerRadius when the layout
        // does not set it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StbRoundRect, defStyleAttr, defStyleRes);
        try {
            cornerRadius = typedArray.getDimension(R.styleable.StbRoundRect_stbCornerRadius,
                    context.getResources().getDimension(R.dimen.stb_corner_radius));
        } finally {
            typedArray.recycle();
        }
        host.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read at each call, so a resized view needs no new helper.
                // For example, a 200 x 100 view with radius 8 gets the rectangle 0,0 to 200,100
                // with corners rounded by 8.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        host.setClipToOutline(true);
    }
}
