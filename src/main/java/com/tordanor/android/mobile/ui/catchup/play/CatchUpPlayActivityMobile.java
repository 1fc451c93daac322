/*
 * Plays the catch-up recordings of one channel and lets the user move between them by day chip, by
 * picking from the list, or by stepping to the next or previous one. moveToPlayActivity flattens a
 * channel's per-day map into one intent list. onCreate sorts that list, regroups it by day, fills
 * the program adapter with the selected program's day, builds the date chips and attaches the play
 * fragment. Every switch path writes the shared catchupHelper field and then notifies the
 * registered switch listener. Full-screen state is a lock flag plus the bounds view whose layout
 * parameters the video container borrows, and the flag survives recreation through the saved
 * state.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.catchup.start.CatchUpChannelsAdapter;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivityMobile extends MobileBaseActivity implements VideoSwitcherLogic<CatchupHelper>, FullScreenVideoSettable, CatchUpProgramsListAdapter.onChoseProgramListener, CatchUpProgramsListAdapter.ProgramsRefresher {

    public static final String KEY_CATCH_UPS_LIST = "KEY_CATCH_UPS_LIST";
    public static final String KEY_SELECTED_CATCH_UP = "KEY_SELECTED_CATCH_UP";
    public static final String KEY_SELECTED_CHANNEL = "KEY_SELECTED_CHANNEL";
    private RecyclerView recyclerView;
    /**
     * Flat list of every catch-up of the channel, sorted in onCreate; next and previous steps walk
     * it by index.
     */
    private List<CatchupHelper> catchUps;
    /**
     * The catch-up currently playing; every switch method moves it, and it is written to the saved
     * state.
     */
    private CatchupHelper catchupHelper;
    private View videoFragmentContainer;
    /**
     * Full-screen lock flag set by setLockFullScreenVideo and restored in onCreate; it is separate
     * from isVideoFullScreen, which checks the applied bounds.
     */
    private boolean isFullScreenVideo;
    /**
     * Its tag holds the currently selected date chip, or null when no chip is selected.
     */
    private View dateBlock;
    private TextView[] viewDates;
    @Nullable
    private SelectableCardView catchUpInfo;
    /**
     * Catch-ups grouped by day, looked up with the day part of a start date.
     */
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;
    CatchUpProgramsListAdapter programsListAdapter;
    /**
     * Placeholder views whose layout parameters are copied onto the video container; either can be
     * null when the current layout lacks it.
     */
    private View smallVideoBoundsView;
    private View fullScreenBoundsView;

    private VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> logicListener;
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each chip's tag is the Date it stands for, set in fillInfoBlock.
            final Date date = (Date) v.getTag();
            final View prevSelectedView = (View) dateBlock.getTag();
            // No chip is selected while the current day has none.
            if (prevSelectedView != null) {
                prevSelectedView.setSelected(false);
            }
            dateBlock.setTag(v);
            v.setSelected(true);
            // Only the list changes here; the playing catch-up stays the same until a program is
            // chosen.
            programsListAdapter.addCatchupHelpers(catchUpMap.get(date));
        }
    };

    public static void moveToPlayActivity(Context activity, Channel channel, CatchupHelper selectedCatchUp, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        Intent moveToCatchUpPlayActivityMobileIntent = new Intent(activity, CatchUpPlayActivityMobile.class);
        // HashMap.values() has no defined order, so the flat list is unordered here; onCreate
        // sorts it before use.
        List<CatchupHelper> catchupHelperList = new ArrayList<>();
        for (ArrayList<CatchupHelper> arrayList : channelCatchUps.values()) {
            catchupHelperList.addAll(arrayList);
        }
        moveToCatchUpPlayActivityMobileIntent.putParcelableArrayListExtra(KEY_CATCH_UPS_LIST, new ArrayList<>(catchupHelperList));
        moveToCatchUpPlayActivityMobileIntent.putExtra(KEY_SELECTED_CATCH_UP, selectedCatchUp);
        moveToCatchUpPlayActivityMobileIntent.putExtra(KEY_SELECTED_CHANNEL, channel);
        activity.startActivity(moveToCatchUpPlayActivityMobileIntent);
    }

    /**
     * Both background callbacks are left empty, so these transitions change nothing here.
     */
    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Channel channel = getIntent().getParcelableExtra(KEY_SELECTED_CHANNEL);
        catchUps = getIntent().getParcelableArrayListExtra(KEY_CATCH_UPS_LIST);
        // After recreation the saved program wins over the intent's, so a program switched to
        // before rotation keeps playing.
        if (savedInstanceState == null) {
            catchupHelper = getIntent().getParcelableExtra(KEY_SELECTED_CATCH_UP);
        } else {
            catchupHelper = savedInstanceState.getParcelable(KEY_SELECTED_CATCH_UP);
            isFullScreenVideo = savedInstanceState.getBoolean("KEY_IS_FULL_SCREEN_VIDEO", false);
        }
        // Any missing extra returns before setContentView, so none of the views or the adapter are
        // set up.
        if (catchUps == null || channel == null || catchupHelper == null) {
            return;
        }
        setContentView(R.layout.activity_catch_ups_play);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Log.d("CatchUpPlayActivityMob","onCreate " + this + " frs= " + fragmentManager.getFragments() + " getResources().getConfiguration().orientation "
                + getResources().getConfiguration().orientation);
        // The day key of the selected program decides which day's programs the list starts with.
        final Date dateOfCurrentCatchUp = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
        Collections.sort(catchUps);
        recyclerView = (RecyclerView) findViewById(R.id.catchup_list_programs);
        programsListAdapter = new CatchUpProgramsListAdapter(this, this);
        recyclerView.setAdapter(programsListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        catchUpMap = UtilsCore.formCatchUpMapFormList(catchUps);
        final List<Date> dateList = new ArrayList<>(catchUpMap.keySet());
        // Dates are newest first, so the chips start with the most recent day.
        Collections.sort(dateList, Collections.reverseOrder());
        programsListAdapter.addCatchupHelpers(catchUpMap.get(dateOfCurrentCatchUp), catchupHelper);
        catchUpInfo = (SelectableCardView) findViewById(R.id.catch_up_channel_info);
        fillInfoBlock(dateList, channel);
        smallVideoBoundsView = findViewById(VodPlayActivityMobile.SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(VodPlayActivityMobile.FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);
        videoFragmentContainer = findViewById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        // A fragment the manager already restored after recreation is reused, so a second player
        // is not added.
        CatchUpPlayFragment playFragment = (CatchUpPlayFragment) fragmentManager.findFragmentById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        if (playFragment == null) {
            playFragment = new CatchUpPlayFragment();
            fragmentManager.beginTransaction().add(R.id.video_fragment_container, playFragment, "TAG_VOD_PLAY_FRAGMENT").commit();
        }
        // Full-screen bounds are used when the lock is on or the layout has no small bounds,
        // provided full-screen bounds exist; otherwise the small bounds apply, and with neither
        // the container keeps its own parameters.
        if ((isFullScreenVideo || smallVideoBoundsView == null) && fullScreenBoundsView != null) {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        } else {
             if(smallVideoBoundsView != null) {
                 videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
             }
        }
    }

    /**
     * Runs only when the layout has the info card; it reuses the channel list item views, hides
     * the switch and the count, and shows the date block.
     */
    public void fillInfoBlock( List<Date> dateList, Channel channel) {
        if(catchUpInfo!=null) {
            catchUpInfo.switchOfBackground(true);
            catchUpInfo.setCardElevation(0f);
            final TextView nameView = (TextView) findViewById(R.id.catch_up_list_item_channel_name);
            nameView.setText(channel.getName());
            final ImageView channelLogoView = (ImageView) findViewById(R.id.catch_up_list_item_channel_image);
            Picasso.with(this).load(channel.getSmallLogoUrl()).into(channelLogoView);
            findViewById(R.id.catch_up_list_item_switch).setVisibility(View.INVISIBLE);
            dateBlock = findViewById(R.id.catch_up_date_block);
            dateBlock.setVisibility(View.VISIBLE);
            final View recordNumberContainer = findViewById(R.id.catch_up_count);
            recordNumberContainer.setVisibility(View.INVISIBLE);
            final int listSize = dateList.size();
            final Date dayOfCurrentCatchUp = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            final ViewGroup dateViewContainer = (ViewGroup) findViewById(R.id.date_view_container);
            final LayoutInflater inflater = LayoutInflater.from(this);
            Date date;
            // The array is sized to the limit, but only the first min(limit, dateList size)
            // entries are filled. When there are more days than the limit, the oldest days get no
            // chip.
            viewDates = new TextView[CatchUpChannelsAdapter.MAX_CATCHUP_DAYS_COUNT];
            TextView textView;
            for (int i = 0; i < CatchUpChannelsAdapter.MAX_CATCHUP_DAYS_COUNT && i < listSize; i++) {
                textView = (TextView) inflater.inflate(R.layout.mob_catch_up_date_view_layout, dateViewContainer, false);
                viewDates[i] = textView;
                dateViewContainer.addView(textView);
                textView.setOnClickListener(dateClickListener);
                date = dateList.get(i);
                // The chip text is the day on the first line and the weekday on the second.
                textView.setText(DateFormatUtils.getDay(date) + "\n" + DateFormatUtils.getDayOfWeekString(date));
                textView.setOnClickListener(dateClickListener);
                textView.setVisibility(View.VISIBLE);
                textView.setTag(date);
                // The chip for the selected program's day starts selected and is recorded in the
                // date block's tag for later deselection.
                if (date.equals(dayOfCurrentCatchUp)) {
                    textView.setSelected(true);
                    dateBlock.setTag(textView);
                } else {
                    textView.setSelected(false);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current catch-up is stored rather than the intent's, so onCreate resumes whatever
        // was last switched to.
        outState.putParcelable(KEY_SELECTED_CATCH_UP, catchupHelper);
        outState.putBoolean("KEY_IS_FULL_SCREEN_VIDEO", isFullScreenVideo);
    }

    @Override
    public void setLogicListener(VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> listener) {
        logicListener = listener;
    }

    @Override
    public CatchupHelper getCurrentVideo() {
        return catchupHelper;
    }

    @Override
    public void switchVideoUp() {
        // The adapter is moved using the old catch-up before the field changes. This call is made
        // even at the start of the list.
        programsListAdapter.moveToPreviousCatchup(catchupHelper);
        int index = catchUps.indexOf(catchupHelper);
        // At index 0, or when the current catch-up is not in the list (-1), nothing switches and
        // the listener is not called.
        if (index > 0) {
            catchupHelper = catchUps.get(index - 1);
            if (logicListener != null) {
                logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }

    @Override
    public void switchVideoDown() {
        // As in switchVideoUp, the adapter moves before the field, and this call is made even at
        // the end of the list.
        programsListAdapter.moveToNextCatchUp(catchupHelper);
        int index = catchUps.indexOf(catchupHelper);
        // If indexOf returns -1, the condition still holds and the first catch-up in the list is
        // chosen.
        if (index < catchUps.size() - 1) {
            catchupHelper = catchUps.get(index + 1);
            if (logicListener != null) {
                logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }

    /**
     * No neighbour names are offered for either direction.
     */
    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    @Override
    public void setLockFullScreenVideo(boolean setFullScreen) {
        final Fragment playFragment = getSupportFragmentManager().findFragmentByTag("TAG_VOD_PLAY_FRAGMENT");
        Log.d("CatchUpPlayActivityMob","setLockFullScreenVideo playFragment= " + playFragment + "\n orientation="
                + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape") + "\n rotation" + getWindowManager().getDefaultDisplay().getRotation());
        if (setFullScreen) {
            isFullScreenVideo = true;
            // Bounds are swapped at once only when already in landscape. Otherwise only the
            // orientation request is made. If the activity is then recreated, onCreate reads the
            // saved lock flag and applies the full-screen bounds.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && fullScreenBoundsView != null) {
                videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            isFullScreenVideo = false;
            if (smallVideoBoundsView != null ) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= " + playFragment);
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            // Unlocking releases the forced landscape, and the orientation follows the sensor or
            // user settings again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public boolean isVideoFullScreen() {
        // This compares references, not values: it is true only while the container holds the very
        // LayoutParams object taken from fullScreenBoundsView.
        return fullScreenBoundsView != null && fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams();
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        return isFullScreenVideo;
    }

    /**
     * Clears the old selection first. If no chip carries this day, the date block's tag is left
     * null. A layout without the info card has no chips.
     */
    private void setDateSelection(Date day) {
        // The date block and the chip array are both set only by fillInfoBlock.
        if (dateBlock == null) {
            return;
        }
        View prevSelectedView = (View) dateBlock.getTag();
        if (prevSelectedView != null) {
            prevSelectedView.setSelected(false);
        }
        dateBlock.setTag(null);
        View view;
        for (int i = 0, length = viewDates.length; i < length; i++) {
            view = viewDates[i];
            if (view.getTag().equals(day)) {
                view.setSelected(true);
                dateBlock.setTag(view);
                break;
            }
        }
    }

    @Override
    public void showPlayScreen(CatchupHelper chosenCatchup) {
        // Called when a program is chosen in the list; the adapter handles its own selection, so
        // only the field and the listener are updated here.
        catchupHelper = chosenCatchup;
        if (logicListener != null) {
            logicListener.onVideoSwitch(catchupHelper);
        }
    }

    @Override
    public void loadPreviousDatePrograms(CatchupHelper currentCatchupHelper) {
        // The neighbour comes from the flat sorted list, not from the shown day. The adapter is
        // then refilled with the neighbour's day and that day's chip is selected, so the shown day
        // changes whenever the neighbour falls on another date.
        final int index = catchUps.indexOf(currentCatchupHelper);
        if (index > 0) {
            catchupHelper = catchUps.get(index - 1);
            Date newDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            programsListAdapter.addCatchupHelpers(catchUpMap.get(newDate), catchupHelper);
            setDateSelection(newDate);
            if (logicListener != null) {
                logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }

    @Override
    public void loadNextDatePrograms(CatchupHelper currentCatchupHelper) {
        final int index = catchUps.indexOf(currentCatchupHelper);
        // At the end of the list nothing changes. If indexOf returns -1, index 0 is chosen.
        if (index < catchUps.size() - 1) {
            catchupHelper = catchUps.get(index + 1);
            final Date newDate = DateFormatUtils.getDatePartAsDate(catchupHelper.getStartDate().getTime());
            programsListAdapter.addCatchupHelpers(catchUpMap.get(newDate), catchupHelper);
            setDateSelection(newDate);
            if (logicListener != null) {
                logicListener.onVideoSwitch(catchupHelper);
            }
        }
    }
}
