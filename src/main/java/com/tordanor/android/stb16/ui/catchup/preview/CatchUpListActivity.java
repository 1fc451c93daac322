/*
 * Shows a three-pane catch-up browser (channels, the dates recorded for the selected channel, and
 * the programs for the selected date) and opens a player screen when a program is clicked. The
 * activity is the view of a presenter: onStart attaches it and asks for channels, setChannels
 * fills the channel list and then requests catch-ups for the chosen channel, and setCatchUps fills
 * dates and programs. All view work goes through one ScreenViewsManager chosen in onCreate: a box
 * variant for D-pad navigation with scroll arrows and two program columns, or a phone variant with
 * headers and one column. The adapters and lastSelectedChannelId are activity fields shared by the
 * managers' click listeners and getCatchUps, while the played date and video stored through
 * UtilsCore decide which date and program are restored as selected.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.BaseActivity;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpListActivity extends BaseActivity implements CatchUpListView {

    /**
     * Bundle key under which lastSelectedChannelId survives activity recreation; read in onCreate
     * and written in onSaveInstanceState.
     */
    public static final String SELECTED_CHANEL_ID_PARAM = "Selected_chanel_Id_param";
    /**
     * Grid column count for the program list in the D-pad layout; the phone layout below uses a
     * single column.
     */
    private static final int CATCHUP_VIDEO_COLUMNS_COUNT = 2;
    private static final int CATCHUP_VIDEO_COLUMNS_COUNT_PHONE = 1;

    private CatchUpListPresenter catchUpListPresenter;

    private CatchUpChannelsAdapter channelsAdapter;
    private CatchUpDateAdapter dateAdapter;
    private CatchUpVideoAdapter videoAdapter;

    private ScreenViewsManager screenViewsManager;

    /**
     * Id of the channel last clicked or restored from saved state; getCatchUps prefers it over the
     * adapter's own selection, and setDateRestoredPositionIfNeeded treats -1 as no remembered
     * channel. Without saved state it keeps the field default 0.
     */
    private long lastSelectedChannelId;


    /**
     * Starts the screen with no extras, so the first channel shown comes from the channel
     * adapter's own selection.
     */
    public static void moveToCatchUpScreen(Context context) {
        Intent intent = new Intent(context, CatchUpListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must exist before findViews, because each variant inflates its own layout
        // and creates the three adapters that every later callback uses.
        if (UtilsCore.isDPadMethodNavigationConfiguration(this)) {
            screenViewsManager = new ViewsBoxScreenManager();
        } else {
            screenViewsManager = new ViewsPhoneScreenManager();
        }

        screenViewsManager.findViews();

        if (savedInstanceState != null) {
            // A missing key yields -1, the value the date restore logic reads as no remembered
            // channel.
            lastSelectedChannelId = savedInstanceState.getLong(SELECTED_CHANEL_ID_PARAM, -1);
        }

        catchUpListPresenterCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        prepareCatchUpListPresenter();
        catchUpListPresenter.getCatchUpChannels();
    }

    /**
     * Both background hooks from BaseActivity are left empty, so this screen does nothing on those
     * transitions.
     */
    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart: the presenter is shut down while the screen is hidden and
        // re-prepared, with channels fetched again, each time it becomes visible, for example
        // after returning from the player.
        catchUpListPresenter.onDestroy();
    }

    /**
     * Makes sure a presenter exists and has this activity as its view; both steps are guarded, so
     * repeated calls neither create a second presenter nor attach the view twice.
     */
    private void prepareCatchUpListPresenter() {
        if (catchUpListPresenter == null) {
            catchUpListPresenterCreate();
        }

        if (!catchUpListPresenter.hasCatchUpUListView()) {
            catchUpListPresenter.setCatchUpListView(this);
        }
    }

    /**
     * Picks the channel whose catch-ups are loaded: the remembered id if the adapter still holds
     * it at a position, otherwise the adapter's selected channel. Example: remembered id 42 found
     * at position 3 restores position 3 and requests id 42; if 42 is not in the list, the selected
     * channel is requested instead, and nothing is requested when that is null.
     */
    private void getCatchUps() {
        TVChannel channel = channelsAdapter.getChannelById(lastSelectedChannelId);

        if (channel == null || channelsAdapter.getChannelPosition(channel) == -1) {
            channel = channelsAdapter.getSelectedChannel();
        } else {
            // Moves the channel highlight onto the remembered channel so the list matches the
            // catch-ups about to load.
            channelsAdapter.setRestoredPosition(channelsAdapter.getChannelPosition(channel));
        }

        if (channel != null) {
            catchUpListPresenter.getCatchUps(channel.getId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("POSITION", "onSaveInstanceState");
        outState.putLong(SELECTED_CHANEL_ID_PARAM, lastSelectedChannelId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void catchUpListPresenterCreate() {
        // The presenter receives the application object and this activity; onStart only re-creates
        // it when the field is null.
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getApplication(), this);
    }

    @Override
    public void setChannels(List<TVChannel> channels) {
        screenViewsManager.setChannels(channels);
        // Runs after the adapter is filled, because getCatchUps looks the channel up in that
        // adapter.
        getCatchUps();
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap, long channelsId) {
        // The channel id argument is not used here; whatever map arrives replaces the dates and
        // programs on screen.
        screenViewsManager.setCatchUps(catchUpMap);
    }

    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
        screenViewsManager.onEmptyCatchUpsResponse();
    }

    @Override
    public void onEmptyChannelsResponse() {
        screenViewsManager.onEmptyChannelsResponse();
    }

    /**
     * Hides the layout differences between the two variants; findViews must run first since it
     * sets the content view, finds the lists and creates the adapters the other methods use.
     */
    interface ScreenViewsManager {
        void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap);

        void onEmptyChannelsResponse();

        void onEmptyCatchUpsResponse();

        void setChannels(List<TVChannel> channels);

        void findViews();
    }

    /**
     * Holds the logic shared by both layouts, including a private copy of the date-to-programs map
     * so a date click can swap the program list without asking the presenter again.
     */
    private abstract class BaseViewsScreenManager implements ScreenViewsManager {
        protected View noContentMessage;
        protected View datePlaceLayout;
        protected View videoPlaceLayout;
        protected View catchUpAllLayout;
        protected View noChannelsMessage;

        protected RecyclerView channelsRecyclerList;
        protected RecyclerView videoRecyclerList;
        protected RecyclerView dateRecyclerList;

        private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap = new HashMap<>();


        /**
         * Each scroll runnable is posted rather than run directly so it executes after the list
         * has laid out new data; it does nothing when the adapter reports NO_POSITION.
         */
        private Runnable dateRecyclerScrollToPosition = new Runnable() {
            public void run() {
                if (dateAdapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                    dateRecyclerList.smoothScrollToPosition(dateAdapter.getSelectedPosition());
                }
            }
        };

        private Runnable videoRecyclerScrollToPosition = new Runnable() {
            public void run() {
                if (videoAdapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                    videoRecyclerList.smoothScrollToPosition(videoAdapter.getSelectedPosition());
                }
            }
        };


        private Runnable channelRecyclerScrollToPosition = new Runnable() {
            public void run() {
                if (channelsAdapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
                    channelsRecyclerList.smoothScrollToPosition(channelsAdapter.getSelectedPosition());
                }
            }
        };


        /**
         * Posted after programs load so a D-pad user lands on the program list.
         */
        private Runnable focusOnVideoList = new Runnable() {
            @Override
            public void run() {
                videoRecyclerList.requestFocus();
            }
        };

        /**
         * Restores the date selection only when the remembered channel is the one currently
         * selected and the stored played date appears in the new date list. Example: remembered id
         * 42, selected channel 42, stored date at index 2 gives restored position 2; with another
         * channel selected the adapter's default date stays.
         */
        private void setDateRestoredPositionIfNeeded() {
            Date lastSelectedDate = UtilsCore.getPlayedCatchUpDate(CatchUpListActivity.this);
            if (lastSelectedChannelId != -1 &&
                    lastSelectedChannelId == channelsAdapter.getItemId(channelsAdapter.getSelectedPosition())
                    && dateAdapter.getDatePosition(lastSelectedDate) != -1) {
                dateAdapter.setRestoredPosition(dateAdapter.getDatePosition(lastSelectedDate));
            }
        }

        @Override
        public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap) {
            // Contents are copied into the manager's own map, cleared first so dates from a
            // previous channel do not linger.
            this.catchUpMap.clear();
            this.catchUpMap.putAll(catchUpMap);
            setNoContentMessageVisibility(false);
            // Dates are listed in the incoming HashMap's iteration order, which the map itself
            // does not define.
            dateAdapter.setDateList(new ArrayList<>(catchUpMap.keySet()));

            // Restoring must precede reading the selected date so the program list belongs to the
            // restored date.
            setDateRestoredPositionIfNeeded();
            Date date = dateAdapter.getSelectedDate();
            videoAdapter.setVideos(this.catchUpMap.get(date));

            Log.d("FOCUS", channelsRecyclerList.hasFocus() + " " + dateRecyclerList.hasFocus() + " " + videoRecyclerList.hasFocus());

            // May replace the program list again and mark the played program, so it runs after the
            // default list is set.
            setSelectionOnPlayedVideo();

            // Focus moves to the programs only when there are some; otherwise focus stays where it
            // was.
            if (videoAdapter.getItemCount() > 0) {
                videoRecyclerList.post(focusOnVideoList);
            }
        }

        @Override
        public void onEmptyChannelsResponse() {
            // An empty channel answer hides the whole three-pane area and drops cached programs,
            // leaving only the message.
            catchUpMap.clear();
            noChannelsMessage.setVisibility(View.VISIBLE);
            catchUpAllLayout.setVisibility(View.GONE);
        }

        @Override
        public void onEmptyCatchUpsResponse() {
            // An empty catch-up answer keeps the channel list usable but hides and clears the date
            // and program panes.
            setNoContentMessageVisibility(true);
            dateAdapter.clear();
            videoAdapter.clear();
        }

        @Override
        public void setChannels(List<TVChannel> channels) {
            // An earlier empty answer hid the lists; channels bring them back.
            noChannelsMessage.setVisibility(View.GONE);
            catchUpAllLayout.setVisibility(View.VISIBLE);
            channelsAdapter.setChannels(channels);
            // Focus and scroll are posted in this order, both running after the channel list lays
            // out the new data.
            channelsRecyclerList.post(focusOnSelectedChannel);
            channelsRecyclerList.post(channelRecyclerScrollToPosition);
        }

        /**
         * Public so the phone variant can also toggle its headers; setCatchUps calls it with false
         * to reveal the panes.
         */
        public void setNoContentMessageVisibility(boolean hasNoContent) {
            noContentMessage.setVisibility(hasNoContent ? View.VISIBLE : View.GONE);
            datePlaceLayout.setVisibility(hasNoContent ? View.GONE : View.VISIBLE);
            videoPlaceLayout.setVisibility(hasNoContent ? View.GONE : View.VISIBLE);
        }

        @Override
        public void findViews() {
            // The subclass supplies the layout, and it must be set before any findViewById below;
            // subclasses call this first, then build adapters on the found lists.
            setContentView(getActivityLayoutRecourse());

            noContentMessage = findViewById(R.id.catch_up_no_content_message_layout);
            datePlaceLayout = findViewById(R.id.catch_up_date_list_place);
            videoPlaceLayout = findViewById(R.id.catch_up_video_list_place);
            catchUpAllLayout = findViewById(R.id.catch_up_all_layout);

            noChannelsMessage = findViewById(R.id.catch_up_no_channels_message);

            channelsRecyclerList = (RecyclerView) findViewById(R.id.catch_up_channel_list);
            channelsRecyclerList.setHasFixedSize(true);
            channelsRecyclerList.setItemAnimator(null);

            dateRecyclerList = (RecyclerView) findViewById(R.id.catch_up_date_list);
            dateRecyclerList.setHasFixedSize(true);
            dateRecyclerList.setItemAnimator(null);

            videoRecyclerList = (RecyclerView) findViewById(R.id.catch_up_video_list);
            videoRecyclerList.setHasFixedSize(true);
            videoRecyclerList.setItemAnimator(null);
        }


        /**
         * Layout resource inflated by findViews for this variant.
         */
        @LayoutRes
        abstract int getActivityLayoutRecourse();


        /**
         * Delegates to the adapter, which places focus on its selected row inside the given list.
         */
        private final Runnable focusOnSelectedChannel = new Runnable() {
            @Override
            public void run() {
                channelsAdapter.focusOnSelectedChannel(channelsRecyclerList);
            }
        };


        /**
         * Selects the clicked channel, remembers its id for state saving and for getCatchUps,
         * clears the stored played date so the new channel does not reuse an old date, then
         * scrolls and requests that channel's catch-ups.
         */
        protected final View.OnClickListener onChannelSelected = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = channelsRecyclerList.getChildAdapterPosition(view);
                channelsAdapter.setSelectedPosition(position);
                lastSelectedChannelId = channelsAdapter.getItemId(position);
                UtilsCore.savePlayedCatchUpDate(CatchUpListActivity.this, null);
                channelsRecyclerList.post(channelRecyclerScrollToPosition);
                getCatchUps();
            }
        };

        /**
         * Switches the program list from the cached map without a presenter request and stores the
         * date so it is restored when the screen is filled again.
         */
        protected final View.OnClickListener onDateSelected = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = dateRecyclerList.getChildAdapterPosition(view);
                dateAdapter.setSelectedPosition(position);
                Date date = dateAdapter.getSelectedDate();
                videoAdapter.setVideos(catchUpMap.get(date));
                UtilsCore.savePlayedCatchUpDate(CatchUpListActivity.this, date);
            }
        };

        /**
         * Opens the player with every program of the channel across all dates, plus the chosen
         * program and the selected channel.
         */
        protected final View.OnClickListener onVideoSelected = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = videoRecyclerList.getChildAdapterPosition(view);
                videoAdapter.setSelectedPosition(position);

                Intent intent = new Intent(CatchUpListActivity.this, CatchUpPlayActivity.class);

                ArrayList<CatchupHelper> catchUps = new ArrayList<>();
                // Flattens the map values in HashMap iteration order, so the list order is not
                // tied to date order.
                for (List<CatchupHelper> list : catchUpMap.values()) {
                    catchUps.addAll(list);
                }

                intent.putParcelableArrayListExtra("video_list", catchUps);
                intent.putExtra("chosen_video", videoAdapter.getSelectedVideo());
                intent.putExtra("Selected_chanel_param_extra", channelsAdapter.getSelectedChannel());
                startActivity(intent);
            }
        };

        /**
         * Reselects the stored played date and, when a played program is stored and that date is
         * cached, reloads that date's programs, restores the program's position if found and marks
         * it as played. Example: stored date at index 1 and program at index 4 select date 1 and
         * program 4, then both lists scroll there after layout. With no stored date nothing
         * changes.
         */
        private void setSelectionOnPlayedVideo() {
            Date date = UtilsCore.getPlayedCatchUpDate(CatchUpListActivity.this);
            if (date != null) {
                int datePosition = dateAdapter.getDatePosition(date);
                dateAdapter.setRestoredPosition(datePosition);
                CatchupHelper catchupHelper = UtilsCore.getPlayedCatchUpVideo(CatchUpListActivity.this);
                // Skips program restoring when no program is stored or the stored date has no
                // programs in the current map.
                if (catchupHelper != null && catchUpMap.get(date) != null) {
                    videoAdapter.setVideos(catchUpMap.get(date));
                    if (videoAdapter.getVideoPosition(catchupHelper) != -1) {
                        videoAdapter.setRestoredPosition(videoAdapter.getVideoPosition(catchupHelper));
                    }
                    videoAdapter.setPlayedCatchUpVideo(catchupHelper);
                }
                dateRecyclerList.post(dateRecyclerScrollToPosition);
                videoRecyclerList.post(videoRecyclerScrollToPosition);
            }
        }
    }


    /**
     * Phone layout: three header views follow the no-content state, the phone adapters are used
     * and programs sit in a single column.
     */
    private class ViewsPhoneScreenManager extends BaseViewsScreenManager {

        private View datePlaceHeader;
        private View programsHeader;
        private View headersShadow;

        @Override
        public void setNoContentMessageVisibility(boolean hasNoContent) {
            super.setNoContentMessageVisibility(hasNoContent);
            programsHeader.setVisibility(hasNoContent ? View.GONE : View.VISIBLE);
            datePlaceHeader.setVisibility(hasNoContent ? View.GONE : View.VISIBLE);
            headersShadow.setVisibility(hasNoContent ? View.GONE : View.VISIBLE);
        }

        @Override
        int getActivityLayoutRecourse() {
            return R.layout.activity_catchup_phone_list_stb16;
        }

        @Override
        public void findViews() {
            super.findViews();
            datePlaceHeader = findViewById(R.id.date_header);
            programsHeader = findViewById(R.id.programs_header);
            headersShadow = findViewById(R.id.table_header_shadow);

            channelsAdapter = new CatchUpPhoneChannelsAdapter(CatchUpListActivity.this, onChannelSelected);
            channelsRecyclerList.setAdapter(channelsAdapter);

            LinearLayoutManager linearLayoutManagerChannels = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerChannels.setOrientation(LinearLayoutManager.VERTICAL);
            channelsRecyclerList.setLayoutManager(linearLayoutManagerChannels);


            dateAdapter = new CatchUpDatePhoneAdapter(onDateSelected);
            dateRecyclerList.setAdapter(dateAdapter);

            LinearLayoutManager linearLayoutManagerDate = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerDate.setOrientation(LinearLayoutManager.VERTICAL);
            dateRecyclerList.setLayoutManager(linearLayoutManagerDate);


            videoAdapter = new CatchUpPhoneVideoAdapter(CatchUpListActivity.this, onVideoSelected);
            videoRecyclerList.setAdapter(videoAdapter);

            GridLayoutManager linearLayoutManagerCatchUp = new GridLayoutManager(CatchUpListActivity.this, CATCHUP_VIDEO_COLUMNS_COUNT_PHONE);
            linearLayoutManagerCatchUp.setOrientation(LinearLayoutManager.VERTICAL);
            videoRecyclerList.setLayoutManager(linearLayoutManagerCatchUp);

            // The back button label exists only in some layouts, hence the null check before
            // setting its text.
            TextView buttonBackName = (TextView) findViewById(R.id.apple_button_name);
            if (buttonBackName != null) {
                buttonBackName.setText(R.string.stb16_catch_up_btn_back_description);
            }
        }
    }

    /**
     * D-pad layout: each list has up and down arrows that are recomputed after new data is laid
     * out and on every scroll.
     */
    private class ViewsBoxScreenManager extends BaseViewsScreenManager {
        private View channelListUpArrow;
        private View channelListDownArrow;
        private View dateListUpArrow;
        private View dateListDownArrow;
        private View videoListUpArrow;
        private View videoListDownArrow;

        @Override
        public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpMap) {
            super.setCatchUps(catchUpMap);
            // Posted so arrow visibility is computed after the lists lay out the new dates and
            // programs.
            dateRecyclerList.post(checkDateArrowVisibility);
            videoRecyclerList.post(checkVideoArrowVisibility);
        }

        @Override
        public void setChannels(List<TVChannel> channels) {
            super.setChannels(channels);
            channelsRecyclerList.post(checkChannelArrowVisibility);
        }

        Runnable checkChannelArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(channelListUpArrow, channelListDownArrow, channelsRecyclerList);
            }
        };

        Runnable checkDateArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(dateListUpArrow, dateListDownArrow, dateRecyclerList);
            }
        };

        Runnable checkVideoArrowVisibility = new Runnable() {
            @Override
            public void run() {
                checkArrowVisibility(videoListUpArrow, videoListDownArrow, videoRecyclerList);
            }
        };

        /**
         * The scroll listeners recheck arrows as each list moves, keeping them in step with D-pad
         * scrolling.
         */
        RecyclerView.OnScrollListener onScrollChannelListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(channelListUpArrow, channelListDownArrow, recyclerView);
            }
        };

        RecyclerView.OnScrollListener onScrollVideoListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(videoListUpArrow, videoListDownArrow, recyclerView);
            }
        };

        RecyclerView.OnScrollListener onScrollDateListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkArrowVisibility(dateListUpArrow, dateListDownArrow, recyclerView);
            }
        };

        @Override
        int getActivityLayoutRecourse() {
            return R.layout.activity_catchup_list_stb16;
        }

        @Override
        public void findViews() {
            super.findViews();

            channelListUpArrow = findViewById(R.id.catch_up_channel_list_up_arrow);
            channelListDownArrow = findViewById(R.id.catch_up_channel_list_down_arrow);
            channelsAdapter = new CatchUpChannelsAdapter(CatchUpListActivity.this, onChannelSelected);
            channelsRecyclerList.setAdapter(channelsAdapter);
            channelsRecyclerList.addOnScrollListener(onScrollChannelListener);

            LinearLayoutManager linearLayoutManagerChannels = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerChannels.setOrientation(LinearLayoutManager.VERTICAL);
            channelsRecyclerList.setLayoutManager(linearLayoutManagerChannels);


            dateListUpArrow = findViewById(R.id.catch_up_date_list_up_arrow);
            dateListDownArrow = findViewById(R.id.catch_up_date_list_down_arrow);
            dateAdapter = new CatchUpDateAdapter(onDateSelected);
            dateRecyclerList.setAdapter(dateAdapter);
            dateRecyclerList.addOnScrollListener(onScrollDateListener);

            LinearLayoutManager linearLayoutManagerDate = new LinearLayoutManager(CatchUpListActivity.this);
            linearLayoutManagerDate.setOrientation(LinearLayoutManager.VERTICAL);
            dateRecyclerList.setLayoutManager(linearLayoutManagerDate);


            videoListUpArrow = findViewById(R.id.catch_up_video_list_up_arrow);
            videoListDownArrow = findViewById(R.id.catch_up_video_list_down_arrow);
            videoAdapter = new CatchUpVideoAdapter(CatchUpListActivity.this, onVideoSelected);
            videoRecyclerList.setAdapter(videoAdapter);
            videoRecyclerList.addOnScrollListener(onScrollVideoListener);

            GridLayoutManager linearLayoutManagerCatchUp = new GridLayoutManager(CatchUpListActivity.this, CATCHUP_VIDEO_COLUMNS_COUNT);
            linearLayoutManagerCatchUp.setOrientation(LinearLayoutManager.VERTICAL);
            videoRecyclerList.setLayoutManager(linearLayoutManagerCatchUp);

        }

        // Shows the up/down arrows only when the list can be scrolled further in that direction.
        private void checkArrowVisibility(View upArrow, View downArrow, RecyclerView recyclerView) {
            // The cast holds because every list uses a LinearLayoutManager or its
            // GridLayoutManager subclass. Example: 10 items with rows 3 to 7 fully visible show
            // both arrows; rows 0 to 9 visible hide both. When no row is fully visible first is
            // -1, so the up arrow hides while the down arrow shows for a non-empty list. INVISIBLE
            // keeps the arrow's space in the layout.
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (first > 0) {
                upArrow.setVisibility(View.VISIBLE);
            } else {
                upArrow.setVisibility(View.INVISIBLE);
            }
            int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter != null && last < adapter.getItemCount() - 1) {
                downArrow.setVisibility(View.VISIBLE);
            } else {
                downArrow.setVisibility(View.INVISIBLE);
            }
            Log.d("CatchUpListActivity", "checkArrowVisibility " + recyclerView + "\nfirst " + first + " last" + last);
        }

    }

}
