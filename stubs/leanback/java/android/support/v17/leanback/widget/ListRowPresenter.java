// Stand-in for leanback-v17's ListRowPresenter (not served by any registry): shows a ListRow as its
// header's title above a horizontal list of the row's items.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Items are not zoomed on focus here, while leanback's ListRowPresenter zooms them by its default
 * medium factor.
 */
public class ListRowPresenter extends RowPresenter {

    /**
     * A row's view: its title above the list of its items.
     */
    public static class ViewHolder extends RowPresenter.ViewHolder {
        final TextView headerView;
        final ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter();

        ViewHolder(View view, TextView headerView) {
            super(view);
            this.headerView = headerView;
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        // A plain TextView and a RecyclerView with a horizontal LinearLayoutManager take the place
        // of leanback's row header presenter and HorizontalGridView.
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView headerView = new TextView(context);
        headerView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        rowLayout.addView(headerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView gridView = new RecyclerView(context);
        gridView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rowLayout.addView(gridView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder holder = new ViewHolder(rowLayout, headerView);
        holder.bridgeAdapter.setRowViewHolder(holder);
        gridView.setAdapter(holder.bridgeAdapter);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        ViewHolder holder = (ViewHolder) viewHolder;
        ListRow row = (ListRow) item;
        HeaderItem header = row.getHeaderItem();
        holder.headerView.setText(header == null ? null : header.getName());
        holder.headerView.setVisibility(header == null ? View.GONE : View.VISIBLE);
        holder.bridgeAdapter.setOnItemViewClickedListener(getOnItemViewClickedListener());
        holder.bridgeAdapter.setOnItemViewSelectedListener(getOnItemViewSelectedListener());
        holder.bridgeAdapter.setAdapter(row.getAdapter());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ViewHolder) viewHolder).bridgeAdapter.setAdapter(null);
        super.onUnbindViewHolder(viewHolder);
    }
}
