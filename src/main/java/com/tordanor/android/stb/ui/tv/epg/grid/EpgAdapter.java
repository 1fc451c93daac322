/*
 * Feeds the programme guide rows of a VerticalDataLoader, one channel per row, taken from a
 * ChannelStorage and shown with logo, number, lock icon and a programme strip. prepareAdapter must
 * run first after attachment: it sets the time block, listeners and channel list, then scrolls to
 * the starting channel and focuses its row. Later, addMediaData merges loaded programme data and
 * rebinds the visible rows, while changeTime moves the shared time block and horizontal offset for
 * every row. The selected row is whichever child holds focus in the loader, and clicks or
 * chooseChannel hand that row's channel to the switch listener.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> implements ChannelsAdapter {
    /**
     * Rows per page for positionToPage; for example, position 31 maps to page 2 (31 / 15).
     */
    public static final int ITEMS_ON_PAGE = 15;
    private ChannelStorage innerChanelStorage;
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    private Context context;
    private long beginChannelID;

    private VerticalDataLoader verticalDataLoader;
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;

    /**
     * Horizontal offset given to every row's programme strip on bind, together with
     * currentTimeBlock; both are set only through changeTimeBlock.
     */
    private float curX;
    private long currentTimeBlock;
    /**
     * Passed to selectList on every bind; only changeTime sets it, so it stays false until then.
     */
    private boolean selectFirst;

    /**
     * One handler shared by all rows; it acts on the focused row, not on the view passed in.
     * channelSwitchListener is null until prepareAdapter runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TVChannel channel = getSelectedChannel();
            if (channel != null) {
                channelSwitchListener.switchOnChannel(channel, false);
            }
        }
    };

    /**
     * Storage starts empty and getItemCount reports its size, so no rows bind before
     * prepareAdapter supplies channels.
     */
    public EpgAdapter(Context context) {
        this.context = context;
        this.innerChanelStorage = new ChannelStorage();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The adapter only works inside a VerticalDataLoader; any other RecyclerView fails this
        // cast. Until it is attached, this field is null, so addMediaData and prepareAdapter must
        // not run before then.
        this.verticalDataLoader = (VerticalDataLoader) recyclerView;
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_epg_item, parent, false);
        EpgViewHolder epgViewHolder = new EpgViewHolder(view);

        // The listener is read only when a holder is created, so a later change of
        // onSelectedTimeChanged reaches only holders created after it.
        epgViewHolder.epgItem.getEpgProgrammesListItem().setOnSelectedTimeChangedListener(onSelectedTimeChanged);
        epgViewHolder.epgItem.getEpgProgrammesListItem().setEpgItem(epgViewHolder.epgItem);
        return epgViewHolder;
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        TVChannel channel = innerChanelStorage.getChannel(position);

        holder.epgItem.getEpgChannelLayout().getCaption().setText(channel.getName());
        holder.epgItem.getEpgChannelLayout().getChannelNumber().setText(String.valueOf(channel.getChannelNumber()));
        Picasso.with(context).load(channel.getSmallLogoUrl()).noPlaceholder().into(holder.epgItem.getEpgChannelLayout());

        // Lock status is computed once per bind and drives both the strip state and the lock icon.
        boolean isLockedNow = PinCodeUtils.pinCodeCheck(channel);

        Log.d("EPG", " channel " + channel.isChildItemsLoaded() + " " + (channel.getAllChildrenList() != null ? channel.getAllChildrenList().size() : "null"));
        // Until the channel's programmes are loaded, the strip gets a null list in LOADING state;
        // addMediaData later rebinds these rows with the data.
        if (channel.isChildItemsLoaded()) {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, curX, channel.getAllChildrenList(), isLockedNow ? EpgProgrammesListItem.ProgrammesState.LOCKED : EpgProgrammesListItem.ProgrammesState.OK);
        } else {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, curX, null, EpgProgrammesListItem.ProgrammesState.LOADING);
        }
        holder.epgItem.setOnClickListener(onClickListener);
        holder.epgItem.getEpgChannelLayout().setVisibilityLockedIcon(isLockedNow ? View.VISIBLE : View.GONE);

        // Only the focused position is selected and every other row is deselected, so rebinding
        // keeps one highlighted row.
        holder.epgItem.getEpgProgrammesListItem().selectList(position == getSelectedPosition(), selectFirst);
    }


    public void changeTime(long timePeriod, float curX, boolean selectFirst) {
        Log.d("EpgChannelAdapter", "changeTime");
        changeTimeBlock(timePeriod, curX);
        this.selectFirst = selectFirst;
        // Every row is marked: the visible ones are rebound now, and those off screen, cached ones
        // included, when they come back.
        notifyItemRangeChanged(0, getItemCount());
    }

    private void changeTimeBlock(long startDate, float curX) {
        this.curX = curX;
        // Only the start of the period holding startDate is kept, so any time inside the same
        // period gives the same block.
        currentTimeBlock = DateFormatUtils.getPeriod(startDate).first;
    }

    @Override
    public long getItemId(int position) {
        // The id is the channel number, not the position, so two channels with the same number
        // share an id.
        return innerChanelStorage.getChannel(position).getChannelNumber();
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int adapterPosition) {
        return innerChanelStorage.getChannel(adapterPosition);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        return adapterPosition / ITEMS_ON_PAGE;
    }


    @Override
    public int getItemCount() {
        return innerChanelStorage.getChannelsSize();
    }

    /**
     * Moves the highlight in the focused row's strip by delta; returns false when no holder is
     * laid out at the focused position, so the caller can handle the key another way.
     */
    public boolean moveProgrammeSelection(RecyclerView recyclerView, int delta) {
        EpgViewHolder vh = (EpgViewHolder) recyclerView.findViewHolderForAdapterPosition(getSelectedPosition());
        Log.d("EpgChannelAdapter", "moveProgrammeSelection  ViewHolder vh = " + vh);
        if (vh != null) {
            vh.epgItem.getEpgProgrammesListItem().selectNextProgramme(delta);
            return true;
        } else {
            return false;
        }
    }


    class EpgViewHolder extends RecyclerView.ViewHolder {
        EpgItem epgItem;

        EpgViewHolder(View itemView) {
            super(itemView);
            epgItem = ((EpgItem) itemView.findViewById(R.id.epg_item));
            epgItem.setFocusable(true);
            epgItem.setFocusableInTouchMode(true);
        }
    }

    private TVChannel getSelectedChannel() {
        // Resolves the channel in three steps: focused child, then its adapter position, then the
        // channel at that position in storage.
        return innerChanelStorage.getChannel(verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild()));
    }

    private int getSelectedPosition() {
        return verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild());
    }

    @Override
    public void addMediaData(Map<Integer, TVChannel> mediaDataMap) {
        // A null map is ignored. Only the visible range is notified; for example, first 3 and last
        // 10 mark 8 rows starting at 3. Off-screen rows pick up the new data when they are next
        // bound.
        if (mediaDataMap != null) {
            Log.d("EPG", " addMediaData " + mediaDataMap.size());
            innerChanelStorage.updateChannels(mediaDataMap);
            int first = verticalDataLoader.getRecyclerViewPositionHelper().findFirstVisibleItemPosition();
            int last = verticalDataLoader.getRecyclerViewPositionHelper().findLastVisibleItemPosition();
            notifyItemRangeChanged(first, last - first + 1);
        }
    }

    public void chooseChannel(RecyclerView recyclerView) {
        View selectedView = recyclerView.getFocusedChild();
        // Does nothing when the given view has no focused child; the channel itself is resolved
        // through the attached loader.
        if (selectedView != null) {
            TVChannel channel = getSelectedChannel();
            if (channel != null) {
                channelSwitchListener.switchOnChannel(channel, false);
            }
        }
    }

    public int prepareAdapter(long currentTimeBlock,
                              float curX,
                              List<TVChannel> channels,
                              EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged,
                              TVActivity.ChannelSwitchListener channelSwitchListener,
                              long beginChannelID) {
        // Time and listeners are stored before the data-set change, so the rebinds it triggers
        // already see them.
        changeTimeBlock(currentTimeBlock, curX);
        this.onSelectedTimeChanged = onSelectedTimeChanged;
        this.channelSwitchListener = channelSwitchListener;
        this.beginChannelID = beginChannelID;
        innerChanelStorage.setChannels(channels);
        notifyDataSetChanged();

        int selectedItem = prepareAfterFirstLoad();
        verticalDataLoader.scrollToPosition(selectedItem);
        // Right after notifyDataSetChanged and scrollToPosition, layout may not have run yet, so
        // this can be null; focus is then not requested here.
        RecyclerView.ViewHolder view = verticalDataLoader.findViewHolderForAdapterPosition(selectedItem);
        if (view != null) {
            view.itemView.requestFocus();
        }
        // The chosen position is returned even when focus could not be set.
        return selectedItem;
    }

    private int prepareAfterFirstLoad() {
        // A beginChannelID not found in storage (-1) falls back to the first row.
        int selectedItem = innerChanelStorage.findChannelById(beginChannelID);
        if (selectedItem == -1) {
            selectedItem = 0;
        }
        return selectedItem;
    }

    public int getAdapterPositionBtChannel(long channelId) {
        TVChannel channel = innerChanelStorage.getChannelById(channelId);
        if (channel != null) {
            return innerChanelStorage.getAdapterPositionBtChannel(channel);
        } else {
            // An unknown id gives 0, the same as the first row.
            return 0;
        }
    }
}
