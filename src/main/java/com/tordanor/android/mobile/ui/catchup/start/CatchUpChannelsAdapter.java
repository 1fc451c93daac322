/*
 * Shows catch-up channels as expandable cards whose children are one day's programs, loading each
 * channel's programs only when needed. setChannelList seeds dataStorage with a null entry per
 * channel id. Clicking an unloaded card passes its id to the OnLoadListener and queues the channel
 * in waitListForOpen; addMediaData later stores that channel's day map, makes the newest day the
 * visible filter and expands the queued channel. Date buttons in an expanded header re-filter the
 * children to the clicked day, and program clicks hand the channel, the program and its day map to
 * the ScreenLauncher. The click listeners read recyclerView, so they rely on
 * onAttachedToRecyclerView having run.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CatchUpChannelsAdapter extends ExpandableAdapter<CatchupHelper, CatchUpChannelsAdapter.ViewHolderHeader,
        CatchUpChannelsAdapter.ViewHolderChild> implements DataLoader,
        DataKeeper<HashMap<Date, ArrayList<CatchupHelper>>> {

    /**
     * Number of date buttons each header builds once; the bind loop only walks these views, so a
     * channel with more days than this shows only its newest ones.
     */
    public static final int MAX_CATCHUP_DAYS_COUNT = 10;

    /**
     * Gets the channel id when an unloaded card is clicked. While it is null, a click on an
     * unloaded card falls through to toggling the group instead.
     */
    private DataLoader.OnLoadListener onLoadEvent;

    /**
     * contains all tv channel catch up programs
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>> dataStorage = new HashMap<>();

    /**
     * channels waiting to be expanded once their programs are loaded
     */
    private LinkedList<Channel> waitListForOpen = new LinkedList<>();

    private RecyclerView recyclerView;

    /**
     * Optional: when it is null, program clicks do nothing.
     */
    private ScreenLauncher screenLauncher;

    /**
     * Set by setChannelList even for a null list, so the fragment can tell an empty result from a
     * load still in progress.
     */
    private boolean isChannelLoaded;

    private final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter position comes from the attached RecyclerView, and
            // getUnflattenedPosition turns it into the group that owns the card.
            int position = recyclerView.getChildAdapterPosition(v);

            Channel channel = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
            // A channel already loaded with zero programs never expands.
            if (channel.isChildItemsLoaded() && channel.getChildItemsCount() == 0) {
                return;
            }
            // The first click on an unloaded channel requests its programs and queues it. The
            // expansion happens later in addMediaData, not here.
            if (onLoadEvent != null && !channel.isChildItemsLoaded()) {
                onLoadEvent.OnLoadEvent(channel.getId());
                waitListForOpen.add(channel);
            } else {
                // toggleGroup is given the flat adapter position of the header card.
                expandCollapseController.toggleGroup(position);
            }
        }
    };

    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // findContainingViewHolder returns null when v is not inside an item of this list, and
            // the click is then ignored.
            RecyclerView.ViewHolder program = recyclerView.findContainingViewHolder(v);
            if (program != null) {
                int position = program.getLayoutPosition();
                // Unflattening a child's position yields its parent group, which is the channel
                // the program belongs to.
                ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
                if (screenLauncher != null) {
                    // The program object is the item tag set in onBindChildViewHolder. The
                    // launcher also receives the channel's whole date-to-programs map.
                    screenLauncher.showCatchupPlayScreen((Channel) parentItem, (CatchupHelper) program.itemView.getTag(), dataStorage.get(((Channel) parentItem).getId()));
                }
            }
        }
    };

    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder dateTitle = recyclerView.findContainingViewHolder(v);
            if (dateTitle != null) {
                int position = dateTitle.getLayoutPosition();
                ParentItem parentItem = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(position));
                // The Date was put in the tag by onBindGroupViewHolder when the button was bound.
                Date date = (Date) v.getTag();
                // The filter covers 24 hours from the clicked date, start plus 86,400,000 ms. For
                // example, a date at midnight shows that calendar day's programs.
                // onBindGroupViewHolder later compares the same start value with each button's
                // date to mark the selected one. Date buttons are only visible when the channel's
                // map is non-null, which is why dataStorage.get(channelId) is used directly.
                long channelId = ((Channel) parentItem).getId();
                ((Channel) parentItem).setFilteredChildrenList(dataStorage.get(channelId).get(date), date.getTime(), date.getTime() + 24 * 60 * 60 * 1000);
                // The whole list is refreshed because the number of child rows under this channel
                // changes with the day.
                notifyDataSetChanged();

                // move the selection mark from the previously selected date to the clicked one
                ((View) ((ViewHolderHeader) dateTitle).dateBlock.getTag()).setSelected(false);
                // The dateBlock tag is how a header remembers its selected date view, so the next
                // click can clear it.
                v.setSelected(true);
                ((ViewHolderHeader) dateTitle).dateBlock.setTag(v);
            }
        }
    };

    /**
     * Read by the fragment when its view is recreated, to choose between the progress bar and the
     * list.
     */
    boolean isChannelLoaded() {
        return isChannelLoaded;
    }


    /**
     * Drops every stored program map. Each channel id gets a null placeholder, and addMediaData
     * accepts data only for ids present as keys. A null list clears the storage and marks loading
     * done, but does not call setParentItemList.
     */
    void setChannelList(final List<TVChannel> catchUpsList) {
        dataStorage.clear();
        isChannelLoaded = true;
        if (catchUpsList != null) {
            for (Channel channel : catchUpsList) {
                dataStorage.put(channel.getId(), null);
            }
            setParentItemList(catchUpsList);
        }
        notifyDataSetChanged();
    }

    /**
     * Used when the fragment requests a channel's programs itself, so the channel opens as soon as
     * addMediaData receives them.
     */
    void addChannelToWaitListForExpand(TVChannel channel) {
        waitListForOpen.addLast(channel);
    }

    @Override
    public void setOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        this.onLoadEvent = onLoadEvent;

    }

    @Override
    public void removeOnLoadListener() {
        this.onLoadEvent = null;
    }

    @Override
    public void addMediaData(HashMap<Date, ArrayList<CatchupHelper>> dataModel, long modelsid) {
        // Data for an id that is not in the current channel list is ignored.
        if (dataStorage.containsKey(modelsid)) {
            dataStorage.put(modelsid, dataModel);
            Channel channel = getChannelByID(modelsid);
            if (channel != null) {
                // The channel counts as loaded even when dataModel is null, so the click listener
                // stops asking for its data again.
                channel.setChildItemsLoaded(true);
                if (dataModel != null) {
                    // Dates are sorted newest first, and the newest day becomes the first filter.
                    // For example, keys for the 3rd, 5th and 4th sort to 5th, 4th, 3rd, and the
                    // 5th's programs are shown. A non-null map therefore needs at least one date.
                    List<Date> sortedDateList = new ArrayList<>(dataModel.keySet());
                    Collections.sort(sortedDateList, Collections.<Date>reverseOrder());
                    channel.setAllChildListsCollection(dataModel.values());
                    channel.setFilteredChildrenList(dataModel.get(sortedDateList.get(0)), sortedDateList.get(0).getTime(), sortedDateList.get(0).getTime() + 24 * 60 * 60 * 1000);

                    // A queued channel is expanded now and leaves the queue. Other channels only
                    // refresh so their header shows the loaded count and dates.
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                        expandCollapseController.toggleGroup(channel);
                    } else {
                        notifyDataSetChanged();
                    }

                } else {
                    // No programs: the channel is taken off the wait list without expanding, and
                    // the header is redrawn to show the empty count.
                    channel.setAllChildListsCollection(null);
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Linear scan over the groups. Every group is cast to TVChannel, and null is returned when no
     * id matches.
     */
    private Channel getChannelByID(long id) {
        List<? extends ParentItem> parentItemList = getGroups();
        for (ParentItem channelItem : parentItemList) {
            if (((TVChannel) channelItem).getId() == id) {
                return (TVChannel) channelItem;
            }
        }
        return null;
    }

    @Override
    public ViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View channelItemView = inflater.inflate(R.layout.mob_catch_up_list_item_header, parent, false);
        return new ViewHolderHeader(channelItemView);
    }

    @Override
    public ViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View channelItemView = inflater.inflate(R.layout.mob_default_card_program_list_item, parent, false);
        return new ViewHolderChild(channelItemView);
    }

    @Override
    public void onBindChildViewHolder(ViewHolderChild holder, int flatPosition, ParentItem parentItem, int childAdapterPosition) {
        // childAdapterPosition indexes the parent's getChildItems list, which is the list the date
        // filter sets.
        CatchupHelper cutchUpModel = (CatchupHelper) parentItem.getChildItems().get(childAdapterPosition);

        if (cutchUpModel != null) {
            // The check compares references, so a holder rebound to the very same program object
            // keeps its views untouched.
            boolean isNewCard = holder.itemView.getTag() == null || holder.itemView.getTag() != cutchUpModel;
            if (isNewCard) {
                holder.itemView.setTag(cutchUpModel);
                // A program with a usable name shows its name and time. Otherwise only timeOnlyTv
                // is shown, and the other two views are emptied.
                if (UtilsCore.isCatchUpNameNotEmptyOrNA(cutchUpModel)) {
                    holder.programmeName.setVisibility(View.VISIBLE);
                    holder.programmeTime.setVisibility(View.VISIBLE);
                    holder.timeOnlyTv.setVisibility(View.GONE);
                    holder.programmeName.setText(cutchUpModel.getName());
                    holder.programmeTime.setText(DateFormatUtils.formCatchUpTimeString(holder.programmeTime.getContext().getApplicationContext(), cutchUpModel));
                } else {
                    holder.programmeName.setVisibility(View.GONE);
                    holder.programmeTime.setVisibility(View.GONE);
                    holder.timeOnlyTv.setVisibility(View.VISIBLE);
                    holder.timeOnlyTv.setText(DateFormatUtils.formCatchUpTimeString(holder.timeOnlyTv.getContext().getApplicationContext(), cutchUpModel));
                    holder.programmeTime.setText("");
                    holder.programmeName.setText("");
                }
            }

        } else {
            // A null program clears the holder's tag, so the next real program is always bound in
            // full.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.programmeName.setText("");
            holder.programmeTime.setText("");
        }
    }

    @Override
    public void onBindGroupViewHolder(final ViewHolderHeader holder, int flatPosition, ParentItem child) {
        final TVChannel channel = (TVChannel) child;

        if (channel != null) {
            // Expanded state and card selection are refreshed on every bind, outside the
            // isNewCardOnScreen check, so toggling a group updates them.
            holder.imageViewSwitch.setSelected(expandCollapseController.isGroupExpanded(flatPosition));
            ((SelectableCardView) holder.itemView).setSelection(expandCollapseController.isGroupExpanded(flatPosition));
            // A header is rebuilt in full when it has no tag or its tag belongs to a different
            // channel id.
            boolean isNewCardOnScreen = holder.itemView.getTag() == null || ((Channel) holder.itemView.getTag()).getId() != channel.getId();
            if (isNewCardOnScreen) {
                holder.imageView.setVisibility(View.GONE);
                Log.d("Keeper", " onBindViewHolder " + channel.getName() + " tag " + holder.itemView.getTag() + " position " + flatPosition + " size " + (channel.getAllChildrenList() != null ? channel.getAllChildrenList().size() : "null"));
                // Only loaded channels are stored as the tag. A header for an unloaded channel is
                // therefore rebuilt on every bind, which lets it pick up the count and dates once
                // its data arrive.
                holder.itemView.setTag(channel.isChildItemsLoaded() ? channel : null);

                // The holder itself is the Picasso Target. The logo stays hidden from the line
                // above until onBitmapLoaded shows it.
                Picasso.with(holder.itemView.getContext()).load(channel.getSmallLogoUrl()).into(holder);
                holder.channelTextView.setText(channel.getName());

                if (channel.isChildItemsLoaded()) {
                    int programsCount = channel.getChildItemsCount();

                    if (programsCount > 0) {
                        holder.catchupCount.setText(String.format(holder.itemView.getContext().getString(R.string.catch_ups_total_count), programsCount));
                    } else {
                        holder.catchupCount.setText(R.string.epg_programms_none);
                    }

                    // This filter start is matched against each date below to decide which button
                    // is selected and becomes the dateBlock tag.
                    long channelProgramsStart = channel.getFilterChildrenStart();

                    HashMap<Date, ArrayList<CatchupHelper>> catchupHelperArrayListHashMap = dataStorage.get(channel.getId());
                    if (catchupHelperArrayListHashMap != null) {
                        // The date row is shown only while the group is expanded.
                        holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);
                        List<Date> sortedDateList = new ArrayList<>(catchupHelperArrayListHashMap.keySet());
                        Collections.sort(sortedDateList, Collections.<Date>reverseOrder());
                        int daysCount = sortedDateList.size();

                        // The buttons are filled newest date first, and the ones left over are
                        // cleared and hidden. For example, 3 dates make buttons 0–2 visible and
                        // hide buttons 3–9. A channel with more than the button count shows only
                        // the newest ones.
                        int i = 0;
                        for (TextView dateViewElement : holder.viewDates) {
                            if (i < daysCount) {
                                Date date = sortedDateList.get(i);
                                dateViewElement.setText(DateFormatUtils.getDay(date) + "\n" + DateFormatUtils.getDayOfWeekString(date));
                                dateViewElement.setVisibility(View.VISIBLE);
                                dateViewElement.setTag(date);
                                if (date.getTime() == channelProgramsStart) {
                                    dateViewElement.setSelected(true);
                                    holder.dateBlock.setTag(dateViewElement);
                                } else {
                                    dateViewElement.setSelected(false);
                                }

                            } else {
                                dateViewElement.setTag(null);
                                dateViewElement.setText("");
                                dateViewElement.setSelected(false);
                                dateViewElement.setVisibility(View.GONE);
                            }
                            i++;
                        }
                    } else {
                        holder.dateBlock.setVisibility(View.GONE);
                    }
                } else {
                    holder.dateBlock.setVisibility(View.GONE);
                    holder.catchupCount.setText(R.string.click_to_catchups_for_loading);
                }
            } else if (dataStorage.get(channel.getId()) != null) {
                // The same loaded channel: its date row still follows the expanded state.
                holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) ? View.VISIBLE : View.GONE);
            }
        } else {
            // A null group resets every view and the tag, so the next channel bound here is
            // rebuilt in full.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setImageBitmap(null);
            holder.catchupCount.setText("");
            holder.channelTextView.setText("");
            holder.dateBlock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the three click listeners, which map clicked views back to adapter positions.
        this.recyclerView = recyclerView;
    }

    void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

    /**
     * The header holder doubles as the Picasso Target for its channel logo.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder implements Target {
        final TextView channelTextView;

        final TextView[] viewDates;
        final ImageView imageView;
        final ImageView imageViewSwitch;
        final View dateBlock;
        final TextView catchupCount;

        ViewHolderHeader(View itemView) {
            super(itemView);
            channelTextView = (TextView) itemView.findViewById(R.id.catch_up_list_item_channel_name);

            ViewGroup dateContainer = (ViewGroup) itemView.findViewById(R.id.date_view_container);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // The buttons are built once per holder and all share dateClickListener. Rebinding
            // only changes their text, tag, selection and visibility.
            viewDates = new TextView[MAX_CATCHUP_DAYS_COUNT];
            for (int i = 0; i < MAX_CATCHUP_DAYS_COUNT; i++) {
                TextView dateView = (TextView) inflater.inflate(R.layout.mob_catch_up_date_view_layout, dateContainer, false);
                viewDates[i] = dateView;
                dateView.setOnClickListener(dateClickListener);
                dateContainer.addView(dateView);
            }

            imageView = (ImageView) itemView.findViewById(R.id.catch_up_list_item_channel_image);
            imageViewSwitch = (ImageView) itemView.findViewById(R.id.catch_up_list_item_switch);
            dateBlock = itemView.findViewById(R.id.catch_up_date_block);
            catchupCount = (TextView) itemView.findViewById(R.id.catch_up_count);

            itemView.setOnClickListener(cardClickListener);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // When the logo fails to load, the image view stays hidden and only the name is shown.
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * Each program row reports clicks through programClickListener, which finds the channel from
     * the row's position.
     */
    class ViewHolderChild extends RecyclerView.ViewHolder {
        TextView programmeName;
        TextView programmeTime;
        final TextView timeOnlyTv;

        ViewHolderChild(View itemView) {
            super(itemView);
            programmeName = (TextView) itemView.findViewById(R.id.list_item_programme_name);
            programmeTime = (TextView) itemView.findViewById(R.id.list_item_programme_time);
            itemView.setOnClickListener(programClickListener);
            timeOnlyTv = (TextView) itemView.findViewById(R.id.list_item_programme_time_only);
        }
    }

}
