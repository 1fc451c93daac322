/*
 * Keeps its own copy of the channel list and binds each channel to a selectable card. The card
 * equal to the current channel is marked, and it shows its guide and catch-up block only when
 * asked. As a ChannelsAdapter it maps adapter positions to channels and to pages of
 * CHANNEL_ITEMS_ON_PAGE, and it merges loaded programmes into the listed channels by channel
 * number. Card taps and the two buttons resolve the channel at the holder's current position and
 * go to one ChannelClickListener.
 */
package com.tordanor.android.mobile.ui.tv.start;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Channel cards of the TV tab and of the live TV screen. The programmes of the channels come page
 * by page (CHANNEL_ITEMS_ON_PAGE channels a page) through addMediaData.
 */
public class MobTVAdapter extends RecyclerView.Adapter<MobTVAdapter.ViewHolder> implements ChannelsAdapter {

    /**
     * TVFragment hands the same page size to its presenter, so the presenter's pages and
     * positionToPage agree.
     */
    public static final int CHANNEL_ITEMS_ON_PAGE = 15;

    private final List<TVChannel> channels = new ArrayList<>();
    private TVChannel currentChannel;
    private boolean showCurrentChannelButtons;
    private ChannelClickListener channelClickListener;

    public void setChannelClickListener(ChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    /**
     * @param currentChannel            the channel whose card is marked, or null
     * @param showCurrentChannelButtons whether the marked card shows its guide and catch-up buttons
     */
    public void setChannels(List<TVChannel> channels, TVChannel currentChannel, boolean showCurrentChannelButtons) {
        this.channels.clear();
        this.channels.addAll(channels);
        this.currentChannel = currentChannel;
        this.showCurrentChannelButtons = showCurrentChannelButtons;
        notifyDataSetChanged();
    }

    public List<TVChannel> getChannels() {
        // Returns the internal list itself, not a copy. Changing it would bypass the adapter's
        // notifications.
        return channels;
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int adapterPosition) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return channels.get(adapterPosition);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        // Integer division: with 15 channels a page, positions 0 to 14 give page 0, 15 gives page
        // 1 and 31 gives page 2.
        return adapterPosition / CHANNEL_ITEMS_ON_PAGE;
    }

    /**
     * Gives each listed channel the programmes of the loaded channel with the same number.
     */
    @Override
    public void addMediaData(Map<Integer, TVChannel> loadedChannels) {
        for (int i = 0; i < channels.size(); i++) {
            TVChannel channel = channels.get(i);
            // Matching is by channel number. A listed channel whose number is not a key of the
            // loaded map stays untouched, and its row is not redrawn.
            TVChannel loaded = loadedChannels.get(channel.getChannelNumber());
            if (loaded != null) {
                // When the map holds this very object, its programmes are already in place, so
                // only the flag and the redraw are needed.
                if (loaded != channel) {
                    channel.setAllChildrenList(loaded.getAllChildrenList());
                }
                channel.setChildItemsLoaded(true);
                // Only matched rows are redrawn, so rows of pages not yet loaded keep their state.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mob_tv_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TVChannel channel = channels.get(position);
        // equals against a null current channel is false, so no card is marked when none was
        // given.
        boolean isCurrent = channel.equals(currentChannel);
        holder.card.setSelection(isCurrent);
        holder.channelInfo.setChannel(channel);
        // The block shows only on the marked card, and only when setChannels asked for the
        // buttons.
        holder.manageBlock.setVisibility(isCurrent && showCurrentChannelButtons ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final SelectableCardView card;
        final TVChannelInfo channelInfo;
        final View manageBlock;

        ViewHolder(View itemView) {
            super(itemView);
            card = (SelectableCardView) itemView;
            channelInfo = (TVChannelInfo) itemView.findViewById(R.id.tv_channel_info);
            manageBlock = itemView.findViewById(R.id.tv_item_manage_block);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel is looked up at click time, so the tap reports the channel now
                    // at this row. It is ignored while the row has no position.
                    TVChannel channel = channelAt();
                    if (channel != null && channelClickListener != null) {
                        channelClickListener.onChannelClick(channel);
                    }
                }
            });
            itemView.findViewById(R.id.tv_block_all_epg_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TVChannel channel = channelAt();
                    if (channel != null && channelClickListener != null) {
                        channelClickListener.onChannelEpgBtnClickListener(channel);
                    }
                }
            });
            itemView.findViewById(R.id.tv_block_all_catch_up_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TVChannel channel = channelAt();
                    if (channel != null && channelClickListener != null) {
                        channelClickListener.onChannelCatchUpClickListener(channel);
                    }
                }
            });
        }

        private TVChannel channelAt() {
            int position = getAdapterPosition();
            return position == RecyclerView.NO_POSITION ? null : channels.get(position);
        }
    }

    public interface ChannelClickListener {
        void onChannelClick(TVChannel channel);

        void onChannelEpgBtnClickListener(TVChannel channel);

        void onChannelCatchUpClickListener(TVChannel channel);
    }
}
