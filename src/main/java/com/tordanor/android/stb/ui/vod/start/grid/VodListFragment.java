/*
 * Builds a vertical list of leanback rows in code. The first row is fed page by page through
 * addMediaData, and a popular row exists only while it has movies. Cards of the first row report
 * positions to the registered OnLoadListeners as they are bound, which is how a paging loader can
 * learn to fetch more. A click in any row copies that row's items into a list and starts
 * VodPlayActivity with it.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the VOD screen: the movies of the chosen category or search, loaded page by page as
 * the row is scrolled, and the popular movies. A click plays the movie, with its row as the list
 * previous and next step through.
 */
public class VodListFragment extends Fragment implements DataLoader, DataKeeper<Content<Vod>> {
    /**
     * Holds the rows themselves; its ListRowPresenter also carries the click listener set in
     * onCreate.
     */
    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    private ArrayObjectAdapter mainAdapter;
    private ArrayObjectAdapter popularAdapter;
    private ListRow mainRow;
    private ListRow popularRow;
    private VerticalGridView rowsView;
    /**
     * Listeners registered through the DataLoader interface; each one hears every position
     * reported by first-row cards.
     */
    private final List<OnLoadListener> onLoadListeners = new ArrayList<>();

    private final OnItemViewClickedListener onVodClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Every item of the clicked row is cast to Vod, so rows must hold only Vod objects.
            ObjectAdapter rowAdapter = ((ListRow) row).getAdapter();
            ArrayList<Vod> vods = new ArrayList<>();
            for (int i = 0; i < rowAdapter.size(); i++) {
                vods.add((Vod) rowAdapter.get(i));
            }
            VodPlayActivity.moveToVodPlayScreen(getActivity(), vods, (Vod) item);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ListRowPresenter) rowsAdapter.getPresenter()).setOnItemViewClickedListener(onVodClickedListener);
        // Only the first row's presenter reports positions.
        mainAdapter = new ArrayObjectAdapter(new VodCardPresenter(true));
        popularAdapter = new ArrayObjectAdapter(new VodCardPresenter(false));
        // The header stays empty until setTitleForFirstRow gives one.
        mainRow = new ListRow(new HeaderItem(""), mainAdapter);
        popularRow = new ListRow(new HeaderItem(getString(R.string.stb_vod_popular)), popularAdapter);
        // Only the first row is added here; the popular row joins when setPopularVod gets movies.
        rowsAdapter.add(mainRow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rowsView = new VerticalGridView(inflater.getContext());
        rowsView.setAdapter(new ItemBridgeAdapter(rowsAdapter));
        return rowsView;
    }

    public ObjectAdapter getAdapter() {
        return rowsAdapter;
    }

    /**
     * The row's view holder while it is laid out, else null.
     */
    @Nullable
    public RowPresenter.ViewHolder findRowViewHolderByPosition(int position) {
        // Null before onCreateView has built the grid, or when that row has no view holder.
        ItemBridgeAdapter.ViewHolder holder = rowsView == null ? null
                : (ItemBridgeAdapter.ViewHolder) rowsView.findViewHolderForAdapterPosition(position);
        // Unwraps the row presenter's own holder from the bridge adapter's holder.
        return holder != null ? (RowPresenter.ViewHolder) holder.getViewHolder() : null;
    }

    public void setTitleForFirstRow(String title) {
        mainRow.setHeaderItem(new HeaderItem(title));
        // Only the first row, at index 0, is redrawn for the new header.
        rowsAdapter.notifyItemRangeChanged(0, 1);
    }

    /**
     * Empties both rows.
     */
    public void clearData() {
        clearMainData();
        setPopularVod(null);
    }

    /**
     * Empties the first row.
     */
    public void clearMainData() {
        mainAdapter.clear();
    }

    /**
     * Shows the popular movies in the second row; null or none removes the row.
     */
    public void setPopularVod(@Nullable List<Vod> vods) {
        popularAdapter.clear();
        if (vods != null && !vods.isEmpty()) {
            // Clearing and then adding at index 0 replaces the row's contents.
            popularAdapter.addAll(0, vods);
            // Guards against adding the row twice when popular movies are set again.
            if (rowsAdapter.indexOf(popularRow) < 0) {
                rowsAdapter.add(popularRow);
            }
        } else {
            // Removing a row that is not there leaves the rows unchanged.
            rowsAdapter.remove(popularRow);
        }
    }

    @Override
    public void addMediaData(Content<Vod> content) {
        // A null content or a null list adds nothing.
        if (content != null && content.getContent() != null) {
            // Appends at the end, so pages show in the order they are added.
            mainAdapter.addAll(mainAdapter.size(), content.getContent());
        }
    }

    @Override
    public void loadFinish() {
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.add(onLoadListener);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.remove(onLoadListener);
    }

    /**
     * A card of a movie: its picture and name. Cards of the first row report, as they are shown,
     * the position after theirs, so the page that follows is loaded in time.
     */
    private class VodCardPresenter extends Presenter {
        private final boolean reportsPositions;

        VodCardPresenter(boolean reportsPositions) {
            this.reportsPositions = reportsPositions;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_vod_card, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Vod vod = (Vod) item;
            ((TextView) viewHolder.view.findViewById(R.id.stb_vod_card_title)).setText(vod.getName());
            ImageView image = (ImageView) viewHolder.view.findViewById(R.id.stb_vod_card_image);
            if (vod.getSmallImageUrl() != null) {
                Picasso.with(viewHolder.view.getContext()).load(vod.getSmallImageUrl()).into(image);
            } else {
                image.setImageDrawable(null);
            }
            if (reportsPositions) {
                // Reports the index after this card, so binding card 19 reports 20. If the item is
                // not in the first row, indexOf gives -1 and 0 is reported.
                int nextPosition = mainAdapter.indexOf(item) + 1;
                // Iterates over a copy, so a listener may remove itself during the call without
                // breaking the loop.
                for (OnLoadListener listener : new ArrayList<>(onLoadListeners)) {
                    listener.OnLoadEvent(nextPosition);
                }
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
        }
    }
}
