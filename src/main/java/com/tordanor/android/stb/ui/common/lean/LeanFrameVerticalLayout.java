/*
 * Hosts a leanback grid without a fragment. setVerticalGridPresenter creates the grid view holder
 * as the only child, and setAdapter supplies the data. bindAdapter binds them once both are
 * present, whichever arrives first. Each new presenter drops the previous grid view.
 * gridViewHolder stays null until a presenter has been set, so getGridView needs
 * setVerticalGridPresenter to run first.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that shows a leanback VerticalGridPresenter's grid over an ObjectAdapter.
 */
public class LeanFrameVerticalLayout extends FrameLayout {
    private VerticalGridPresenter verticalGridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private ObjectAdapter adapter;

    public LeanFrameVerticalLayout(Context context) {
        super(context);
    }

    public LeanFrameVerticalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LeanFrameVerticalLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the grid with one made by the presenter.
     */
    public void setVerticalGridPresenter(VerticalGridPresenter verticalGridPresenter) {
        this.verticalGridPresenter = verticalGridPresenter;
        // Removes any earlier grid or other child, so only the new presenter's view remains.
        removeAllViews();
        gridViewHolder = verticalGridPresenter.onCreateViewHolder(this);
        addView(gridViewHolder.view);
        bindAdapter();
    }

    public VerticalGridPresenter getVerticalGridPresenter() {
        return verticalGridPresenter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        bindAdapter();
    }

    public VerticalGridView getGridView() {
        return gridViewHolder.getGridView();
    }

    /**
     * Binding again when attached hands the grid the listeners set on the presenter after
     * setAdapter.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindAdapter();
    }

    private void bindAdapter() {
        // Binding waits until both exist. Each later call binds the same adapter to the current
        // holder again.
        if (verticalGridPresenter != null && adapter != null) {
            verticalGridPresenter.onBindViewHolder(gridViewHolder, adapter);
        }
    }
}
