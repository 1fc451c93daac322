/*
 * Hosts live TV playback: a list fragment keeps the current channel and a play fragment plays it,
 * with this activity between them. Requests for the current, previous or next channel are
 * forwarded to the list fragment found by the tag "TAG_VOD_LIST_FRAGMENT". Channel switches
 * reported to this activity are saved, passed on to the listener the play fragment registered, and
 * shown in the channel info panel. Full screen is applied by copying the layout params of a full
 * or small bounds view onto the video container. The lock flag and the current channel survive
 * recreation through the saved state bundle.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;
import com.tordanor.android.mobile.ui.tv.start.MobTVAdapter;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import java.util.List;

public class TVPlayActivityMobile extends MobileBaseActivity implements VideoSwitcherLogic<Channel>,
        VideoSwitcherLogic.VideoSwitchListener<Channel>, MobTVAdapter.ChannelClickListener, FullScreenVideoSettable {

    /**
     * Key for the channel in both the start intent extras and the saved state; the bundle holding
     * it becomes the list fragment's arguments.
     */
    public static final String KEY_CURRENT_CHANNEL = "KEY_CURRENT_CHANNEL";

    /**
     * The container whose LayoutParams are swapped; the two bounds views only lend their
     * LayoutParams objects, and either may be null if the layout lacks it.
     */
    private View videoFragmentContainer = null;
    private View smallVideoBoundsView = null;
    private View fullScreenBoundsView = null;

    /**
     * Requested (locked) full-screen state, kept apart from isVideoFullScreen(), which checks
     * which params the container actually holds.
     */
    private boolean isFullScreenVideo = false;

    private TVChannelInfo channelInfo;
    private View epgStartBtn;

    /**
     * The channel travels as a Parcelable under KEY_CURRENT_CHANNEL, the same key onCreate and the
     * list fragment's arguments use.
     */
    public static void moveToPlayActivity(Context context, TVChannel selectedChannel) {
        Intent intent = new Intent(context, TVPlayActivityMobile.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CURRENT_CHANNEL, selectedChannel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_play);

        // On recreation a bundle holding only the saved channel is rebuilt, so the list fragment's
        // arguments have the same shape as on a fresh launch.
        Bundle channelsSelectionBundle;
        if (savedInstanceState != null) {
            isFullScreenVideo = savedInstanceState.getBoolean("KEY_IS_FULL_SCREEN_VIDEO", false);
            TVChannel currentChannel = savedInstanceState.getParcelable(KEY_CURRENT_CHANNEL);
            channelsSelectionBundle = new Bundle();
            channelsSelectionBundle.putParcelable(KEY_CURRENT_CHANNEL, currentChannel);
        } else {
            Intent startIntent = getIntent();
            channelsSelectionBundle = startIntent.getExtras();
        }

        FragmentManager fm = getSupportFragmentManager();
        Log.d("VodPlayActivity", "onCreate " + fm.getFragments());

        SelectableCardView channelCard = (SelectableCardView) findViewById(R.id.tv_card);
        if (channelCard != null) {
            channelCard.switchOfBackground(true);
        }

        // The management block and its EPG and catch-up buttons are wired only if this layout
        // contains them; the listener fields are set at construction, so they are non-null here.
        View tvManagerBlock = findViewById(R.id.tv_item_manage_block);
        if (tvManagerBlock != null) {
            tvManagerBlock.setVisibility(View.VISIBLE);

            View catchUpStartBtn = findViewById(R.id.tv_block_all_catch_up_btn);
            epgStartBtn = findViewById(R.id.tv_block_all_epg_btn);
            if (epgStartBtn != null) {
                epgStartBtn.setOnClickListener(epgButtonClickListener);
            }
            if (catchUpStartBtn != null) {
                catchUpStartBtn.setOnClickListener(catchupBtnClickListener);
            }
        }

        channelInfo = (TVChannelInfo) findViewById(R.id.tv_channel_info);

        smallVideoBoundsView = findViewById(VodPlayActivityMobile.SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(VodPlayActivityMobile.FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);

        videoFragmentContainer = findViewById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);

        // After a configuration change the FragmentManager restores both fragments, so new ones
        // are added only when the lookup finds none; this avoids stacking duplicates.
        TVPlayFragment vodPlayFragment = (TVPlayFragment) fm.findFragmentById(VodPlayActivityMobile.VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        TVListFragment vodListFragment = (TVListFragment) fm.findFragmentById(VodPlayActivityMobile.LIST_CONTAINER_ID);

        // The list fragment's transaction is committed before the play fragment's, so it is added
        // first; the play fragment looks it up by this tag in onViewCreated.
        if (vodListFragment == null) {
            vodListFragment = new TVListFragment();
            vodListFragment.setArguments(channelsSelectionBundle);
            fm.beginTransaction()
                    .add(VodPlayActivityMobile.LIST_CONTAINER_ID, vodListFragment, "TAG_VOD_LIST_FRAGMENT")
                    .commit();

        }

        if (vodPlayFragment == null) {
            vodPlayFragment = new TVPlayFragment();
            fm.beginTransaction()
                    .add(R.id.video_fragment_container, vodPlayFragment, "TAG_VOD_PLAY_FRAGMENT")
                    .commit();
        }

        Log.d("VodPlayActivity", "setLockFullScreenVideo"
                + " isFullScreenVideo" + "= " + isFullScreenVideo
        );

        // Full bounds are used when full screen is locked or when the layout has no small bounds,
        // provided full bounds exist. Example: flag false, small view null, full view present
        // gives full bounds. If neither view exists, the container keeps its own params.
        if ((isFullScreenVideo || smallVideoBoundsView == null) && fullScreenBoundsView != null) {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        } else {
            if (smallVideoBoundsView != null) {
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        // Stores the list fragment's current channel and the lock flag, the two values onCreate
        // reads back.
        VideoSwitcherLogic<Channel> vodListFragment = (VideoSwitcherLogic<Channel>) fm.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        Channel channel = vodListFragment.getCurrentVideo();
        outState.putParcelable(KEY_CURRENT_CHANNEL, channel);
        outState.putBoolean("KEY_IS_FULL_SCREEN_VIDEO", isFullScreenVideo);
    }


    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    /**
     * Turning on sets the flag, applies full bounds at once only if already in landscape, then
     * forces landscape; if the rotation recreates the activity, onCreate applies full bounds from
     * the saved flag. Turning off restores small bounds and lets orientation follow the device
     * again.
     */
    @Override
    public void setLockFullScreenVideo(boolean setFullScreen) {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment vodPlayFragment = fm.findFragmentByTag("TAG_VOD_PLAY_FRAGMENT");
        Log.d("VodPlayActivity", "setLockFullScreenVideo"
                        + " playFragment= " + vodPlayFragment
                        + "\n orientation=" + (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape")
                        + "\n rotation" + this.getWindowManager().getDefaultDisplay().getRotation()

        );

        if (setFullScreen) {

            isFullScreenVideo = true;

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (fullScreenBoundsView != null) {
                    videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
                }
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {

            isFullScreenVideo = false;

            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2 "
                                + " playFragment= " + vodPlayFragment
                );
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Compares the LayoutParams objects by identity: it is true only while the container holds the
     * very object taken from the full bounds view. Right after locking in portrait,
     * isVideoFullScreenLocked() is true while this is still false.
     */
    @Override
    public boolean isVideoFullScreen() {
        boolean fullScreen = false;
        if (fullScreenBoundsView != null && fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams()) {
            fullScreen = true;
        }
        return fullScreen;
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        return isFullScreenVideo;
    }

    /**
     * Set by TVPlayFragment in onAttach; onVideoSwitch forwards switches to it.
     */
    private VideoSwitcherLogic.VideoSwitchListener<Channel> logicListener;

    @Override
    public void setLogicListener(VideoSwitcherLogic.VideoSwitchListener<Channel> logicListener) {
        this.logicListener = logicListener;
    }

    /**
     * This method and the two switch methods below delegate to the list fragment found by its tag,
     * so it must already be added.
     */
    @Override
    public Channel getCurrentVideo() {
        FragmentManager fm = getSupportFragmentManager();
        VideoSwitcherLogic<Channel> vodListFragment = (VideoSwitcherLogic<Channel>) fm.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        return vodListFragment.getCurrentVideo();
    }

    @Override
    public void switchVideoUp() {
        FragmentManager fm = getSupportFragmentManager();
        VideoSwitcherLogic<Channel> vodListFragment = (VideoSwitcherLogic<Channel>) fm.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        vodListFragment.switchVideoUp();
    }

    @Override
    public void switchVideoDown() {
        FragmentManager fm = getSupportFragmentManager();
        VideoSwitcherLogic<Channel> vodListFragment = (VideoSwitcherLogic<Channel>) fm.findFragmentByTag("TAG_VOD_LIST_FRAGMENT");
        vodListFragment.switchVideoDown();
    }

    /**
     * No names are given for the neighbouring channels; both getters return null.
     */
    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    /**
     * Order: the channel is saved through UtilsCore, then the play fragment's listener starts
     * playback, then the info panel updates; the cast requires every switched video to be a
     * TVChannel.
     */
    @Override
    public void onVideoSwitch(Channel video) {
        UtilsCore.saveCurrentChannelSimpleModel(getApplicationContext(), video);

        if (logicListener != null) {
            logicListener.onVideoSwitch(video);
        }

        if (channelInfo != null) {
            channelInfo.setChannel((TVChannel) video);
        }
    }

    @Override
    public void onVideoSwitch(Channel video, boolean isTrailer) {

    }

    @Override
    public void onChannelClick(TVChannel channel) {
    }

    /**
     * The EPG button is disabled only when programmes have loaded and there are none. Loaded with
     * 0 items gives disable = true; not yet loaded gives false, so the button stays enabled.
     */
    @Override
    public void onChannelsProgramsLoaded(Channel video, List<Programme> programmeList) {
        if (channelInfo != null) {
            channelInfo.setProgrammes((TVChannel) video);

            boolean disable = video.isChildItemsLoaded() && video.getChildItemsCount() == 0;
            UtilsCore.disableOrEnableView(disable, epgStartBtn);
        }
    }

    /**
     * Card-level EPG and catch-up actions open the main screen on the matching bottom-navigation
     * item, like the block buttons below.
     */
    @Override
    public void onChannelEpgBtnClickListener(TVChannel channel) {
        MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.EPG, true);
    }

    @Override
    public void onChannelCatchUpClickListener(TVChannel channel) {
        MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.CATCHUP, true);
    }

    /**
     * Attached to the block's EPG button in onCreate; same navigation as
     * onChannelEpgBtnClickListener.
     */
    private final View.OnClickListener epgButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.EPG, true);
        }
    };

    /**
     * Attached to the block's catch-up button in onCreate; opens the main screen on the catch-up
     * item.
     */
    private final View.OnClickListener catchupBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MainActivityMobile.moveToMainScreen(TVPlayActivityMobile.this, BottomNavigationItem.CATCHUP, true);
        }
    };

}
