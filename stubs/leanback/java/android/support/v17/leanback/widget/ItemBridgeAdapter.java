// Stand-in for leanback-v17's ItemBridgeAdapter (not served by any registry): shows an
// ObjectAdapter's items in a RecyclerView through the adapter's presenter, tells the click and
// selection listeners about them and zooms the focused item.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Leanback's ItemBridgeAdapter has no click or selection listeners, row holder or focus zoom of
 * its own; those setters exist only in this stub.
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    /**
     * The RecyclerView holder around a presenter's holder and the item bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter.ViewHolder presenterViewHolder;
        Object item;

        ViewHolder(Presenter.ViewHolder presenterViewHolder) {
            super(presenterViewHolder.view);
            this.presenterViewHolder = presenterViewHolder;
        }

        public Presenter.ViewHolder getViewHolder() {
            return presenterViewHolder;
        }
    }

    private ObjectAdapter adapter;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private RowPresenter.ViewHolder rowViewHolder;
    private float focusZoom = 1f;

    private final ObjectAdapter.DataObserver dataObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public ItemBridgeAdapter(ObjectAdapter adapter) {
        setAdapter(adapter);
    }

    public ItemBridgeAdapter() {
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(dataObserver);
        }
        notifyDataSetChanged();
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
    }

    /**
     * The row whose items this adapter shows, handed to the listeners; null for a plain grid.
     */
    public void setRowViewHolder(RowPresenter.ViewHolder rowViewHolder) {
        this.rowViewHolder = rowViewHolder;
    }

    /**
     * Scale of the focused item; 1 leaves it as it is.
     */
    public void setFocusZoom(float focusZoom) {
        this.focusZoom = focusZoom;
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored and every item goes through the adapter's one presenter, where
        // leanback's adapter picks a presenter and view type per item through a PresenterSelector.
        final ViewHolder holder = new ViewHolder(adapter.getPresenter().onCreateViewHolder(parent));
        final View view = holder.itemView;
        final View.OnFocusChangeListener presenterFocusListener = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusZoom != 1f) {
                    float scale = hasFocus ? focusZoom : 1f;
                    v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
                }
                // Selection is reported here when an item's view gains focus, while leanback's
                // grid and row presenters report it when the grid selects a child.
                if (hasFocus && onItemViewSelectedListener != null) {
                    onItemViewSelectedListener.onItemSelected(holder.presenterViewHolder, holder.item,
                            rowViewHolder, rowViewHolder == null ? null : rowViewHolder.getRow());
                }
                if (presenterFocusListener != null) {
                    presenterFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        if (onItemViewClickedListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemViewClickedListener != null) {
                        onItemViewClickedListener.onItemClicked(holder.presenterViewHolder, holder.item,
                                rowViewHolder, rowViewHolder == null ? null : rowViewHolder.getRow());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item = adapter.get(position);
        adapter.getPresenter().onBindViewHolder(holder.presenterViewHolder, holder.item);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (adapter != null) {
            adapter.getPresenter().onUnbindViewHolder(holder.presenterViewHolder);
        }
        holder.item = null;
    }
}
