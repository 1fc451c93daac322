// Stand-in for leanback-v17's OnItemViewClickedListener (not served by any registry).
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener {
    /**
     * rowViewHolder and row are null when the item is not inside a row (a plain grid).
     */
    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                       RowPresenter.ViewHolder rowViewHolder, Row row);
}
