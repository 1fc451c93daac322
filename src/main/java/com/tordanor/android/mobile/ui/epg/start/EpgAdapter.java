/*
 * Drives an expandable channel list in which each channel header opens to show its programmes for
 * one of three days: yesterday, today or tomorrow. setChannels installs the channels, marks their
 * programmes unloaded and computes the three day boundaries. addMediaData later fills in
 * programmes by channel number, gives today's bounds to channels with an empty filter range, and
 * expands any channel queued in waitListForOpen. Header clicks pass through PinCodeLogic before
 * toggling, and date buttons set the channel's bounds and rebind the list.
 * lockedGroupExpandedExist records that a locked channel was bound expanded, so touches, lock
 * events and the fragment's resume can collapse locked channels once the PIN time is over.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListPosition;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class EpgAdapter
        extends ExpandableAdapter<Programme, EpgAdapter.EpgViewHolderHeader, EpgAdapter.EpgViewHolderChild>
        implements ChannelsAdapter, PinCodeLogic.PinCodeClient {

    /**
     * Page size shared with the presenter and the fragment. Pages count channel groups, not rows,
     * so group 31 is on page 31 / 15 = 2 however many rows are expanded above it.
     */
    static final int CHANNEL_ITEMS_ON_PAGE = 15;

    /**
     * Set while binding an expanded locked header. Cleared by setChannels and after a collapse
     * pass, so the group scan in collapseLockedChannelsIfNeeded runs only when such a group may be
     * open.
     */
    private boolean lockedGroupExpandedExist = false;

    private RecyclerView recyclerView;
    private PinCodeLogic pinCodeLogic;
    private PinCodeLogic.PinCodeView pinCodeManager;

    /**
     * Local day starts from calculateDataPeriod. onBindGroupViewHolder calls getTime on them and
     * the header constructor builds labels from them, so setChannels has to run before any header
     * is created or bound.
     */
    private Date todayPeriodStart;
    private Date yesterdayPeriodStart;
    private Date tomorrowPeriodStart;

    /**
     * Channels the fragment wants expanded automatically; addMediaData removes each one once its
     * programmes arrive, whether or not it can be expanded.
     */
    LinkedList<TVChannel> waitListForOpen = new LinkedList<>();

    private ScreenLauncher screenLauncher;

    public void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    /**
     * The context is not kept; the PIN objects take theirs from the RecyclerView in
     * onAttachedToRecyclerView.
     */
    EpgAdapter(Context context) {
    }

    /**
     * OK forwards the entered PIN to pinCodeLogic, which exists only while attached; cancel does
     * nothing here.
     */
    private EpgPinCodeViewManager.PinCodeLayoutButtonClickListener pinCodeLayoutButtonClickListener = new EpgPinCodeViewManager.PinCodeLayoutButtonClickListener() {
        @Override
        public void onOKButtonClickListener() {
            pinCodeLogic.pinCodeEntered();
        }

        @Override
        public void onCancelButtonClickListener() {
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Every touch on the list gives expired locked channels a chance to collapse.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                collapseLockedChannelsIfNeeded();
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work.
                return false;
            }
        });
        // The PIN view manager needs the RecyclerView's context, so it and PinCodeLogic are built
        // on attach; the adapter registers as a client of both.
        pinCodeManager = new EpgPinCodeViewManager(recyclerView.getContext(), pinCodeLayoutButtonClickListener);
        pinCodeManager.addPinCodeClient(this);
        pinCodeLogic = new PinCodeLogic(pinCodeManager);
        pinCodeLogic.addPinCodeClient(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Destroys the PIN manager and drops the references; onExpandListener, onPinPassed and the
        // click listeners dereference recyclerView or pinCodeLogic, so they rely on the adapter
        // being attached.
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        ((EpgPinCodeViewManager) pinCodeManager).destroy();
        pinCodeManager = null;
        pinCodeLogic = null;
    }

    /**
     * Collapses every expanded locked channel, but only when a locked group was bound expanded and
     * PinCodeUtils reports the PIN valid time as over; in any other case nothing changes and the
     * flag stays set.
     */
    public void collapseLockedChannelsIfNeeded() {
        if (lockedGroupExpandedExist) {
            if (PinCodeUtils.pinCodeValidTimeFinished()) {
                int groupsSize = expandableList.groups.size();
                for (int i = 0; i < groupsSize; i++) {
                    Channel ch = (Channel) expandableList.groups.get(i);
                    if (ch.isLocked()) {
                        if (expandCollapseController.isGroupExpandedByGroupPosition(i)) {
                            // toggleGroup on a group that is expanded collapses it.
                            expandCollapseController.toggleGroup(ch);
                        }
                    }
                }
                lockedGroupExpandedExist = false;
            }
        }
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int adapterPosition) {
        // A flat position can be a header or a programme row; either maps back to its owning
        // channel.
        ExpandableListPosition expandableListPosition = expandableList.getUnflattenedPosition(adapterPosition);
        return (TVChannel) expandableList.getExpandableGroup(expandableListPosition);
    }

    @Override
    public int positionToPage(int adapterPosition) {
        ExpandableListPosition expandableListPosition = expandableList.getUnflattenedPosition(adapterPosition);
        // A programme row under group 20 gives groupPos 20, so page 20 / 15 = 1.
        return expandableListPosition.groupPos / CHANNEL_ITEMS_ON_PAGE;
    }

    public void setChannels(List<TVChannel> data) {
        for (TVChannel channel : data) {
            // Headers show the loading text until addMediaData sets this flag back to true.
            channel.setChildItemsLoaded(false);
        }
        lockedGroupExpandedExist = false;
        setParentItemList(data);
        // Recomputed on every call, so a list set after midnight uses the new days.
        calculateDataPeriod();
    }

    public void addChannelToWaitListForExpand(TVChannel tvChannel) {
        waitListForOpen.addLast(tvChannel);
    }

    private void calculateDataPeriod() {
        // Start of the current local day; the other two boundaries are derived from it.
        todayPeriodStart = DateFormatUtils.getDatePartAsDate(new Date().getTime());
        // Each boundary is shifted from today's start into the next or previous day, 36 h ahead or
        // 12 h back so that a 23 or 25 hour day still lands there, and then passed through
        // getDatePartAsDate again.
        tomorrowPeriodStart = DateFormatUtils.getDatePartAsDate(todayPeriodStart.getTime() + 129600000L);
        yesterdayPeriodStart = DateFormatUtils.getDatePartAsDate(todayPeriodStart.getTime() - 43200000L);
    }

    @Override
    public void addMediaData(Map<Integer, TVChannel> data) {
        if (data != null) {
            for (int i = 0; i < expandableList.groups.size(); i++) {
                TVChannel channel = (TVChannel) expandableList.groups.get(i);

                TVChannel channelFilled = data.get(channel.getChannelNumber());
                if (channelFilled != null) {
                    channel.setChildItemsLoaded(true);

                    // Equal start and end means no day has been picked yet, so today applies; a
                    // day already chosen with the date buttons is kept.
                    if (channel.getFilterChildrenStart() == channel.getFilterChildrenTimeEnd()) {
                        channel.setBounds(todayPeriodStart.getTime(), tomorrowPeriodStart.getTime());
                    }

                    // Only the programme list is taken over; the group object the adapter holds
                    // stays the same instance.
                    channel.setAllChildrenList(channelFilled.getAllChildrenList());

                    //try to open the previously chosen channel
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                        if (channelFilled.getAllChildrenList() != null && channelFilled.getAllChildrenList().size() > 0) {
                            // Toggling expands the queued channel; with no programmes only its
                            // header is redrawn so the count text updates.
                            expandCollapseController.toggleGroup(channel);
                        } else {
                            // getFlattenedGroupIndex turns group index i into an adapter position,
                            // which expanded groups above it push down.
                            notifyItemChanged(expandableList.getFlattenedGroupIndex(i));
                        }
                    } else {
                        notifyItemChanged(expandableList.getFlattenedGroupIndex(i));
                    }
                }
            }
        }
    }

    public EpgViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.epg_list_item_header, parent, false);
        return new EpgViewHolderHeader(v);
    }

    public EpgViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new EpgViewHolderChild(view);
    }

    /**
     * The row's tag holds the programme last drawn; texts are rewritten only when the tag is a
     * different object (compared by reference), so rebinding the same programme skips time
     * formatting. A null child clears both texts and the tag.
     */
    public void onBindChildViewHolder(EpgViewHolderChild holder, final int flatPosition, ParentItem group, int childIndex) {
        Programme programme = (Programme) group.getChildItems().get(childIndex);
        if (programme != null) {
            if (holder.itemView.getTag() == null || holder.itemView.getTag() != programme) {
                holder.itemView.setTag(programme);
                holder.programmeName.setText(programme.getTitle());
                holder.programmeTime.setText(DateFormatUtils.formProgrammeTimeString(holder.programmeTime.getContext().getApplicationContext(), programme));
            }
        } else {
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.programmeName.setText("");
            holder.programmeTime.setText("");
        }
    }

    @Override
    public void onBindGroupViewHolder(EpgViewHolderHeader holder, int flatPosition, ParentItem group) {
        // Re-enables the header, which onExpandListener disables on toggle, so a second tap cannot
        // toggle again before the row is rebound.
        holder.itemView.setClickable(true);

        TVChannel channel = (TVChannel) group;
        if (channel != null) {
            boolean isGroupExpanded = expandCollapseController.isGroupExpanded(flatPosition);

            if (channel.isLocked() && isGroupExpanded) {
                // Records an open locked channel so collapseLockedChannelsIfNeeded can close it
                // later.
                lockedGroupExpandedExist = true;
            }

            holder.itemSwitchIcon.setSelected(isGroupExpanded);
            ((SelectableCardView) holder.itemView).setSelection(isGroupExpanded);
            holder.tvChannelInfo.setNameSingleLine(!isGroupExpanded);
            holder.epgDateBlock.setVisibility(isGroupExpanded ? View.VISIBLE : View.GONE);

            // The tag caches the channel last drawn; setChannel runs again only when the tag is
            // empty or its id differs.
            if (holder.itemView.getTag() == null || ((Channel) (holder.itemView.getTag())).getId() != channel.getId()) {
                Log.d("Keeper", " onBindViewHolder " + channel.getName() + " tag " + holder.itemView.getTag() + " position " + flatPosition + " size "
                        + (channel.getAllChildrenList() != null ? channel.getAllChildrenList().size() : "null"));
                // The channel is stored as tag only once its programmes are loaded, so an unloaded
                // header is redrawn on every bind and moves from the loading text to the count
                // once data arrives.
                holder.itemView.setTag(channel.isChildItemsLoaded() ? channel : null);
                holder.tvChannelInfo.setChannel(channel);
            }

            boolean todaySelection = false;
            boolean yesterdaySelection = false;
            boolean tomorrowSelection = false;

            // The selected day comes from the filter start: yesterday's or tomorrow's start picks
            // those buttons, and any other value, including today's start or an unset range,
            // selects today.
            long channelProgramsStart = channel.getFilterChildrenStart();
            if (channelProgramsStart == yesterdayPeriodStart.getTime()) {
                yesterdaySelection = true;
            } else if (channelProgramsStart == tomorrowPeriodStart.getTime()) {
                tomorrowSelection = true;
            } else {
                todaySelection = true;
            }

            holder.yesterday.setSelected(yesterdaySelection);
            holder.today.setSelected(todaySelection);
            holder.tomorrow.setSelected(tomorrowSelection);
        } else {
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.tvChannelInfo.setChannel(null);
            holder.itemView.setTag(null);

            holder.yesterday.setSelected(false);
            holder.today.setSelected(false);
            holder.tomorrow.setSelected(false);
        }

    }

    @Override
    public void setLocked(boolean isLocked) {
        // Only a lock triggers the collapse check; an unlock changes nothing here.
        if (isLocked) {
            collapseLockedChannelsIfNeeded();
        }
    }

    @Override
    public void setPinLogicListener(PinCodeLogic listener) {
    }

    @Override
    public void onPinPassed() {
        // Rebinds the visible rows plus a margin so headers drawn while locked show their real
        // contents after the PIN is accepted.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        Log.d("EpdAdapter", "gridLayoutManager.findFirstVisibleItemPosition()= " + gridLayoutManager.findFirstVisibleItemPosition() + "\ngridLayoutManager.findLastVisibleItemPosition()= " + gridLayoutManager.findLastVisibleItemPosition());
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int last = gridLayoutManager.findLastVisibleItemPosition();
        int count = last - first + 1;
        // extra items to refresh beyond the visible range
        int keyBoardCompensator = 8;
        int cellsSize = recyclerView.getAdapter().getItemCount();
        // With first 10 and last 19, count is 10; with 100 items, 19 + 10 + 8 = 37 <= 100 gives 18
        // rows from 10, while with 30 items count becomes 30 - 10 = 20, covering rows 10 to 29.
        if (last + count + keyBoardCompensator <= cellsSize) {
            count += keyBoardCompensator;
        } else {
            count = cellsSize - first;
        }

        notifyItemRangeChanged(first, count);
    }

    /**
     * Finds the header holding the clicked date button, sets that channel's programme bounds and
     * rebinds the whole list; a view outside any holder is ignored.
     */
    private void setNeededPeriod(View v, long start, long end) {
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
        if (holder != null) {
            int position = holder.getLayoutPosition();
            ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
            parentItem.setBounds(start, end);
            notifyDataSetChanged();
        }
    }

    /**
     * Header row: channel info, expand icon and a date block with three day buttons that
     * onBindGroupViewHolder shows only while the group is expanded.
     */
    class EpgViewHolderHeader extends RecyclerView.ViewHolder {
        ImageView itemSwitchIcon;
        final TVChannelInfo tvChannelInfo;
        View epgDateBlock;

        private final TextView today;
        private final TextView yesterday;
        private final TextView tomorrow;

        EpgViewHolderHeader(View itemView) {
            super(itemView);
            itemSwitchIcon = (ImageView) itemView.findViewById(R.id.epg_list_item_switch);
            // A tap anywhere on the header goes to onExpandListener.
            itemView.setOnClickListener(onExpandListener);

            epgDateBlock = itemView.findViewById(R.id.epg_date_block);
            tvChannelInfo = (TVChannelInfo) itemView.findViewById(R.id.tv_channel_info);

            // data_1, data_2 and data_3 are yesterday, today and tomorrow, matching the three date
            // listeners.
            today = (TextView) epgDateBlock.findViewById(R.id.data_2);
            yesterday = (TextView) epgDateBlock.findViewById(R.id.data_1);
            tomorrow = (TextView) epgDateBlock.findViewById(R.id.data_3);

            today.setOnClickListener(secondDateClickListener);
            yesterday.setOnClickListener(firstDateClickListener);
            tomorrow.setOnClickListener(thirdDateClickListener);

            // Labels are the day number followed by the weekday string, fixed when the holder is
            // created from the day starts current at that time.
            today.setText(DateFormatUtils.getDay(todayPeriodStart) + DateFormatUtils.getDayOfWeekString(todayPeriodStart));
            tomorrow.setText(DateFormatUtils.getDay(tomorrowPeriodStart) + DateFormatUtils.getDayOfWeekString(tomorrowPeriodStart));
            yesterday.setText(DateFormatUtils.getDay(yesterdayPeriodStart) + DateFormatUtils.getDayOfWeekString(yesterdayPeriodStart));
        }

    }

    class EpgViewHolderChild extends RecyclerView.ViewHolder {
        TextView programmeName;
        TextView programmeTime;

        EpgViewHolderChild(View itemView) {
            super(itemView);
            programmeName = (TextView) itemView.findViewById(R.id.list_item_programme_name);
            programmeTime = (TextView) itemView.findViewById(R.id.list_item_programme_time);

            // A tap on any programme opens its channel, not the programme.
            itemView.setOnClickListener(programClickListener);
        }
    }

    private View.OnClickListener onExpandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
            // A true result means the PIN flow has taken over, so the tap does not toggle;
            // otherwise only a loaded channel with at least one programme toggles.
            if (!pinCodeLogic.pinCodeOnMedia(channel)) {
                if (channel.isChildItemsLoaded() && channel.getChildItemsCount() > 0) {
                    // Disabled until the next bind, which re-enables it.
                    v.setClickable(false);
                    expandCollapseController.toggleGroup(position);
                }
            }
        }
    };

    /**
     * Each date button first collapses expired locked channels, then gives the row a one-day
     * range; this one runs from yesterday's start to today's start.
     */
    private View.OnClickListener firstDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            setNeededPeriod(v, yesterdayPeriodStart.getTime(), todayPeriodStart.getTime());
        }
    };

    private View.OnClickListener secondDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            setNeededPeriod(v, todayPeriodStart.getTime(), tomorrowPeriodStart.getTime());
        }
    };

    private View.OnClickListener thirdDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseLockedChannelsIfNeeded();
            // The end is tomorrow's start plus exactly 24 h rather than a computed midnight,
            // unlike the other two ranges.
            setNeededPeriod(v, tomorrowPeriodStart.getTime(), tomorrowPeriodStart.getTime() + DateUtils.DAY_IN_MILLIS);
        }
    };

    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resolves the programme row to its owning channel and opens the play screen for that
            // channel; without a launcher the tap does nothing.
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                int position = holder.getLayoutPosition();
                ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
                if (screenLauncher != null) {
                    screenLauncher.showTVPlayScreen((TVChannel) parentItem);
                }
            }
        }
    };


}
