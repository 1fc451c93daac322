/*
 * Holds a sorted copy of the day's recordings and two independent markers: selectedPosition, an
 * index into that copy, and playedVideo, an object compared with equals at bind time. setVideos
 * resets the selection but not playedVideo. The played mark therefore survives a change of list
 * and shows again when the same recording is listed. Every setter ends in notifyDataSetChanged, so
 * bound items redraw both states.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recordings of one day in time order. The clicked one is selected; the last played one is
 * marked (activated). The click listener sits on each item's root view.
 */
public class CatchUpVideoAdapter extends RecyclerView.Adapter<CatchUpVideoAdapter.ViewHolder> {

    /**
     * This is protected so that subclasses can format their text with it in formVideoText.
     */
    protected final Context context;
    private final View.OnClickListener onClickListener;
    private final List<CatchupHelper> videos = new ArrayList<>();
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Null until setPlayedCatchUpVideo is called. While it is null, no item is activated.
     */
    private CatchupHelper playedVideo;

    public CatchUpVideoAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    /**
     * A null list empties the adapter. The selection is cleared.
     */
    public void setVideos(List<CatchupHelper> newVideos) {
        videos.clear();
        if (newVideos != null) {
            videos.addAll(newVideos);
            // The sort uses CatchupHelper's own ordering, so every position this adapter hands out
            // refers to the sorted copy, not to the order of the list passed in.
            Collections.sort(videos);
        }
        // The old position would point at a different recording in the new list.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public void clear() {
        setVideos(null);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Any value is accepted. One outside the list leaves no item selected and makes
        // getSelectedVideo return null.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public CatchupHelper getSelectedVideo() {
        return selectedPosition >= 0 && selectedPosition < videos.size() ? videos.get(selectedPosition) : null;
    }

    /**
     * -1 when the recording is null or not in the list.
     */
    public int getVideoPosition(CatchupHelper video) {
        // indexOf finds the recording through CatchupHelper.equals, so an equal copy is found too.
        return video == null ? -1 : videos.indexOf(video);
    }

    /**
     * Selects a remembered position; one outside the list changes nothing.
     */
    public void setRestoredPosition(int position) {
        // A position saved against an earlier list is only checked to be in range here.
        if (position >= 0 && position < videos.size()) {
            setSelectedPosition(position);
        }
    }

    public void setPlayedCatchUpVideo(CatchupHelper video) {
        playedVideo = video;
        notifyDataSetChanged();
    }

    protected String formVideoText(CatchupHelper video) {
        return DateFormatUtils.formCatchUpTimeString(context, video) + "\n" + video.getName();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.stb16_catch_up_item, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CatchupHelper video = videos.get(position);
        holder.textView.setText(formVideoText(video));
        holder.itemView.setSelected(position == selectedPosition);
        // Selected and activated are separate view states, so one item can show both.
        holder.itemView.setActivated(video.equals(playedVideo));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be a TextView for this cast.
            textView = (TextView) itemView;
        }
    }
}
