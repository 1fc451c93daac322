/*
 * Shows the channels of the current TV category as a list that begins with the playing channel,
 * and switches channels for the player. A TVPresenterImpl loads the channels and the current
 * channel's programme guide, calling back mediaObjectsLoaded and epgForChannelLoaded. The channel
 * list is rebuilt by createAndSetNewListToAdapter, which rotates it, notifies the host's
 * VideoSwitchListener and rebinds the adapter. Taps, up and down switching, and a passed PIN all
 * change currentChannel and then rebuild the list the same way. The host context must implement
 * GlobView, VideoSwitchListener and the adapter's ChannelClickListener.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.tv.start.MobTVAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TVListFragment extends Fragment implements TVView, VideoSwitcherLogic<Channel>, PinCodeLogic.PinCodeClient {

    @Nullable
    private GlobView globView;

    private RecyclerViewDataLoader recyclerView;
    private ProgressBar progressBarCenter;
    private TVChannel currentChannel;
    private MobTVAdapter mobTvAdapter;

    private TVPresenterImpl tvPresenter;

    private List<TVChannel> channels = new ArrayList<>();
    /**
     * Category whose channels were last requested. Up and down switching reloads this same
     * category when the current channel is missing from the list.
     */
    private long latestCategoryId;

    /**
     * False while an EPG request for the current channel is pending; epgForChannelLoaded sets it
     * once that channel's programmes arrive.
     */
    private boolean isCurrentChannelProgramsLoaded;
    @Nullable
    private VideoSwitchListener<Channel> logicListener;
    @Nullable
    private MobTVAdapter.ChannelClickListener parentChannelClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        globView = (GlobView) context;
        // The adapter is built here, before onCreateView, so it exists when the list and presenter
        // are wired to it.
        mobTvAdapter = new MobTVAdapter();
        mobTvAdapter.setChannelClickListener(channelClickListener);
        logicListener = (VideoSwitchListener) context;
        parentChannelClickListener = (MobTVAdapter.ChannelClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fresh start reads the channel from the arguments. After recreation, the saved copy
        // under the same key is used instead, so the playing channel survives.
        if (savedInstanceState == null) {
            currentChannel = (TVChannel) getArguments().get("KEY_CURRENT_CHANNEL");
        } else {
            currentChannel = savedInstanceState.getParcelable("KEY_CURRENT_CHANNEL");
        }

        View view = inflater.inflate(R.layout.mob_tv_fragment, container, false);
        recyclerView = view.findViewById(R.id.tv_fragment_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        progressBarCenter = view.findViewById(R.id.tv_fragment_progressbar_center);
        // The spinner stays visible until the first channel list has been bound.
        progressBarCenter.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(mobTvAdapter);

        tvPresenter = new TVPresenterImpl((AppTordanor) getActivity().getApplication(), this, recyclerView, mobTvAdapter, MobTVAdapter.CHANNEL_ITEMS_ON_PAGE);
        latestCategoryId = UtilsCore.getCurrentTVCategoryID(getContext().getApplicationContext());
        // Results of this request arrive through mediaObjectsLoaded.
        tvPresenter.loadMediaItems(latestCategoryId);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_CURRENT_CHANNEL", currentChannel);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host references makes the guarded callbacks below do nothing once the
        // fragment is detached.
        globView = null;
        logicListener = null;
        parentChannelClickListener = null;
    }

    @Override
    public void getAnnouncement() {
        if (globView != null) {
            globView.getAnnouncement();
        }
    }

    @Override
    public void onError(Throwable error) {
        if (globView != null) {
            globView.onError(error);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (globView != null) {
            globView.onUnsuccessful(response);
        }
    }

    @Override
    public void categoriesLoaded(List<Category> list) {

    }

    @Override
    public void onEmptyResponse() {

    }

    @Override
    public void epgForChannelLoaded(Map<String, List<Programme>> list) {
        Log.d("TVListFragment", " epgForChannelLoaded curChEPG " + currentChannel.getEpgId() + "  epg" + list);
        // An empty result that comes before the current channel's programmes have arrived marks
        // the channel as loaded with no programmes, and the listener is told with a null list.
        if (!isCurrentChannelProgramsLoaded && list.isEmpty()) {
            currentChannel.setChildItemsLoaded(true);
            currentChannel.setAllChildrenList(null);
            if (logicListener != null) {
                logicListener.onChannelsProgramsLoaded(currentChannel, null);
            }
        }

        // Only the entry keyed by the current channel's EPG ID is used; guides for other channels
        // in the map are ignored here.
        if (currentChannel != null && list.get(currentChannel.getEpgId()) != null) {
            Log.d("TVListFragment", "currentChannel != null && epg.get(currentChannel.getEpgId()) != null ");
            isCurrentChannelProgramsLoaded = true;
            this.currentChannel.setChildItemsLoaded(true);
            final List<Programme> programmes = list.get(currentChannel.getEpgId());
            currentChannel.setAllChildrenList(programmes);
            if (logicListener != null) {
                logicListener.onChannelsProgramsLoaded(currentChannel, programmes);
            }
        }
    }

    @Override
    public void mediaObjectsForGridLoaded(List<TVChannel> list) {

    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> mediaItems) {
        // The received list replaces the stored one entirely before the display list is rebuilt.
        this.channels.clear();
        this.channels.addAll(mediaItems);
        createAndSetNewListToAdapter();
    }

    private void createAndSetNewListToAdapter() {
        // Example: with channels A, B, C, D and C current, the index is 2 and the display list
        // becomes C, D, A, B. If the current channel is not in the list, the first channel becomes
        // current and the order is kept. This needs a non-empty list, since get(0) on an empty one
        // throws.
        final int selectedChannelPosition = channels.indexOf(currentChannel);

        // The selected channel goes first, the channels before it are moved to the end
        final List<TVChannel> newChannels = new ArrayList<>();
        if (selectedChannelPosition != -1) {
            newChannels.addAll(channels.subList(selectedChannelPosition, channels.size()));
            newChannels.addAll(channels.subList(0, selectedChannelPosition));
        } else {
            currentChannel = channels.get(0);
            newChannels.addAll(channels);
        }

        if (logicListener != null) {
            // The guide is requested only while a listener is attached. An empty EPG ID cannot be
            // looked up, so in that case the channel is marked loaded with no programmes instead.
            if (!currentChannel.isChildItemsLoaded()) {
                Log.d("TVListFragment", "!currentChannel.isChildItemsLoaded() curCh " + currentChannel.getEpgId());
                if (!currentChannel.getEpgId().isEmpty()) {
                    isCurrentChannelProgramsLoaded = false;
                    tvPresenter.loadEpgForChannel(currentChannel);
                } else {
                    currentChannel.setChildItemsLoaded(true);
                    currentChannel.setAllChildrenList(null);
                }
            }

            // The listener hears about the switch right after the guide request is made, whether
            // or not programmes have arrived.
            logicListener.onVideoSwitch(currentChannel);
        }

        if (recyclerView != null) {
            // Through the layout manager, which keeps the list's count of animating rows right.
            recyclerView.getLayoutManager().removeAllViews();
        }
        mobTvAdapter.setChannels(newChannels, currentChannel, true);

        final Activity activity = getActivity();
        if (activity != null) {
            // Pagination restarts with 0 for the new list; it is skipped when the fragment has no
            // activity.
            tvPresenter.startPagination((AppTordanor) activity.getApplication(), 0);
        }

        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * A tap makes the tapped channel current and rebuilds the list, so that channel moves to the
     * top. EPG and catch-up taps are passed to the host if it is still attached.
     */
    MobTVAdapter.ChannelClickListener channelClickListener = new MobTVAdapter.ChannelClickListener() {

        @Override
        public void onChannelClick(TVChannel channel) {
            currentChannel = channel;
            createAndSetNewListToAdapter();
        }

        @Override
        public void onChannelEpgBtnClickListener(TVChannel channel) {
            if (parentChannelClickListener != null) {
                parentChannelClickListener.onChannelEpgBtnClickListener(channel);
            }
        }

        @Override
        public void onChannelCatchUpClickListener(TVChannel channel) {
            if (parentChannelClickListener != null) {
                parentChannelClickListener.onChannelCatchUpClickListener(channel);
            }
        }
    };

    @Override
    public void setLogicListener(@Nullable VideoSwitchListener<Channel> logicListener) {
        this.logicListener = logicListener;
    }

    @Override
    public Channel getCurrentVideo() {
        return currentChannel;
    }

    @Override
    public void switchVideoUp() {
        final int selectedChannelPosition = channels.indexOf(currentChannel);
        // If the current channel is missing from the list, the last category is reloaded instead
        // of switching; the reload comes back through mediaObjectsLoaded.
        if (selectedChannelPosition == -1) {
            tvPresenter.loadMediaItems(latestCategoryId);
            return;
        }

        // Moves back one with wrap-around: from index 0 in a list of 5, the new index is -1 + 5 =
        // 4, the last channel.
        int newPosition = selectedChannelPosition - 1;
        if (newPosition < 0) {
            newPosition = newPosition + channels.size();
        }
        currentChannel = channels.get(newPosition);
        createAndSetNewListToAdapter();
    }

    @Override
    public void switchVideoDown() {
        final int selectedChannelPosition = channels.indexOf(currentChannel);
        if (selectedChannelPosition == -1) {
            tvPresenter.loadMediaItems(latestCategoryId);
            return;
        }

        // Moves forward one with wrap-around: from index 4 in a list of 5, the new index 5 exceeds
        // 4 and becomes 5 - 5 = 0.
        int newPosition = selectedChannelPosition + 1;
        if (newPosition > channels.size() - 1) {
            newPosition = newPosition - channels.size();
        }
        currentChannel = channels.get(newPosition);
        createAndSetNewListToAdapter();
    }

    @Override
    public String getNameVideoUp() {
        return null;
    }

    @Override
    public String getNameVideoDown() {
        return null;
    }

    @Override
    public void setLocked(boolean needLock) {
    }

    /**
     * The right PIN: the channel is chosen again, as a tap on it does, so the card and the list
     * show its programmes.
     */
    @Override
    public void onPinPassed() {
        channelClickListener.onChannelClick(currentChannel);
    }

    @Override
    public void setPinLogicListener(PinCodeLogic pinCodeLogic) {
    }
}
