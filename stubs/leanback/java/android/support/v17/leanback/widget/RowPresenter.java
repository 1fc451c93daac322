// Stand-in for leanback-v17's RowPresenter (not served by any registry): a presenter of rows that
// tells its listeners about the items inside them.
package android.support.v17.leanback.widget;

import android.view.View;

public abstract class RowPresenter extends Presenter {

    /**
     * Holds a row's view and the row bound to it.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        private Row row;

        public ViewHolder(View view) {
            super(view);
        }

        public final Row getRow() {
            return row;
        }
    }

    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;

    public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
    }

    public final OnItemViewClickedListener getOnItemViewClickedListener() {
        return onItemViewClickedListener;
    }

    public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    public final OnItemViewSelectedListener getOnItemViewSelectedListener() {
        return onItemViewSelectedListener;
    }

    /**
     * Subclasses call this first, so the holder knows its row.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ((ViewHolder) viewHolder).row = (Row) item;
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).row = null;
    }
}
