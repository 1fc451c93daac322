/*
 * Shows a Leanback grid of upcoming programmes on the user's most-watched TV channels, and opens
 * the TV screen on the channel of a clicked item. refreshData reads the most-watched channels from
 * the local database and keeps only TVChannel entries. It then asks the presenter for programmes
 * from now to one hour ahead. The presenter answers through the EpgPageView callbacks:
 * mediaObjectsLoaded fills the grid with at most ten channel/programme pairs, while the empty and
 * EPG-error callbacks clear it. The progress bar stays visible from refreshData until one of these
 * callbacks runs. General errors and announcements are passed on to globView.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenter;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPagePresenterImpl;
import com.tordanor.android.core.mvp.epg.mainpage.EpgPageView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.LeanFrameVerticalLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainBaseVerticalPage;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.MainVerticalGridPresenter;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.utils.UtilsStb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class MainPageEpg extends MainBaseVerticalPage implements MainPagesLayout.MainPageInterface, EpgPageView {
    private EpgPagePresenter epgPagePresenter;
    private ProgressBar progressBar;
    private View contentView;
    private AppTordanor appTordanor;
    private GlobView globView;
    private DBHelper dbHelper;

    protected LeanFrameVerticalLayout leanVerticalLayout;
    private ArrayObjectAdapter epgAdapter;
    /**
     * Channels from the latest refreshData, in database order; mediaObjectsLoaded walks this list,
     * so it stays null and unusable until refreshData has run once.
     */
    private List<TVChannel> tvChannels;
    /**
     * Reused list of channel/programme pairs, cleared and refilled on every load before its
     * contents are handed to epgAdapter.
     */
    private List<ChannelEpgModel> channelEpgModels;
    private TextView recentlyWatchedCaption;

    /**
     * Cap on the total number of pairs across all channels, not per channel.
     */
    private static int MAX_PROGRAMMES_COUNT = 10;

    /**
     * Every adapter item is a ChannelEpgModel, so the cast holds; the channel is saved as current
     * through UtilsCore before TVActivity starts, and the intent itself carries no extras.
     */
    private OnItemViewClickedListener onItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            ChannelEpgModel channelEpgModel = (ChannelEpgModel) item;
            UtilsCore.saveCurrentChannelSimpleModel(getContext(), channelEpgModel.getTvChannel());
            Intent intent = new Intent(getContext(), TVActivity.class);
            getContext().startActivity(intent);
        }
    };

    public MainPageEpg(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageEpg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Called from every constructor: inflates the layout into this view, then connects the grid,
     * its adapter, the click listener and the presenter, which reports back to this view.
     */
    protected void initComponent(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.stb_main_page_epg, this);
        dbHelper = new DBHelper(context.getApplicationContext());
        leanVerticalLayout = (LeanFrameVerticalLayout) findViewById(R.id.main_page_epg_recently_watched);
        recentlyWatchedCaption = (TextView) findViewById(R.id.main_page_epg_recently_watched_caption);
        leanVerticalLayout.setVerticalGridPresenter(new MainVerticalGridPresenter(1));
        EpgRowPresenter epgRowPresenter = new EpgRowPresenter(context);
        epgAdapter = new ArrayObjectAdapter(epgRowPresenter);
        leanVerticalLayout.setAdapter(epgAdapter);
        leanVerticalLayout.getVerticalGridPresenter().setOnItemViewClickedListener(onItemViewClickedListener);
        contentView = findViewById(R.id.main_page_epg_linear);
        progressBar = (ProgressBar) findViewById(R.id.main_page_epg_progressbar);
        epgPagePresenter = new EpgPagePresenterImpl(this);
        channelEpgModels = new ArrayList<>();
    }

    /**
     * Must be called before refreshData or any presenter callback. Otherwise appTordanor and
     * globView are still null when they are used.
     */
    public void setGlobView(AppTordanor appTordanor, GlobView globView) {
        this.appTordanor = appTordanor;
        this.globView = globView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cast relies on initComponent always creating an EpgPagePresenterImpl; onDestroy is
        // reached through that class, not the EpgPagePresenter interface.
        super.onDetachedFromWindow();
        ((EpgPagePresenterImpl) epgPagePresenter).onDestroy();
    }

    @Override
    public void refreshData() {
        progressBar.setVisibility(VISIBLE);
        // The progress bar is shown first and is only hidden again by mediaObjectsLoaded or
        // setEmptyData.
        List<DBChannelModel> dbChannelModels = DBChannelUtils.getMostWatchedChannels(dbHelper);
        tvChannels = convertDBChannelListToChannelList(dbChannelModels);
        // Window is [now, now + 3,600,000 ms], since 60*60*1000 ms is one hour; the two clock
        // reads are separate, so the end can fall a few milliseconds past an exact hour.
        epgPagePresenter.loadMediaObjects(appTordanor, tvChannels, System.currentTimeMillis(), System.currentTimeMillis() + 60*60*1000);
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden page takes no layout space.
        this.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.EPG;
    }

    @Override
    public void getAnnouncement() {
        globView.getAnnouncement();
    }

    @Override
    public void onError(Throwable throwable) {
        globView.onError(throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        globView.onUnsuccessful(response);
    }

    @Override
    public void onEmptyResponse() {
        setEmptyData();
    }

    @Override
    public void onEpgError(Throwable throwable) {
        // The cast needs the view with id main_page_epg_linear to be a LinearLayout, otherwise it
        // throws ClassCastException.
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + throwable.getMessage(), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void onEpgUnsuccessful(Response response) {
        UtilsStb.showDebugErrorViewWithText("onEpgUnsuccessful " + response.code(), (LinearLayout) contentView);
        setEmptyData();
    }

    @Override
    public void mediaObjectsLoaded(Map<String, List<Programme>> programmeMap) {
        // Programmes are looked up by each channel's EPG id; channels with no entry or an empty
        // list add nothing. Example: channel A has 7 programmes and channel B has 5, so A adds 7,
        // B adds 3, the inner break fires at 10 and the outer break ends the loop.
        channelEpgModels.clear();
        epgAdapter.clear();
        for (TVChannel tvChannel : tvChannels) {
            List<Programme> programmeList = programmeMap.get(tvChannel.getEpgId());
            if (programmeList != null && !programmeList.isEmpty()) {
                for (Programme programme : programmeList) {
                    ChannelEpgModel channelEpgModel = new ChannelEpgModel();
                    channelEpgModel.setTvChannel(tvChannel);
                    channelEpgModel.setProgramme(programme);
                    channelEpgModels.add(channelEpgModel);
                    // The inner break only leaves this channel's loop; the check below is what
                    // stops later channels from being visited.
                    if (isProgrammesMaxSize()) break;
                }
            }
            if (isProgrammesMaxSize()) break;
        }
        // INVISIBLE keeps the caption's space, so the grid does not shift when nothing is found.
        recentlyWatchedCaption.setVisibility(channelEpgModels.size() > 0 ? VISIBLE : INVISIBLE);
        progressBar.setVisibility(GONE);
        // The adapter was cleared above, so inserting at index 0 leaves it holding exactly the new
        // pairs.
        epgAdapter.addAll(0, channelEpgModels);
    }

    private boolean isProgrammesMaxSize() {
         return channelEpgModels.size() >= MAX_PROGRAMMES_COUNT;
    }

    /**
     * Brings the page to the same end state as a load with no results: adapter and list emptied,
     * caption hidden, progress bar gone.
     */
    private void setEmptyData() {
        epgAdapter.clear();
        recentlyWatchedCaption.setVisibility(INVISIBLE);
        progressBar.setVisibility(GONE);
        channelEpgModels.clear();
        epgAdapter.addAll( 0, channelEpgModels);
    }

    @Override
    public VerticalGridView getVerticalGrid() {
        return leanVerticalLayout.getGridView();
    }

    /**
     * Drops any channel that is not a TVChannel and keeps the order of the rest; an empty input
     * gives an empty list.
     */
    private List<TVChannel> convertDBChannelListToChannelList(List<DBChannelModel> dbChannelModels) {
        List<TVChannel> tvChannelArrayList = new ArrayList<>();
        for (DBChannelModel channelModel : dbChannelModels) {
            Channel channel = channelModel.getChannel();
            if (channel instanceof TVChannel) {
                tvChannelArrayList.add((TVChannel) channel);
            }
        }
        return tvChannelArrayList;
    }

}
