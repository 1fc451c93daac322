/*
 * Backs a RecyclerView of channels with one owned list and a single selected position. setChannels
 * replaces the list and finds the previous selection again by channel id. setSelectedPosition and
 * setRestoredPosition move the selection, and every change ends in notifyDataSetChanged so
 * onBindViewHolder re-marks the selected item. focusOnSelectedChannel gives D-pad focus to that
 * item, and subclasses change only the item text through formChannelText.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels with catch-up, one selected at a time (the first one until the user chooses). The
 * click listener sits on each item's root view.
 */
public class CatchUpChannelsAdapter extends RecyclerView.Adapter<CatchUpChannelsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final View.OnClickListener onClickListener;
    private final List<TVChannel> channels = new ArrayList<>();
    /**
     * This stays NO_POSITION (-1) while nothing is selected. The getters treat any value outside
     * the list as no selection.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public CatchUpChannelsAdapter(Context context, View.OnClickListener onClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    /**
     * Keeps the selected channel when it is still in the new list; otherwise the first one is
     * selected.
     */
    public void setChannels(List<TVChannel> newChannels) {
        // The selected channel is read before clearing, because selectedPosition points into the
        // old list.
        TVChannel selected = getSelectedChannel();
        channels.clear();
        channels.addAll(newChannels);
        // The match is by id. If channel id 7 sat at position 4 and is now at 1, the selection
        // becomes 1.
        int position = selected == null ? -1 : getChannelPosition(selected);
        selectedPosition = position != -1 ? position : (channels.isEmpty() ? RecyclerView.NO_POSITION : 0);
        // Rebinding every item moves the selected mark to the new position.
        notifyDataSetChanged();
    }

    public TVChannel getChannelById(long channelId) {
        // The cast assumes that the element UtilsCore finds in channels is a TVChannel.
        return (TVChannel) UtilsCore.findElementById(channels, channelId);
    }

    public int getChannelPosition(TVChannel channel) {
        for (int i = 0; i < channels.size(); i++) {
            // Ids are compared rather than objects, so a fresh copy of the same channel still
            // matches. The result is -1 when no id matches.
            if (channels.get(i).getId() == channel.getId()) {
                return i;
            }
        }
        return -1;
    }

    public TVChannel getSelectedChannel() {
        // The range check makes NO_POSITION, or a position past the end of a shorter list, give
        // null.
        return selectedPosition >= 0 && selectedPosition < channels.size() ? channels.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Any value is taken as it is. One outside the list leaves no item marked and makes
        // getSelectedChannel return null.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selects a remembered position; one outside the list changes nothing.
     */
    public void setRestoredPosition(int position) {
        if (position >= 0 && position < channels.size()) {
            setSelectedPosition(position);
        }
    }

    /**
     * The channel id, or NO_ID outside the list.
     */
    @Override
    public long getItemId(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position).getId() : RecyclerView.NO_ID;
    }

    /**
     * Puts the D-pad focus on the selected channel once its item is laid out.
     */
    public void focusOnSelectedChannel(RecyclerView recyclerView) {
        // This is null when the selected position has no laid-out view, and then the focus stays
        // where it is.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }

    protected String formChannelText(TVChannel channel) {
        // For example, channel number 12 named "News" reads "12. News".
        return channel.getChannelNumber() + ". " + channel.getName();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.stb16_catch_up_item, parent, false);
        // All items share one listener, and it receives the item's root view.
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(formChannelText(channels.get(position)));
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }
    }
}
