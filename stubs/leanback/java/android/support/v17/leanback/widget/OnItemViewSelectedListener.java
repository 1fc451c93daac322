// Stand-in for leanback-v17's OnItemViewSelectedListener (not served by any registry).
package android.support.v17.leanback.widget;

public interface OnItemViewSelectedListener {
    /**
     * Called when an item's view takes focus; rowViewHolder and row are null outside rows.
     */
    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                        RowPresenter.ViewHolder rowViewHolder, Row row);
}
