/*
 * Hosts the catch-up channel list and links the presenter to CatchUpChannelsAdapter. onCreate
 * builds the adapter, registers the fragment as its load listener and requests the channels. The
 * presenter answers through setChannels, setCatchUps and the empty-response methods, and each
 * answer is passed on to the adapter. Because the instance is retained, the adapter and presenter
 * outlive view recreation, and onViewCreated reattaches the adapter and picks its initial state
 * from isChannelLoaded. The inner RecyclerScrollingManager scrolls to the saved current channel
 * once, and pre-expands it, when the activity intent asks for that.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListSpanSizeLookup;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpFragment extends BaseFragment implements CatchUpListView, DataLoader.OnLoadListener {

    private CatchUpListPresenter catchUpListPresenter;
    private CatchUpChannelsAdapter cathupsAdapter;
    /**
     * Chosen again in every onCreateView: 2 on a landscape tablet, otherwise 1. The same value is
     * given to both the grid and its span lookup.
     */
    private int countColumn = 1;
    private RecyclerScrollingManager recyclerScrollingManager;

    private ProgressBar progressBarCenter;
    private View notActivatedView;

    @Override
    protected void onShow() {
        if (filterContainer != null) {
            filterContainer.setFiltersNames("Select Day", null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the loaded adapter data across configuration changes.
        // onDestroyView detaches the adapter from the old list.
        setRetainInstance(true);

        // The scroll request is read from the host activity's intent only once, here.
        recyclerScrollingManager = new RecyclerScrollingManager(getActivity().getIntent());

        cathupsAdapter = new CatchUpChannelsAdapter();

        if (screenLauncher != null) {
            cathupsAdapter.setScreenLauncher(screenLauncher);
        }
        cathupsAdapter.setOnLoadListener(this);
        catchUpListPresenter = new CatchUpListPresenterImpl((AppTordanor) getContext().getApplicationContext(), this);
        // The result comes back through setChannels or onEmptyChannelsResponse, and either one
        // marks the adapter as loaded.
        catchUpListPresenter.getCatchUpChannels();

        Log.d("CatchUpFragment", "onCreate" + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        boolean isTablet = UtilsMobile.isTablet(getContext());
        boolean isLandscape = UtilsMobile.isLandscapeOrientation(getContext());
        if (isTablet && isLandscape) {
            countColumn = 2;
        } else {
            countColumn = 1;
        }
        return inflater.inflate(R.layout.main_catch_up_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBarCenter = (ProgressBar) view.findViewById(R.id.catchup_fragment_progressbar_center);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.catchup_fragment_list);

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ExpandableListSpanSizeLookup(cathupsAdapter, countColumn, 1);

        GridLayoutManager manager = new GridLayoutManager(getContext(), countColumn, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(cathupsAdapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);

        notActivatedView = view.findViewById(R.id.catch_up_is_not_activated);

        recyclerScrollingManager.setRecyclerView(recyclerView);

        // On a recreated view after channels arrived, the progress bar is hidden and a pending
        // scroll is retried. An empty adapter shows the not-activated view.
        if (cathupsAdapter.isChannelLoaded()) {
            progressBarCenter.setVisibility(View.GONE);
            recyclerScrollingManager.scrollRecyclerIfItNeedAndPosible();
            if (cathupsAdapter.getItemCount() > 0) {
                notActivatedView.setVisibility(View.GONE);
            } else {
                notActivatedView.setVisibility(View.VISIBLE);
            }
        } else {
            progressBarCenter.setVisibility(View.VISIBLE);
            notActivatedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyChannelsResponse() {
        cathupsAdapter.setChannelList(null);
        // View references are null between onDestroyView and the next onViewCreated, so presenter
        // callbacks arriving then skip the views.
        if (notActivatedView != null) {
            notActivatedView.setVisibility(View.VISIBLE);
        }
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
        // Null data marks the channel as loaded with no programs and removes it from the wait
        // list.
        cathupsAdapter.addMediaData(null, channelId);
    }

    @Override
    public void catchUpListPresenterCreate() {

    }

    @Override
    public void setChannels(List<TVChannel> channelsList) {
        if (progressBarCenter != null) {
            progressBarCenter.setVisibility(View.GONE);
        }
        // The scroll target is looked up before the list reaches the adapter. Its programs are
        // requested and the channel is queued, so setCatchUps later expands it.
        int scrollingPosition = recyclerScrollingManager.onDataLoad(channelsList);
        if (scrollingPosition != RecyclerScrollingManager.WITHOUT_SCROLLING_POSITION) {
            prepareChannelForExpanding(channelsList, scrollingPosition);
        }
        cathupsAdapter.setChannelList(channelsList);
        // This only scrolls if a view exists. Otherwise onViewCreated retries it.
        recyclerScrollingManager.scrollRecyclerIfItNeedAndPosible();
    }

    private void prepareChannelForExpanding(List<TVChannel> channelsList, int scrollingPosition) {
        TVChannel channel = channelsList.get(scrollingPosition);
        catchUpListPresenter.getCatchUps(channel.getId());
        cathupsAdapter.addChannelToWaitListForExpand(channel);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter lets go of the old list, which holds the old activity.
        ((RecyclerView) getView().findViewById(R.id.catchup_fragment_list)).setAdapter(null);
        // Cleared so that callbacks arriving without a view skip these references.
        progressBarCenter = null;
        notActivatedView = null;
        recyclerScrollingManager.onDestroyRecyclerView();
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> cutupModels, long channelId) {
        cathupsAdapter.addMediaData(cutupModels, channelId);
    }

    @Override
    public void OnLoadEvent(long channelId) {
//        load data to adapter
        catchUpListPresenter.getCatchUps(channelId);
    }

    /**
     * scrolls to saved position
     */
    private class RecyclerScrollingManager {
        /**
         * Sentinel for "no scroll pending", compared in the fragment and in the manager.
         */
        public static final int WITHOUT_SCROLLING_POSITION = -1;
        RecyclerView recyclerView;

        /**
         * Stays -1 unless the intent asked to scroll to the saved channel.
         */
        private long latestSavedChannelId = -1;
        private int scrollingPosition = WITHOUT_SCROLLING_POSITION;
        private boolean isScrolledToSavedCurrentChannel;

        public RecyclerScrollingManager(Intent startedActivityIntent) {
            defineScrollNecessity(startedActivityIntent);
        }

        private void defineScrollNecessity(Intent startedActivityIntent) {
            isScrolledToSavedCurrentChannel = startedActivityIntent.getBooleanExtra("KEY_SCROLL_TO_SAVED_ELEMENT", false);
            if (isScrolledToSavedCurrentChannel) {
                // The target is the id of the channel saved as current in UtilsCore.
                latestSavedChannelId = UtilsCore.getCurrentChannelSimpleModel(getContext()).getId();
            }
        }

        /**
         * Returns the index of the first channel whose id matches the saved id, or the sentinel
         * when scrolling was not requested or no channel matches.
         */
        private int findScrolingPosition(List<? extends BaseEntity> channelsList) {
            if (isScrolledToSavedCurrentChannel && latestSavedChannelId != -1) {
                for (int i = 0, size = channelsList.size(); i < size; i++) {
                    if (channelsList.get(i).getId() == latestSavedChannelId) {
                        return i;
                    }
                }
            }
            return WITHOUT_SCROLLING_POSITION;
        }

        public int onDataLoad(List<? extends BaseEntity> list) {
            scrollingPosition = findScrolingPosition(list);
            return scrollingPosition;
        }

        public int getScrollingPosition() {
            return scrollingPosition;
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public void onDestroyRecyclerView() {
            this.recyclerView = null;
        }

        private void scrollRecyclerIfItNeedAndPosible() {
            // One-shot: after scrolling, both the position and the flag are reset. Later data
            // loads then find no position and never scroll again.
            if (isScrolledToSavedCurrentChannel && recyclerView != null && scrollingPosition != WITHOUT_SCROLLING_POSITION) {
                recyclerView.scrollToPosition(scrollingPosition);
                scrollingPosition = WITHOUT_SCROLLING_POSITION;
                isScrolledToSavedCurrentChannel = false;
            }
        }

    }
}
