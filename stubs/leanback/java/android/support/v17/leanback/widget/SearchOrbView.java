// Stand-in for leanback-v17's SearchOrbView (not served by any registry): a round, focusable search
// button drawn in the given colours, brighter while focused.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SearchOrbView extends ImageView {

    /**
     * The orb's colour, its colour while focused, and the icon's colour.
     */
    public static class Colors {
        public int color;
        public int brightColor;
        public int iconColor;

        /**
         * The focused colour is the given one lightened by a fifth towards white; the icon is white.
         */
        public Colors(int color) {
            this.color = color;
            this.brightColor = Color.argb(Color.alpha(color),
                    brighten(Color.red(color)), brighten(Color.green(color)), brighten(Color.blue(color)));
            this.iconColor = Color.WHITE;
        }

        private static int brighten(int component) {
            return component + (255 - component) / 5;
        }
    }


    public SearchOrbView(Context context) {
        this(context, null);
    }

    public SearchOrbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchOrbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(android.R.drawable.ic_menu_search);
        setOrbColors(new Colors(Color.DKGRAY));
    }

    public void setOrbColors(Colors colors) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, oval(colors.brightColor));
        background.addState(new int[]{}, oval(colors.color));
        setBackground(background);
        setColorFilter(colors.iconColor);
    }

    public void setOnOrbClickedListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
