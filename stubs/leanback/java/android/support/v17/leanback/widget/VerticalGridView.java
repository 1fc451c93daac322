// Stand-in for leanback-v17's VerticalGridView (not served by any registry): a RecyclerView that
// lays its items out in a vertical grid of the asked number of columns.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class VerticalGridView extends RecyclerView {
    private final GridLayoutManager gridLayoutManager;

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        setLayoutManager(gridLayoutManager);
    }

    public void setNumColumns(int numColumns) {
        gridLayoutManager.setSpanCount(numColumns);
        requestLayout();
    }
}
