/*
 * Hosts a video-on-demand screen: a list fragment and a VodPlayFragment in fixed containers, plus
 * an optional VodInfo panel. Playback is driven by a position within the current category or
 * search result. Prev/next, showPlayScreen and onPrepare all go through startRefreshData, which
 * asks the registered ShiftVodListRefreshable for that page and position. Its onRefresh callback
 * stores the Vod and forwards it to the play fragment through the VideoSwitchListener that the
 * fragment registered. Full-screen mode copies layout params from one of two bounds views onto the
 * video container and locks the orientation. The lock flag, position, item count and current Vod
 * survive recreation through the saved-state bundle.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.vod.VodInfo;
import com.tordanor.android.mobile.ui.vod.start.VodAdapter;

public class VodPlayActivityMobile extends MobileBaseActivity implements VideoSwitcherLogic<Vod>,
        VodAdapter.PlayControlListener, ShiftVodListRefreshable.VodListRefreshListener,
        FullScreenVideoSettable, ShiftVodListRefreshable.VodListRefreshableManager {

    /**
     * Whether a switch should play the trailer rather than the feature; it is passed with every
     * onVideoSwitch call, and the info panel and showPlayScreen change it.
     */
    private boolean showTrailers;
    /**
     * Last Vod delivered by onRefresh; on a fresh launch it stays null until the first refresh
     * arrives, so VodInfo is first given null.
     */
    private Vod vod;
    @Nullable
    private VodInfo vodInfo;

    /**
     * Zero-based index of the playing item; together with totalItemCountInCategory it defines the
     * wrap-around in calculateNextPositionInCategory.
     */
    private int vodPositionInCategory;
    private int totalItemCountInCategory;
    /**
     * Loads pages of the list; it is set through addRefreshable, and until then startRefreshData
     * requests nothing.
     */
    @Nullable
    private ShiftVodListRefreshable shiftVodListRefreshable;

    /**
     * Registered by VodPlayFragment in onAttach; it is null until the fragment attaches, hence the
     * null checks before each call.
     */
    private VideoSwitcherLogic.VideoSwitchListener<Vod> logicListener;
    /**
     * Full-screen lock chosen by the user, as opposed to isVideoFullScreen, which reports the
     * layout actually applied.
     */
    private boolean isFullScreenVideo;
    private View fullScreenBoundsView;
    private View smallVideoBoundsView;
    private View videoFragmentContainer;

    public final static String KEY_SHOW_TRAILERS = "KEY_SHOW_TRAILERS";
    public final static String KEY_IS_FULL_SCREEN_VIDEO = "KEY_IS_FULL_SCREEN_VIDEO";
    public final static String KEY_PLAYING_VOD = "KEY_PLAYING_VOD";
    public final static String KEY_PLAYING_VOD_POSITION = "KEY_PLAYING_VOD_POSITION";
    private static final String KEY_PLAYING_CATEGORY_ITEM_COUNT = "KEY_PLAYING_CATEGORY_ITEM_COUNT";
    public static final String KEY_PLAYING_CATEGORY_ID = "KEY_PLAYING_CATEGORY_ID";

    public final static String TAG_VOD_LIST_FRAGMENT = "TAG_VOD_LIST_FRAGMENT";
    public final static String TAG_VOD_PLAY_FRAGMENT = "TAG_VOD_PLAY_FRAGMENT";

    /**
     * The two bounds views only supply LayoutParams that are copied onto the video container.
     */
    public final static int VIDEO_PLAY_FRAGMENT_CONTAINER_ID = R.id.video_fragment_container;
    public final static int LIST_CONTAINER_ID = R.id.list_fragment;
    public final static int SMALL_VIDEO_BOUNDS_VIEW_ID = R.id.small_video_bounds;
    public final static int FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID = R.id.full_screen_video_bounds;

    /**
     * Replays the current Vod with the trailer choice from the info panel; unlike a position
     * change, it requests no list refresh.
     */
    private VodInfo.ClickPlayControlListener clickPlayControlListener = new VodInfo.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean isTrailersToPlay, View clickView) {
            showTrailers = isTrailersToPlay;
            if (logicListener != null) logicListener.onVideoSwitch(vod, showTrailers);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_play);

        FragmentManager fm = getSupportFragmentManager();
        Log.d("VodPlayActivity", "onCreate " + fm.getFragments());

        // A fresh launch reads the intent extras, leaving vod null and the full-screen lock off; a
        // recreation restores all of these from the bundle instead.
        if (savedInstanceState == null) {
            this.showTrailers = getIntent().getBooleanExtra(KEY_SHOW_TRAILERS, false);
            this.vodPositionInCategory = getIntent().getIntExtra(KEY_PLAYING_VOD_POSITION, 0);
            this.totalItemCountInCategory = getIntent().getIntExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, 0);

        } else {
            this.showTrailers = savedInstanceState.getBoolean(KEY_SHOW_TRAILERS, false);
            this.vod = savedInstanceState.getParcelable(KEY_PLAYING_VOD);
            this.isFullScreenVideo = savedInstanceState.getBoolean(KEY_IS_FULL_SCREEN_VIDEO, false);
            this.vodPositionInCategory = savedInstanceState.getInt(KEY_PLAYING_VOD_POSITION, 0);
            this.totalItemCountInCategory = savedInstanceState.getInt(KEY_PLAYING_CATEGORY_ITEM_COUNT, 0);
        }

        // findViewById returns null when the current layout lacks the panel, so every use of
        // vodInfo is guarded.
        vodInfo = findViewById(R.id.vod_info);
        if (vodInfo != null) {
            vodInfo.setVod(vod);
            vodInfo.setPlayClickPlayControlListener(clickPlayControlListener);
        }

        smallVideoBoundsView = findViewById(SMALL_VIDEO_BOUNDS_VIEW_ID);
        fullScreenBoundsView = findViewById(FULL_SCREEN_VIDEO_BOUNDS_VIEW_ID);
        videoFragmentContainer = findViewById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID);

        // Fragments are looked up first because after recreation the FragmentManager has already
        // restored them into their containers, and adding them again would stack duplicates. The
        // commits are asynchronous, so the new fragments are not yet attached when onCreate
        // returns.
        VodPlayFragment playFragment = (VodPlayFragment) fm.findFragmentById(VIDEO_PLAY_FRAGMENT_CONTAINER_ID);
        VodListFragment listFragment = (VodListFragment) fm.findFragmentById(LIST_CONTAINER_ID);
        if (listFragment == null) {
            listFragment = new VodListFragment();
            fm.beginTransaction()
                    .add(LIST_CONTAINER_ID, listFragment, TAG_VOD_LIST_FRAGMENT)
                    .commit();
        }

        if (playFragment == null) {
            playFragment = new VodPlayFragment();
            fm.beginTransaction()
                    .add(VIDEO_PLAY_FRAGMENT_CONTAINER_ID, playFragment, TAG_VOD_PLAY_FRAGMENT)
                    .commit();
        }

        // Full-screen bounds are used when the lock is on, or when the layout has no small bounds
        // view, as long as a full-screen bounds view exists. Otherwise the small bounds are used;
        // with neither view, the container keeps its own layout params.
        if ((isFullScreenVideo || smallVideoBoundsView == null) && fullScreenBoundsView != null) {
            videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
        } else if (smallVideoBoundsView != null) {
            videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
        }
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneIsFullScreenActivityStarted) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneIsFullScreenActivityStarted) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SHOW_TRAILERS, showTrailers);
        outState.putParcelable(KEY_PLAYING_VOD, vod);
        outState.putInt(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        outState.putInt(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        outState.putBoolean(KEY_IS_FULL_SCREEN_VIDEO, isFullScreenVideo);
    }

    /**
     * Launches from a category: the category ID is persisted through UtilsCore and any saved
     * search is cleared. Only the trailer flag, position and item count travel in the intent.
     */
    public static void moveToPlayActivity(Context context, boolean showTrailers,
                                          int vodPositionInCategory, int totalItemCountInCategory, long categoryID) {
        UtilsCore.saveCurrentVodCategory(context, categoryID);
        UtilsCore.saveCurrentVodSearch(context, null);

        Intent intent = new Intent(context, VodPlayActivityMobile.class);
        intent.putExtra(KEY_SHOW_TRAILERS, showTrailers);
        intent.putExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        intent.putExtra(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        context.startActivity(intent);
    }

    /**
     * Search variant of the launcher above: it stores category 0 and the search text instead, with
     * the same intent extras.
     */
    public static void moveToPlayActivity(Context context, boolean showTrailers,
                                          int vodPositionInCategory, int totalItemCountInCategory, String searchRequest) {
        UtilsCore.saveCurrentVodCategory(context, 0);
        UtilsCore.saveCurrentVodSearch(context, searchRequest);

        Intent intent = new Intent(context, VodPlayActivityMobile.class);
        intent.putExtra(KEY_SHOW_TRAILERS, showTrailers);
        intent.putExtra(KEY_PLAYING_CATEGORY_ITEM_COUNT, totalItemCountInCategory);
        intent.putExtra(KEY_PLAYING_VOD_POSITION, vodPositionInCategory);
        context.startActivity(intent);
    }

    @Override
    public void setLogicListener(VideoSwitchListener<Vod> switchListener) {
        this.logicListener = switchListener;
    }

    @Override
    public Vod getCurrentVideo() {
        return vod;
    }

    /**
     * Up steps back one position and down steps forward, each wrapping around the ends of the
     * list.
     */
    @Override
    public void switchVideoUp() {
        startRefreshData(calculateNextPositionInCategory(false));
    }

    @Override
    public void switchVideoDown() {
        startRefreshData(calculateNextPositionInCategory(true));
    }

    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    /**
     * Moves one step and wraps once around the item count. With 10 items, next from 9 gives 10,
     * which wraps to 0; previous from 0 gives -1, which wraps to 9. A single correction is enough
     * because the step is one and the position is expected to lie in 0..count-1.
     */
    private int calculateNextPositionInCategory(boolean isNextChannel) {
        int nextVodPosition = vodPositionInCategory + (isNextChannel ? 1 : (-1));
        if (nextVodPosition >= totalItemCountInCategory) {
            nextVodPosition = nextVodPosition - totalItemCountInCategory;
        } else if (nextVodPosition < 0) {
            nextVodPosition = nextVodPosition + totalItemCountInCategory;
        }
        return nextVodPosition;
    }

    /**
     * Records the target position before asking for data, so later steps count from it. The page
     * is the integer quotient of position and page size; with a page size of 20, position 45 loads
     * page 2.
     */
    private void startRefreshData(int position) {
        this.vodPositionInCategory = position;
        int vodPageFORLOAD = vodPositionInCategory / VodAdapter.VOD_ITEMS_ON_PAGE;
        if (shiftVodListRefreshable != null) {
            shiftVodListRefreshable.refreshData(vodPageFORLOAD, vodPositionInCategory);
        }
    }

    /**
     * Completes a refresh: the delivered Vod becomes current, goes to the play fragment with the
     * current trailer choice, and is shown in the info panel.
     */
    @Override
    public void onRefresh(Vod vod) {
        this.vod = vod;

        if (logicListener != null) logicListener.onVideoSwitch(vod, showTrailers);
        if (vodInfo != null) vodInfo.setVod(vod);
    }

    /**
     * Re-requests the stored position, so the caller receives the current item again through
     * onRefresh.
     */
    @Override
    public void onPrepare() {
        startRefreshData(vodPositionInCategory);
    }

    @Override
    public void addRefreshable(ShiftVodListRefreshable shiftVodListRefreshable) {
        this.shiftVodListRefreshable = shiftVodListRefreshable;
    }

    /**
     * With the lock on, the full-screen bounds are applied at once only if the screen is already
     * in landscape; otherwise landscape is requested. If that rotation recreates the activity,
     * onCreate applies the full-screen bounds from the saved flag. Turning the lock off restores
     * the small bounds and hands orientation back to the system.
     */
    @Override
    public void setLockFullScreenVideo(boolean isFullScreenVideo) {
        Fragment playFragment = getSupportFragmentManager().findFragmentByTag(TAG_VOD_PLAY_FRAGMENT);
        Log.d("VodPlayActivity", "setLockFullScreenVideo playFragment= " + playFragment +
                "\n orientation=" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "nonlanscape") +
                "\n rotation" + getWindowManager().getDefaultDisplay().getRotation());

        if (isFullScreenVideo) {
            this.isFullScreenVideo = true;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    fullScreenBoundsView != null) {
                videoFragmentContainer.setLayoutParams(fullScreenBoundsView.getLayoutParams());
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            this.isFullScreenVideo = false;

            if (smallVideoBoundsView != null) {
                Log.d("VodPlayActivity", "setLockFullScreenVideo 2  playFragment= " + playFragment);
                videoFragmentContainer.setLayoutParams(smallVideoBoundsView.getLayoutParams());
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public boolean isVideoFullScreen() {
        // Compares LayoutParams by reference. It is true only while the container holds the very
        // object taken from the full-screen bounds view, which is what onCreate and
        // setLockFullScreenVideo pass to setLayoutParams.
        return fullScreenBoundsView != null && fullScreenBoundsView.getLayoutParams() == videoFragmentContainer.getLayoutParams();
    }

    @Override
    public boolean isVideoFullScreenLocked() {
        return isFullScreenVideo;
    }

    /**
     * Stores the trailer choice and item count before refreshing, because startRefreshData and
     * later wraps depend on the count. The position parameter shadows the field, and
     * startRefreshData writes it to the field.
     */
    @Override
    public void showPlayScreen(boolean isPlayTrailer, int vodPositionInCategory, int vodItemCount) {
        showTrailers = isPlayTrailer;
        totalItemCountInCategory = vodItemCount;

        startRefreshData(vodPositionInCategory);
    }
}
