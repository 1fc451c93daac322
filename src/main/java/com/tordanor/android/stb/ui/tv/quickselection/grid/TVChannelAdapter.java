/*
 * Shows TV channels from a ChannelStorage as a focusable grid, where clicking an item switches to
 * that channel and hides the grid, and focusing one reports it to a listener. Adapter positions
 * are mapped to channels through the storage, which also applies the search filter and takes
 * incremental updates. The selected channel is highlighted on bind, and the first bind of position
 * 0 takes initial focus once. The owning screen must call setListeners before a click occurs, and
 * the adapter must be attached to a VerticalDataLoader.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;

import java.util.List;
import java.util.Map;

public class TVChannelAdapter extends RecyclerView.Adapter<TVChannelAdapter.TVChannelViewHolder> implements ChannelsAdapter {
    public static final int CHANNEL_ITEMS_ON_PAGE = 40;

    /**
     * Holds the channel list and filter; every position lookup in this adapter goes through it.
     */
    private ChannelStorage internalStorage;
    /**
     * Set on attach and used by the click and focus listeners to turn a child view into an adapter
     * position.
     */
    private VerticalDataLoader recyclerView;
    private Context context;

    /**
     * Channel drawn as selected in onBindViewHolder; compared with equals.
     */
    private Channel selectedChannel;
    /**
     * Channel whose item last gained focus, kept so addMediaData can report it again after an
     * update.
     */
    private TVChannel lastFocusedChannel;

    private TVActivity.ChannelSwitchListener onChannelSwitchListener;
    private HideGridListener onHideGridListener;
    private FocusChanged onFocusChangeListener;

    /**
     * Cleared after the first bind of position 0, so initial focus is requested only once.
     */
    private boolean isNeedFirstFocus = true;

    public TVChannelAdapter(Context context) {
        internalStorage = new ChannelStorage();
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerV) {
        super.onAttachedToRecyclerView(recyclerV);
        // The cast fails unless the RecyclerView is a VerticalDataLoader.
        recyclerView = (VerticalDataLoader) recyclerV;
    }

    @Override
    public TVChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_tv_channel_item_layout, parent, false);
        return new TVChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TVChannelViewHolder holder, int position) {
        Channel channel = internalStorage.getChannel(position);
        holder.channelItem.setChannel(channel);

        holder.channelItem.setSelected(selectedChannel != null && selectedChannel.equals(channel));

        holder.channelItem.setOnClickListener(onClickListener);
        holder.channelItem.setOnExternalFocusChangeListener(onAdapterFocusChangeListener);
        // Position 0 takes focus only while the flag is set, so rebinding it later does not pull
        // focus back to the start.
        if (isNeedFirstFocus) {
            if (position == 0) {
                holder.channelItem.requestFocus();
                isNeedFirstFocus = false;
            }
        }
    }

    public void changeSelection(Channel channel) {
        // Both positions are looked up before selectedChannel changes, so the old item can be
        // rebound without its highlight.
        int newPosition = internalStorage.getAdapterPositionBtChannel(channel);
        int oldPosition = internalStorage.getAdapterPositionBtChannel(selectedChannel);

        selectedChannel = channel;

        notifyItemChanged(oldPosition);
        notifyItemChanged(newPosition);

    }

    private int getPositionByElement(TVChannel media) {

        return internalStorage.getAdapterPositionBtChannel(media);
    }

    public int getSelectedChannelPosition() {
        if (selectedChannel != null) {
            // Falls back to position 0 when nothing is selected.
            return getPositionByElement((TVChannel) selectedChannel);
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public TVChannel getChannelByAdapterPosition(int adapterPosition) {
        // Out-of-range positions, such as RecyclerView.NO_POSITION (-1), give null instead of
        // reaching the storage.
        return (adapterPosition >= 0 && adapterPosition < getItemCount()) ? internalStorage.getChannel(adapterPosition) : null;
    }

    @Override
    public int positionToPage(int adapterPosition) {
        // Paging is not used here, so every position maps to page 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return internalStorage.getChannelsSize();
    }

    @Override
    public void addMediaData(Map<Integer, TVChannel> data) {
        if (data != null) {
            Log.d("Keeper", " addMediaData " + data.size());
            internalStorage.updateChannels(data);
            if (lastFocusedChannel != null && onFocusChangeListener != null) {
                // The map is keyed by channel number, so the last focused channel is reported
                // again only when the update contains an entry under its number.
                if (data.get(lastFocusedChannel.getChannelNumber()) != null) {
                    onFocusChangeListener.focusChanged(lastFocusedChannel);
                }
            }
        }
    }

    public void setListeners(TVActivity.ChannelSwitchListener onChannelSwitchListener,
                             HideGridListener gridListener,
                             FocusChanged onFocusChangeListener) {
        this.onChannelSwitchListener = onChannelSwitchListener;
        this.onHideGridListener = gridListener;
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setMedia(List<TVChannel> data, long selectedChannelId) {
        internalStorage.setChannels(data);

        // The selection is resolved from the stored channels by id before the full refresh rebinds
        // the items.
        selectedChannel = internalStorage.getChannelById(selectedChannelId);

        this.notifyDataSetChanged();
    }

    public void setMedia(List<TVChannel> data) {
        // The first channel is selected by default, and an empty list passes -1 as the id.
        long selectedChannelId = data.size() > 0 ? data.get(0).getId() : -1;
        setMedia(data, selectedChannelId);
    }

    public void setSearch(String query) {
        // An empty query becomes null, so the filter is cleared; a null query also stays null.
        String filterValue = query != null && query.isEmpty() ? null : query;
        internalStorage.setFilter(filterValue);
        this.notifyDataSetChanged();

    }

    class TVChannelViewHolder extends RecyclerView.ViewHolder {
        TVChannelItem channelItem;

        TVChannelViewHolder(View itemView) {
            super(itemView);
            channelItem = (TVChannelItem) itemView.findViewById(R.id.tv_channel_item);
            // Focusable in touch mode as well, so requestFocus in onBindViewHolder can succeed in
            // either input mode.
            channelItem.setFocusableInTouchMode(true);
            channelItem.setFocusable(true);

        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int adapterPosition = recyclerView.getChildAdapterPosition(v);
            // A view that is leaving or not yet laid out has no adapter position and is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            TVChannel clickedChannel = internalStorage.getChannel(adapterPosition);
            // Dereferenced without a null check, so setListeners must have been called before any
            // click.
            onChannelSwitchListener.switchOnChannel(clickedChannel, false);
            onHideGridListener.hideGrid();

        }
    };

    private View.OnFocusChangeListener onAdapterFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus counts; losing focus leaves lastFocusedChannel unchanged.
            if (hasFocus) {
                int adapterPosition = recyclerView.getChildAdapterPosition(v);
                lastFocusedChannel = getChannelByAdapterPosition(adapterPosition);
                if (onFocusChangeListener != null && lastFocusedChannel != null) {
                    onFocusChangeListener.focusChanged(lastFocusedChannel);
                }
            }
        }
    };

    public interface HideGridListener {
        void hideGrid();
    }

    public interface FocusChanged {
        void focusChanged(TVChannel channel);
    }
}
