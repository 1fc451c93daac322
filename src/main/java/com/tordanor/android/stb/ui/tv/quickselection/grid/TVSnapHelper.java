/*
 * Snaps a channel list or grid so that scrolling stops with the start row of the focused row's
 * page aligned to the top or left edge. findSnapView picks the first row of the page that holds
 * the focused or first fully visible row, and calculateDistanceToFinalSnap measures how far that
 * view is from the start edge. Page height comes from calcRowsOnPage, which must be called for
 * paging to apply; until then each row counts as its own page start. Rows are converted to item
 * positions through the span count read when the helper is attached.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.utils.UtilsCore;

public class TVSnapHelper extends LinearSnapHelper {

    /**
     * Created lazily for the first layout manager passed in and reused after that.
     */
    private OrientationHelper mVerticalHelper;
    private OrientationHelper mHorizontalHelper;

    private RecyclerView recyclerView;

    /**
     * Rows per page; stays 0 until calcRowsOnPage runs.
     */
    private int rowsOnPage = 0;
    /**
     * Items per row: the GridLayoutManager span count, otherwise 1.
     */
    private int spanCount = 1;

    /**
     * The span count is read here, so the layout manager must be set on the RecyclerView before
     * attaching.
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);

        if (recyclerView != null) {
            this.recyclerView = recyclerView;

            RecyclerView.LayoutManager m = recyclerView.getLayoutManager();
            if (m != null) {
                if (m instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) m).getSpanCount();
                } else {
                    spanCount = 1;
                }
            }
        }
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];

        int targetViewPosition = layoutManager.getPosition(targetView);
        Log.d("SNAP", " targetViewPosition " + targetViewPosition);

        if (layoutManager.canScrollHorizontally()) {
            // Only axes the layout manager can scroll get a nonzero distance.
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Distance from the view's decorated start to the padded start, e.g. a start of 150 with 20
     * padding scrolls by 130 to bring the view to the edge.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // LinearLayoutManager includes GridLayoutManager; any other layout manager uses the
        // default center snapping.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return getStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return getStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else {
            return super.findSnapView(layoutManager);
        }
    }

    private boolean isViewPageStart(RecyclerView.LayoutManager layoutManager, int viewPosition) {
        int pagePosition = getInPagePosition(layoutManager, viewPosition);
        // Returning true when the in-page index is 0 also keeps the later modulo from dividing by
        // zero.
        if (pagePosition == 0) {
            return true;
        } else if (viewPosition % getInPagePosition(layoutManager, viewPosition) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures an unattached TVChannelItem with no size limits and fits it into 90% of the display
     * height, e.g. (1080 - 108) / 120 = 8 rows.
     */
    public int calcRowsOnPage(RecyclerView recyclerView) {
        Point displaySize = UtilsCore.getDisplaySize(recyclerView.getContext());

        TVChannelItem item = new TVChannelItem(recyclerView.getContext());

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(widthSpec, heightSpec);
        Log.d("SPAN", " item h " + item.getMeasuredHeight() + " grid height ");

        rowsOnPage = (int) ((displaySize.y - displaySize.y * 0.1) / item.getMeasuredHeight());
        return rowsOnPage;
    }

    private int getInPagePosition(RecyclerView.LayoutManager llm, int viewPosition) {
        Log.d("SNAP", " rowsOnPage " + rowsOnPage);
        // For 8 rows per page, row 13 is at index 5 in its page; with no page size every row is at
        // index 0.
        return rowsOnPage != 0 ? viewPosition % rowsOnPage : 0;
    }

    private int positionToRow(int position) {
        return position / spanCount;
    }

    private int rowToPosition(int row) {
        return row * spanCount;
    }

    private int rowCount(RecyclerView.LayoutManager layoutManager) {
        // Uses integer division plus one, e.g. 10 items in 4 columns gives 3.
        return (layoutManager.getItemCount() / spanCount) + 1;
    }


    private View getStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        boolean isLastItem;
        int firstVisiblePosition;
        int lastVisiblePosition;
        // For grids, the first fully visible item is turned into a row; the last one is kept as an
        // item position so it can be compared with the final item.
        if (layoutManager instanceof GridLayoutManager) {
            firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            firstVisiblePosition = positionToRow(firstVisiblePosition);

            lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            isLastItem = lastVisiblePosition == layoutManager.getItemCount() - 1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            isLastItem = lastVisiblePosition == layoutManager.getItemCount() - 1;
        } else {
            firstVisiblePosition = 0;
            isLastItem = false;
        }

        Log.d("SNAP", " snapHelper isViewPageStart " + isViewPageStart(layoutManager, firstVisiblePosition) + " " + firstVisiblePosition);

        int startPagePosition = 0;

        // No snap is made when nothing is fully visible (-1) or when the last item is already
        // fully visible, so the list can rest at its end.
        if (firstVisiblePosition != -1 && !isLastItem) {
            View child = null;

            int focusedPosition = firstVisiblePosition;

            View focusedView = layoutManager.getFocusedChild();
            if (focusedView != null) {
                // The focused item's row takes priority over the first visible row, so the page
                // follows remote-control focus.
                focusedPosition = positionToRow(layoutManager.getPosition(focusedView));
            }

            int inPagePosition = getInPagePosition(layoutManager, focusedPosition);
            // For example, focused row 13 with 8 rows per page gives start row 8, which is item 32
            // in 4 columns.
            startPagePosition = focusedPosition - inPagePosition;


            if (startPagePosition < 0) {
                startPagePosition = 0;
            } else if (startPagePosition > rowCount(layoutManager)) {
                startPagePosition = rowCount(layoutManager);
            }

            child = layoutManager.findViewByPosition(rowToPosition(startPagePosition));
            Log.d("SNAP", " focusedPosition " + focusedPosition + " inPagePosition " + inPagePosition + " startPagePosition " + startPagePosition + " helper.getDecoratedStart(child) ");
            // When the page's start row is not laid out, a smooth scroll is started toward it and
            // no snap target is returned.
            if (child == null) {
                recyclerView.smoothScrollToPosition(rowToPosition(startPagePosition));
                return null;
            }

            // A child at or above the start edge gives no snap target, so scrolling is not
            // reversed.
            if (helper.getDecoratedStart(child) > 0) {
                return child;
            } else {
                return null;
            }
        }
        return null;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
