/*
 * Shows a TV screen for browsing catch-up recordings in three lists: channels, the dates that have
 * recordings for the chosen channel, and the recordings for the chosen date. Data arrives through
 * CatchUpListView callbacks from CatchUpListPresenterImpl. getCatchUpChannels leads to
 * setChannels, which picks a channel and requests its catch-ups; setCatchUps then fills the date
 * and program lists. Clicks and keyboard search change the current channel, date or program, and
 * the chosen ids are saved through UtilsCore so that a reload or restart comes back to them. Each
 * list remembers the view showing its current item, and dispatchKeyEvent marks those views
 * selected again before every key is handled.
 */
package com.tordanor.android.stb.ui.catchups.start;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;
import com.tordanor.android.stb.ui.common.TitleFragmentView;
import com.tordanor.android.stb.ui.common.lean.VerticalFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that owns the three VerticalFragments and keeps the current channel, date and catch-up.
 * The presenters for each list use these fields to decide which row is drawn as selected.
 */
public class CatchUpActivity extends BaseStbActivity implements CatchUpListView {
    /**
     * Fragments are added under these tags in onCreate and looked up by them everywhere else, so
     * the tags must stay distinct and unchanged.
     */
    public static final String TAG_CHANNEL_FRAGMENT = "ChannelFragment";
    public static final String TAG_PROGRAMS_FRAGMENT = "ProgramsFragment";
    public static final String TAG_DATE_FRAGMENTS = "DateFragments";

    /**
     * Intent extra keys written by moveToCatchUpsScreen and read only on a fresh start in
     * onCreate.
     */
    public static final String KEY_STARTED_CHANNEL = "KEY_STARTED_CHANNEL";
    public static final String KEY_STARTED_CATCH_UP_DATE = "KEY_STARTED_CatchUp_Date";
    public static final String KEY_STARTED_CATCH_UP = "KEY_STARTED_CatchUp";

    /**
     * Zoom index passed to getResId. It is used both for the channel fragment and for the padding
     * calculation, so the padding matches the zoom actually applied. The value 1 selects the
     * leanback small zoom fraction.
     */
    public static final int CHANNELS_FOCUSABLE_ZOOM_FACTOR = 1;

    private TitleFragmentView titleView;

    private View noChannelsView;
    private View noSearchedChannelsView;
    private View noContentView;
    /**
     * Views currently drawn as the selected item in each list. A presenter sets one when it binds
     * the current item and clears it on unbind, so it is null while that row is off screen.
     */
    private View programViewNeedsSelection;
    private View dateViewNeedsSelection;
    private View channelViewNeedsSelection;

    /**
     * Holds the full channel list from setChannels and applies the search filter typed in the
     * title view.
     */
    private ChannelStorage internalStorage = new ChannelStorage();
    private CatchUpListPresenterImpl catchUpListPresenter;

    private Channel currentChannel;
    @Nullable
    private Date currentDate;
    private CatchupHelper currentCatchUp;
    @Nullable
    private HashMap<Date, ArrayList<CatchupHelper>> currentChannelCatchUpMap;

    /**
     * Starts this screen preset to a channel, date and catch-up. The date is cut to its date part
     * so that it can later be matched with Date.equals against the date keys in setCatchUps. A
     * null date stays null.
     */
    public static void moveToCatchUpsScreen(Context context, long startedChannelId, Date startedDate, CatchupHelper startedCatchupHelper) {
        Intent intent = new Intent(context, CatchUpActivity.class);
        intent.putExtra(CatchUpActivity.KEY_STARTED_CHANNEL, startedChannelId);
        Date utcDateTime = null;
        if (startedDate != null) utcDateTime = DateFormatUtils.getDatePartAsDate(startedDate.getTime());
        intent.putExtra(CatchUpActivity.KEY_STARTED_CATCH_UP_DATE, utcDateTime);
        intent.putExtra(CatchUpActivity.KEY_STARTED_CATCH_UP, startedCatchupHelper);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catchup_stb);

        Log.d("CatchUpActivity", "onCreate VerticalFragment onActivityCreated");
        noChannelsView = findViewById(R.id.catch_up_no_channels_message);
        noSearchedChannelsView = findViewById(R.id.catch_up_no_channels_for_search_message);

        noContentView = findViewById(R.id.catch_up_no_content_message_layout);

        titleView = (TitleFragmentView) findViewById(R.id.title_view);
        // Computed before the fragments are created so the title view and the channel list get the
        // same left and right inset.
        int paddingLeftRight = getPaddingLeftRightChannelsList();
        titleView.setPadding(paddingLeftRight, titleView.getPaddingTop(), paddingLeftRight, titleView.getPaddingBottom());
        titleView.setKeyBoardSearchButtonListener(keyBoardSearchButtonListener);

        FragmentManager fragmentManager = getFragmentManager();

        VerticalFragment channelsFragment;
        VerticalFragment programsFragment;
        VerticalFragment dateFragment;

        // On a fresh start each intent value is read only if the one before it was given: a date
        // needs a channel id, and a catch-up needs a date. All three are then saved, as -1 or null
        // when absent, which replaces any earlier saved choice. setChannels and setCatchUps read
        // these saved values back.
        if (savedInstanceState == null) {
            long startedPlayChannelId = getIntent().getLongExtra(KEY_STARTED_CHANNEL, -1);
            Date startedPlayDate = null;
            if (startedPlayChannelId != -1) startedPlayDate = (Date) getIntent().getSerializableExtra(KEY_STARTED_CATCH_UP_DATE);
            CatchupHelper startedCatchUp = null;
            if (startedPlayDate != null) startedCatchUp = getIntent().getParcelableExtra(KEY_STARTED_CATCH_UP);
            UtilsCore.savePlayedCatchUpChannel(this, startedPlayChannelId);
            UtilsCore.savePlayedCatchUpDate(this, startedPlayDate);
            UtilsCore.savePlayedCatchUpVideo(this, startedCatchUp);

            // Only the channel list gets CHANNELS_FOCUSABLE_ZOOM_FACTOR together with the computed
            // padding, which was sized for that zoom.
            channelsFragment = VerticalFragment.newInstance(1, CHANNELS_FOCUSABLE_ZOOM_FACTOR, paddingLeftRight, 0);
            programsFragment = VerticalFragment.newInstance(2, 0, paddingLeftRight, 0);
            dateFragment = VerticalFragment.newInstance(1, 0, 0, 0);
            fragmentManager.beginTransaction()
                    .add(R.id.catch_ups_channels_fragment_container, channelsFragment, TAG_CHANNEL_FRAGMENT)
                    .add(R.id.catch_ups_programs_fragment_container, programsFragment, TAG_PROGRAMS_FRAGMENT)
                    .add(R.id.catch_ups_date_fragment_container, dateFragment, TAG_DATE_FRAGMENTS)
                    .commit();
        } else {
            // After recreation the fragment manager has already restored the fragments under their
            // tags. Presenters and listeners are plain fields, so they are attached again below
            // for both branches.
            channelsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_CHANNEL_FRAGMENT);
            programsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_PROGRAMS_FRAGMENT);
            dateFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_DATE_FRAGMENTS);
        }


        channelsFragment.setItemPresenter(createChannelsPresenter());
        programsFragment.setItemPresenter(createProgramsPresenter());
        dateFragment.setItemPresenter(createDatePresenter());

        programsFragment.setOnItemViewClickedListener(programsClickListener);
        programsFragment.setOnItemViewSelectedListener(fragmentItemViewSelectedListener);

        channelsFragment.setOnItemViewSelectedListener(fragmentItemViewSelectedListener);
        dateFragment.setOnItemViewSelectedListener(fragmentItemViewSelectedListener);

        dateFragment.setOnItemViewClickedListener(dateClickListener);

        // All three lists share the one title view.
        dateFragment.setOuterTitleView(titleView);
        programsFragment.setOuterTitleView(titleView);
        channelsFragment.setOuterTitleView(titleView);

        dateFragment.switchOfTitleMoving();
        programsFragment.switchOfTitleMoving();
        channelsFragment.switchOfTitleMoving();

        channelsFragment.setOnItemViewClickedListener(channelClickListener);
        // Context.getColor exists only from API 23. Older devices use the Resources variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            channelsFragment.setSearchAffordanceColor(getColor(R.color.stb_base_box_bg_color));
        } else {
            channelsFragment.setSearchAffordanceColor(getResources().getColor(R.color.stb_base_box_bg_color));
        }

        // Loading starts here. The result returns through setChannels or onEmptyChannelsResponse.
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getApplicationContext(), CatchUpActivity.this);
        catchUpListPresenter.getCatchUpChannels();
    }

    /**
     * Returns half the extra width a channel item gains when focus zooms it, so a zoomed item
     * stays inside the list. For example, with a 1920 px screen and widthPercent 0.3, the
     * container is 576 px; with a zoom of 1.1 that gives 576 × 0.1 / 2 = 28 px after truncation.
     */
    private int getPaddingLeftRightChannelsList() {
        View channelsContainer = findViewById(R.id.catch_ups_channels_fragment_container);
        PercentLayoutHelper.PercentLayoutInfo layoutInfo = ((PercentRelativeLayout.LayoutParams) channelsContainer.getLayoutParams()).getPercentLayoutInfo();
        float percentOfWidth = layoutInfo.widthPercent;
        Point displaySize = UtilsCore.getDisplaySize(getApplicationContext());
        int screenWidth = displaySize.x;
        int channelsContainerWidth = (int) (screenWidth * percentOfWidth);
        int resID = getResId(CHANNELS_FOCUSABLE_ZOOM_FACTOR);
        float zoom = 1.1f;
        // If getResId finds no resource, the 1.1 default is kept. getFraction with base 1 returns
        // the fraction itself.
        if (resID != 0) {
            zoom = getResources().getFraction(resID, 1, 1);
        }
        return (int) (channelsContainerWidth * (zoom - 1.0f) / 2.0f);
    }

    /**
     * Opens the player for the clicked catch-up. The player receives every catch-up of the current
     * channel, gathered across all dates in the map's own order, not in date order.
     */
    OnItemViewClickedListener programsClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("CatchUpActivity", "programsClickListener");
            FragmentManager fragmentManager = getFragmentManager();
            if (programViewNeedsSelection != null) {
                // Runs before currentCatchUp is replaced, so the row of the previous item is
                // rebound and loses its selected look.
                setViewSelection(fragmentManager, programViewNeedsSelection, TAG_PROGRAMS_FRAGMENT, currentCatchUp, false);
            }
            programViewNeedsSelection = itemViewHolder.view;
            currentCatchUp = (CatchupHelper) item;
            ArrayList<CatchupHelper> catchUps = new ArrayList<>();
            // With no loaded map nothing is launched, but the clicked view and item are still
            // recorded as current.
            if (currentChannelCatchUpMap != null) {
                for (List<CatchupHelper> catchUpList : currentChannelCatchUpMap.values()) {
                    catchUps.addAll(catchUpList);
                }
                CatchUpPlayActivity.moveToCatchUpPlayScreen(CatchUpActivity.this, catchUps, currentCatchUp, currentChannel);
            }
        }
    };

    /**
     * Switches the program list to the clicked date and makes that date's first catch-up the
     * current one.
     */
    OnItemViewClickedListener dateClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("CatchUpActivity", "dateClickListener");
            FragmentManager fragmentManager = getFragmentManager();
            if (dateViewNeedsSelection != null) {
                // Uses the old currentDate, so the row of the previous date is refreshed before
                // the new date is stored.
                setViewSelection(fragmentManager, dateViewNeedsSelection, TAG_DATE_FRAGMENTS, currentDate, false);
            }
            dateViewNeedsSelection = itemViewHolder.view;

            currentDate = (Date) item;
            // Kept, so a reload of the screen comes back to this date.
            UtilsCore.savePlayedCatchUpDate(CatchUpActivity.this, currentDate);

            VerticalFragment programsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_PROGRAMS_FRAGMENT);
            if (currentChannelCatchUpMap != null) {
                List<CatchupHelper> catchUps = currentChannelCatchUpMap.get(currentDate);
                programsFragment.setNewData(catchUps);
                currentCatchUp = catchUps.get(0);
            }
        }
    };

    /**
     * Makes the clicked channel current and saves its id. The date and program lists change only
     * when setCatchUps or onEmptyCatchUpsResponse later arrives for this id.
     */
    OnItemViewClickedListener channelClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            Log.d("CatchUpActivity", "channelClickListener");
            FragmentManager fragmentManager = getFragmentManager();
            if (channelViewNeedsSelection != null) {
                setViewSelection(fragmentManager, channelViewNeedsSelection, TAG_CHANNEL_FRAGMENT, currentChannel, false);
            }
            currentChannel = (Channel) item;
            channelViewNeedsSelection = itemViewHolder.view;

            UtilsCore.savePlayedCatchUpChannel(CatchUpActivity.this, currentChannel.getId());

            catchUpListPresenter.getCatchUps(((Channel) item).getId());
        }
    };

    /**
     * Maps a zoom index from 1 to 4 onto the leanback focus-zoom fractions. Any other index gives
     * 0, which getPaddingLeftRightChannelsList treats as no resource.
     */
    private static int getResId(int zoomIndex) {
        int resId = 0;
        switch (zoomIndex) {
            case 1:
                resId = android.support.v17.leanback.R.fraction.lb_focus_zoom_factor_small;
                break;
            case 2:
                resId = android.support.v17.leanback.R.fraction.lb_focus_zoom_factor_medium;
                break;
            case 3:
                resId = android.support.v17.leanback.R.fraction.lb_focus_zoom_factor_large;
                break;
            case 4:
                resId = android.support.v17.leanback.R.fraction.lb_focus_zoom_factor_xsmall;
                break;
        }
        return resId;
    }

    /**
     * Attached to all three lists but does nothing. Selection state follows clicks, not focus
     * moves.
     */
    private OnItemViewSelectedListener fragmentItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    };

    /**
     * Applies the typed search text to the channel list. Null or empty text removes the filter,
     * and only the general no-channels message may show. Any other text filters the list, and only
     * the no-search-results message may show, when nothing matches. The first remaining channel
     * becomes current and its catch-ups are requested. If no channel remains, every list and saved
     * choice is cleared.
     */
    private TitleFragmentView.KeyBoardSearchButtonListener keyBoardSearchButtonListener = new TitleFragmentView.KeyBoardSearchButtonListener() {
        @Override
        public void onKey(String s) {
            if (s == null || s.isEmpty()) {
                internalStorage.setFilter(null);
                noChannelsView.setVisibility(internalStorage.getChannelsSize() > 0 ? View.GONE : View.VISIBLE);
                noSearchedChannelsView.setVisibility(View.GONE);
            } else {
                internalStorage.setFilter(s);
                noChannelsView.setVisibility(View.GONE);
                noSearchedChannelsView.setVisibility(internalStorage.getChannelsSize() > 0 ? View.GONE : View.VISIBLE);
            }

            VerticalFragment channelFragment = (VerticalFragment) getFragmentManager()
                    .findFragmentByTag(TAG_CHANNEL_FRAGMENT);
            List<Channel> channels = internalStorage.getChannels();
            channelFragment.setNewData(channels);
            if (!channels.isEmpty()) {
                currentChannel = channels.get(0);
                UtilsCore.savePlayedCatchUpChannel(CatchUpActivity.this, currentChannel.getId());
                catchUpListPresenter.getCatchUps(currentChannel.getId());
            } else {
                clearChannelFragment();
            }
        }
    };

    /**
     * Before any key is handled, each remembered view that has lost its selected state is marked
     * selected again and its row is refreshed. This keeps the current channel, date and program
     * highlighted while focus moves. The fragment manager is fetched at most once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fragmentManager = null;
        if (dateViewNeedsSelection != null && !dateViewNeedsSelection.isSelected()) {
            fragmentManager = getFragmentManager();
            setViewSelection(fragmentManager, dateViewNeedsSelection, TAG_DATE_FRAGMENTS, currentDate, true);
        }
        if (programViewNeedsSelection != null && !programViewNeedsSelection.isSelected()) {
            if (fragmentManager == null) {
                fragmentManager = getFragmentManager();
            }
            setViewSelection(fragmentManager, programViewNeedsSelection, TAG_PROGRAMS_FRAGMENT, currentCatchUp, true);
        }
        if (channelViewNeedsSelection != null && !channelViewNeedsSelection.isSelected()) {
            if (fragmentManager == null) {
                fragmentManager = getFragmentManager();
            }
            setViewSelection(fragmentManager, channelViewNeedsSelection, TAG_CHANNEL_FRAGMENT, currentChannel, true);
        }

        boolean consumed;
        // Back is first offered to the title view. The activity's default handling runs only if
        // the title view does not consume it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            consumed = titleView != null && titleView.dispatchKeyEvent(event);
            if (!consumed) {
                consumed = super.dispatchKeyEvent(event);
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * Reloads channels when the user returns, for example from the player. setChannels then
     * restores the saved channel, and setCatchUps restores the saved date and catch-up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        catchUpListPresenter.getCatchUpChannels();
    }

    /**
     * Sets the view's selected flag, then notifies a one-item change at the item's adapter
     * position so the presenter rebinds that row. The presenter compares the row's item with the
     * current field again while binding. The returned value is always false.
     */
    private boolean setViewSelection(FragmentManager fragmentManager, View view,
                                     String tagFragment, Object itemFromNewSelectedView,
                                     boolean isSelectedForChangeColor) {
        view.setSelected(isSelectedForChangeColor);
        VerticalFragment fragment = (VerticalFragment) fragmentManager.findFragmentByTag(tagFragment);
        if (fragment != null) {
            ArrayObjectAdapter verticalFragmentAdapter = (ArrayObjectAdapter) fragment.getAdapter();
            int index = verticalFragmentAdapter.indexOf(itemFromNewSelectedView);
            fragment.getAdapter().notifyItemRangeChanged(index, 1);
            return false;
        }
        return false;
    }

    /**
     * Channel rows. Binding marks the row whose channel equals currentChannel and remembers its
     * view. Unbinding clears that reference so a recycled view does not carry the selection to
     * another channel.
     */
    private Presenter createChannelsPresenter() {
        return new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_catchups_channel_item_layout, parent, false);
                v.setClickable(true);
                v.setFocusable(true);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object item) {
                // Matching relies on Channel.equals, so a channel from a new list still matches
                // the one kept in currentChannel.
                if (item.equals(currentChannel)) {
                    viewHolder.view.setSelected(true);
                    channelViewNeedsSelection = viewHolder.view;
                } else {
                    viewHolder.view.setSelected(false);
                }
                ((CatchUpChannelItem) viewHolder.view).setChannel((Channel) item);
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
                if (channelViewNeedsSelection == viewHolder.view) {
                    channelViewNeedsSelection.setSelected(false);
                    channelViewNeedsSelection = null;
                }
            }
        };
    }

    /**
     * Date rows use the same select-on-bind and clear-on-unbind pattern as the channel list, with
     * currentDate as the reference. Each row shows the day and the weekday of its date.
     */
    private Presenter createDatePresenter() {
        return new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_catch_up_date_layout, parent, false);
                v.setClickable(true);
                v.setFocusable(true);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
                if (item.equals(currentDate)) {
                    dateViewNeedsSelection = viewHolder.view;
                    dateViewNeedsSelection.setSelected(true);
                } else {
                    viewHolder.view.setSelected(false);
                }
                ((ViewHolder) viewHolder).dateTv.setText(DateFormatUtils.getDayStr((Date) item));
                ((ViewHolder) viewHolder).dayOfWeekTv.setText(DateFormatUtils.getDayOfWeekString((Date) item));
            }

            @Override
            public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
                if (dateViewNeedsSelection == viewHolder.view) {
                    dateViewNeedsSelection.setSelected(false);
                    dateViewNeedsSelection = null;
                }
            }

            // Caches the two text views of a date row so binding does not search the layout each
            // time.
            class ViewHolder extends Presenter.ViewHolder {
                final TextView dateTv;
                final TextView dayOfWeekTv;

                ViewHolder(View view) {
                    super(view);
                    dateTv = (TextView) view.findViewById(R.id.catch_up_date_item_date_tv);
                    dayOfWeekTv = (TextView) view.findViewById(R.id.catch_up_date_item_day_of_week_tv);
                }
            }
        };
    }


    /**
     * Program rows use the same selection pattern with currentCatchUp. A row layout may hold a
     * name-and-time group plus a separate time-only text. When both exist the code switches
     * between them; otherwise it hides or shows the name and reuses timeTv.
     */
    private Presenter createProgramsPresenter() {
        return new Presenter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_catch_up_programs_item, parent, false);
                v.setClickable(true);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
                if (item.equals(currentCatchUp)) {
                    viewHolder.view.setSelected(true);
                    programViewNeedsSelection = viewHolder.view;
                } else {
                    viewHolder.view.setSelected(false);
                }

                // Named catch-ups get the two-line time string and their name.
                if (UtilsCore.isCatchUpNameNotEmptyOrNA((CatchupHelper) item)) {
                    if (((ViewHolder) viewHolder).nameAndTimeLayout != null && ((ViewHolder) viewHolder).timeOnlyTv != null) {
                        ((ViewHolder) viewHolder).nameAndTimeLayout.setVisibility(View.VISIBLE);
                        ((ViewHolder) viewHolder).timeOnlyTv.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) viewHolder).nameTv.setVisibility(View.VISIBLE);
                    }
                    ((ViewHolder) viewHolder).timeTv.setText(DateFormatUtils.formCatchUpTwoLineTimeString(getApplicationContext(), (CatchupHelper) item));
                    ((ViewHolder) viewHolder).nameTv.setText(((CatchupHelper) item).getName());
                } else {
                    // Catch-ups without a usable name show only the single-line time string, in
                    // timeOnlyTv if the layout has it, otherwise in timeTv.
                    if (((ViewHolder) viewHolder).nameAndTimeLayout != null && ((ViewHolder) viewHolder).timeOnlyTv != null) {
                        ((ViewHolder) viewHolder).nameAndTimeLayout.setVisibility(View.GONE);
                        ((ViewHolder) viewHolder).timeOnlyTv.setVisibility(View.VISIBLE);
                        ((ViewHolder) viewHolder).timeOnlyTv.setText(DateFormatUtils
                                .formCatchUpTimeString(CatchUpActivity.this.getApplicationContext(), (CatchupHelper) item));
                    } else {
                        ((ViewHolder) viewHolder).nameTv.setVisibility(View.GONE);
                        ((ViewHolder) viewHolder).timeTv.setText(DateFormatUtils
                                .formCatchUpTimeString(CatchUpActivity.this.getApplicationContext(), (CatchupHelper) item));
                    }
                }
            }

            @Override
            public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
                if (programViewNeedsSelection == viewHolder.view) {
                    programViewNeedsSelection.setSelected(false);
                    programViewNeedsSelection = null;
                }
            }

            // nameAndTimeLayout and timeOnlyTv are null when the inflated layout lacks them, which
            // is what onBindViewHolder checks before using them.
            class ViewHolder extends Presenter.ViewHolder {
                final TextView nameTv;
                final TextView timeTv;

                final View nameAndTimeLayout;
                final TextView timeOnlyTv;

                ViewHolder(View view) {
                    super(view);
                    nameTv = (TextView) view.findViewById(R.id.catch_up_item_name);
                    timeTv = (TextView) view.findViewById(R.id.catch_up_item_time);
                    nameAndTimeLayout = view.findViewById(R.id.catch_up_item_name_and_time);
                    timeOnlyTv = (TextView) view.findViewById(R.id.catch_up_item_time_only);
                }
            }
        };
    }

    /**
     * Empties the date and program lists and drops their state. The saved date and catch-up are
     * reset too, so a later reload does not restore them. The saved channel is left as it is.
     */
    private void clearDateAndCatchUpFragments(FragmentManager fragmentManager) {
        VerticalFragment dateFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_DATE_FRAGMENTS);
        VerticalFragment programsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_PROGRAMS_FRAGMENT);

        dateFragment.setNewData(null);
        programsFragment.setNewData(null);

        currentDate = null;
        currentChannelCatchUpMap = null;
        currentCatchUp = null;

        UtilsCore.savePlayedCatchUpDate(CatchUpActivity.this, null);
        UtilsCore.savePlayedCatchUpVideo(CatchUpActivity.this, null);

    }

    /**
     * Also drops the current channel and saves -1, the same value onCreate stores when no channel
     * was passed in. It hides the no-content message because with no channel there is nothing to
     * report as empty.
     */
    private void clearChannelFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        VerticalFragment fragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_CHANNEL_FRAGMENT);
        fragment.setNewData(null);

        currentChannel = null;
        UtilsCore.savePlayedCatchUpChannel(CatchUpActivity.this, -1);

        clearDateAndCatchUpFragments(fragmentManager);
        noContentView.setVisibility(View.GONE);
    }

    /**
     * Called when the presenter finds no channels. The message is shown before the lists are
     * cleared.
     */
    @Override
    public void onEmptyChannelsResponse() {
        noChannelsView.setVisibility(View.VISIBLE);
        clearChannelFragment();
    }

    /**
     * A response for a channel that is no longer current is ignored. Otherwise the message shows
     * and the date and program lists are emptied.
     */
    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
        if (currentChannel != null && currentChannel.getId() == channelId) {
            noContentView.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getFragmentManager();
            clearDateAndCatchUpFragments(fragmentManager);
        }
    }

    @Override
    public void catchUpListPresenterCreate() {

    }

    /**
     * Stores the new channel list for filtering and shows it unfiltered. The current channel
     * becomes the one whose id was saved earlier, falling back to the first channel. For example,
     * with a saved id of 7 and channels 3, 7, 9, channel 7 is chosen; with a saved -1, channel 3
     * is chosen.
     */
    @Override
    public void setChannels(List<TVChannel> channelsList) {
        internalStorage.setChannels(channelsList);

        noChannelsView.setVisibility(View.GONE);
        noSearchedChannelsView.setVisibility(View.GONE);

        FragmentManager fragmentManager = getFragmentManager();
        VerticalFragment channelsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_CHANNEL_FRAGMENT);
        channelsFragment.setNewData(channelsList);

        long playedChannelId = UtilsCore.getPlayedCatchUpChannel(CatchUpActivity.this);
        currentChannel = channelsList.get(0);
        for (TVChannel channel : channelsList) {
            if (channel.getId() == playedChannelId) {
                currentChannel = channel;
                break;
            }
        }
        // Saves the id again so the saved value always names a channel in the list, even after the
        // fallback.
        UtilsCore.savePlayedCatchUpChannel(CatchUpActivity.this, currentChannel.getId());
        catchUpListPresenter.getCatchUps(currentChannel.getId());
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpList, long channelsId) {
        // responses for a channel that is no longer current are ignored
        if (currentChannel != null && currentChannel.getId() == channelsId) {
            FragmentManager fragmentManager = getFragmentManager();
            VerticalFragment dateFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_DATE_FRAGMENTS);
            VerticalFragment programsFragment = (VerticalFragment) fragmentManager.findFragmentByTag(TAG_PROGRAMS_FRAGMENT);

            // Sorting ascending and then reversing puts the newest date first. For example, Mon,
            // Wed, Tue becomes Wed, Tue, Mon.
            List<Date> keysList = new ArrayList<>(catchUpList.keySet());
            Collections.sort(keysList);
            Collections.reverse(keysList);
            dateFragment.setNewData(keysList);

            currentDate = keysList.get(0);
            // restore the last played date
            Date playedDate = UtilsCore.getPlayedCatchUpDate(CatchUpActivity.this);
            // contains uses Date.equals, so the saved date matches only to the exact millisecond.
            // This is why moveToCatchUpsScreen cuts the date to its date part.
            if (keysList.contains(playedDate)) {
                currentDate = playedDate;
            }
            currentChannelCatchUpMap = catchUpList;
            List<CatchupHelper> internalCatchUpList = currentChannelCatchUpMap.get(currentDate);

            currentCatchUp = internalCatchUpList.get(0);
            // restore the last played catch-up
            CatchupHelper playedVideo = UtilsCore.getPlayedCatchUpVideo(CatchUpActivity.this);
            // contains and indexOf use CatchupHelper.equals. The list's own instance is kept as
            // currentCatchUp, and the presenter matches it again when binding.
            if (internalCatchUpList.contains(playedVideo)) {
                int index = internalCatchUpList.indexOf(playedVideo);
                currentCatchUp = internalCatchUpList.get(index);
            }

            programsFragment.setNewData(internalCatchUpList);
            // Returns the date list to its top, where the newest date sits, whichever date was
            // chosen as current.
            dateFragment.getGridView().scrollToPosition(0);

            noContentView.setVisibility(View.GONE);
        }
    }

}
