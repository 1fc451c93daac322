/*
 * Builds its grid in onCreateView from the arguments written by newInstance and binds one
 * ArrayObjectAdapter to it. The adapter and the listeners belong to the fragment, so setters may
 * run before the view exists: bindGrid acts only while a view holder is present, and onCreateView
 * binds whatever was set earlier. onDestroyView drops the holder, while the adapter and its items
 * remain for the next view. A scroll listener slides the outer title up by its own height whenever
 * the grid leaves its top.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tordanor.android.stb.ui.common.TitleFragmentView;

import java.util.List;

/**
 * A column of items in a leanback vertical grid, filled with setNewData. With an outer title
 * view, the title slides out while the column is scrolled down, unless switchOfTitleMoving was
 * called.
 */
public class VerticalFragment extends Fragment {
    /**
     * Keys of the arguments bundle; newInstance writes them and onCreateView reads them.
     */
    private static final String ARG_NUM_COLUMNS = "num_columns";
    private static final String ARG_FOCUS_ZOOM_FACTOR = "focus_zoom_factor";
    private static final String ARG_PADDING_LEFT_RIGHT = "padding_left_right";
    private static final String ARG_PADDING_TOP_BOTTOM = "padding_top_bottom";

    private final ArrayObjectAdapter adapter = new ArrayObjectAdapter();
    private VerticalGridPresenter gridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private TitleFragmentView outerTitleView;
    /**
     * Cleared only by switchOfTitleMoving; nothing sets it back to true.
     */
    private boolean titleMoving = true;

    private final RecyclerView.OnScrollListener titleMovingListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (titleMoving && outerTitleView != null) {
                // When canScrollVertically(-1) is false, nothing lies above, so the grid is at its
                // top and the title returns to 0. For example, a title 80 px high moves to -80 as
                // soon as any row scrolls off.
                boolean atTop = !recyclerView.canScrollVertically(-1);
                outerTitleView.animate().translationY(atTop ? 0 : -outerTitleView.getHeight());
            }
        }
    };

    /**
     * Only numbers go into the arguments. The item presenter, listeners and title view are plain
     * fields, so a recreated fragment has none of them until they are set again.
     */
    public static VerticalFragment newInstance(int numColumns, int focusZoomFactor, int paddingLeftRight, int paddingTopBottom) {
        VerticalFragment fragment = new VerticalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NUM_COLUMNS, numColumns);
        args.putInt(ARG_FOCUS_ZOOM_FACTOR, focusZoomFactor);
        args.putInt(ARG_PADDING_LEFT_RIGHT, paddingLeftRight);
        args.putInt(ARG_PADDING_TOP_BOTTOM, paddingTopBottom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments is non-null only for a fragment made by newInstance. The zoom argument
        // becomes the presenter's focus zoom factor, and a missing value reads as 0.
        gridPresenter = new VerticalGridPresenter(args.getInt(ARG_FOCUS_ZOOM_FACTOR));
        // One column when the argument is missing.
        gridPresenter.setNumberOfColumns(args.getInt(ARG_NUM_COLUMNS, 1));
        FrameLayout root = new FrameLayout(inflater.getContext());
        gridViewHolder = gridPresenter.onCreateViewHolder(root);
        VerticalGridView gridView = gridViewHolder.getGridView();
        int paddingLeftRight = args.getInt(ARG_PADDING_LEFT_RIGHT);
        int paddingTopBottom = args.getInt(ARG_PADDING_TOP_BOTTOM);
        gridView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        // Room for a zoomed item at the edges.
        gridView.setClipToPadding(false);
        gridView.addOnScrollListener(titleMovingListener);
        root.addView(gridViewHolder.view);
        // Applies any presenter, listeners and items set before the view was created.
        bindGrid();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the holder set to null, bindGrid and getGridView skip the destroyed view until
        // onCreateView runs again.
        gridViewHolder = null;
    }

    private void bindGrid() {
        if (gridViewHolder != null) {
            // The listeners go on the presenter before onBindViewHolder, so this bind hands them
            // to the grid.
            gridPresenter.setOnItemViewClickedListener(onItemViewClickedListener);
            gridPresenter.setOnItemViewSelectedListener(onItemViewSelectedListener);
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);
        }
    }

    public void setItemPresenter(Presenter presenter) {
        adapter.setPresenter(presenter);
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
        bindGrid();
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
        bindGrid();
    }

    public void setOuterTitleView(TitleFragmentView titleView) {
        outerTitleView = titleView;
    }

    /**
     * Keeps the outer title in place while the column scrolls.
     */
    public void switchOfTitleMoving() {
        titleMoving = false;
    }

    public void setSearchAffordanceColor(int color) {
        if (outerTitleView != null) {
            outerTitleView.getTitleViewAdapter().setSearchAffordanceColors(new SearchOrbView.Colors(color));
        }
    }

    /**
     * Replaces the items; null empties the column.
     */
    public void setNewData(List<?> data) {
        adapter.clear();
        if (data != null) {
            // Adding at 0 to a cleared adapter keeps the list's order. The grid sees a removal and
            // an insertion, not a single change.
            adapter.addAll(0, data);
        }
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    public VerticalGridView getGridView() {
        // Null before onCreateView and after onDestroyView.
        return gridViewHolder != null ? gridViewHolder.getGridView() : null;
    }
}
