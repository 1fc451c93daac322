package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;

/**
 * The paged vertical list of the stb grids (EPG guide, channel grid): a one-column list unless
 * setNumColumns makes it a grid. It reports the positions it shows, so the presenter loads their
 * pages.
 */
public class VerticalDataLoader extends RecyclerViewDataLoader {

    public VerticalDataLoader(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public VerticalDataLoader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public VerticalDataLoader(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setNumColumns(int numColumns) {
        setLayoutManager(new GridLayoutManager(getContext(), numColumns));
    }

    /**
     * Tells the first and last visible positions.
     */
    public LinearLayoutManager getRecyclerViewPositionHelper() {
        return (LinearLayoutManager) getLayoutManager();
    }
}
