// Stand-in for leanback-v17's VerticalGridPresenter (not served by any registry): makes a
// VerticalGridView and shows an ObjectAdapter in it, zooming the focused item.
package android.support.v17.leanback.widget;

import android.content.res.Resources;
import android.support.v17.leanback.R;
import android.view.ViewGroup;

public class VerticalGridPresenter extends Presenter {
    /**
     * In leanback these constants belong to FocusHighlight, not VerticalGridPresenter, with the
     * same values.
     */
    public static final int ZOOM_FACTOR_SMALL = 1;
    public static final int ZOOM_FACTOR_MEDIUM = 2;
    public static final int ZOOM_FACTOR_LARGE = 3;
    public static final int ZOOM_FACTOR_XSMALL = 4;

    /**
     * Holds the grid and the adapter that feeds it.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        final ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter();

        public ViewHolder(VerticalGridView view) {
            super(view);
        }

        public VerticalGridView getGridView() {
            return (VerticalGridView) view;
        }
    }

    private final int focusZoomFactor;
    /**
     * Defaults to one column and is never checked here, while leanback's presenter throws
     * IllegalStateException when no count was set and IllegalArgumentException for a negative one.
     */
    private int numberOfColumns = 1;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    /**
     * focusZoomFactor is one of the ZOOM_FACTOR_ values, or 0 for no zoom.
     */
    public VerticalGridPresenter(int focusZoomFactor) {
        this.focusZoomFactor = focusZoomFactor;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
    }

    public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        VerticalGridView gridView = new VerticalGridView(parent.getContext());
        gridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(numberOfColumns);
        ViewHolder holder = new ViewHolder(gridView);
        holder.bridgeAdapter.setFocusZoom(getZoom(parent.getResources()));
        gridView.setAdapter(holder.bridgeAdapter);
        return holder;
    }

    /**
     * Binds an ObjectAdapter: the grid shows its items from then on.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.getGridView().setNumColumns(numberOfColumns);
        holder.bridgeAdapter.setOnItemViewClickedListener(onItemViewClickedListener);
        holder.bridgeAdapter.setOnItemViewSelectedListener(onItemViewSelectedListener);
        holder.bridgeAdapter.setAdapter((ObjectAdapter) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).bridgeAdapter.setAdapter(null);
    }

    private float getZoom(Resources resources) {
        int resId;
        switch (focusZoomFactor) {
            case ZOOM_FACTOR_SMALL:
                resId = R.fraction.lb_focus_zoom_factor_small;
                break;
            case ZOOM_FACTOR_MEDIUM:
                resId = R.fraction.lb_focus_zoom_factor_medium;
                break;
            case ZOOM_FACTOR_LARGE:
                resId = R.fraction.lb_focus_zoom_factor_large;
                break;
            case ZOOM_FACTOR_XSMALL:
                resId = R.fraction.lb_focus_zoom_factor_xsmall;
                break;
            default:
                return 1f;
        }
        return resources.getFraction(resId, 1, 1);
    }
}
