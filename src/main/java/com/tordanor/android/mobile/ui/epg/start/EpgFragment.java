/*
 * Hosts the EPG channel list in a retained fragment. On the first view creation it builds the
 * adapter, grid layout and presenter and asks for page 0; on later creations it moves the existing
 * RecyclerViewDataLoader into the new layout, so the presenter, which holds that view and adapter,
 * keeps working. When the presenter delivers channels, mediaObjectsLoaded installs them, can queue
 * the saved current channel for automatic expansion, and starts pagination and scrolling at that
 * channel's page.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.EpgPresenter;
import com.tordanor.android.core.mvp.epg.EpgPresenterImpl;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableListSpanSizeLookup;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.List;

public class EpgFragment extends BaseFragment implements EpgView {

    private RecyclerViewDataLoader recyclerView;
    private EpgAdapter epgAdapter;

    private EpgPresenter epgPresenter;

    private int countColumn = 1;

    private long latestChannelId = -1;
    private boolean isScrolledToSavedCurrentChannel;

    private ProgressBar progressBarCenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive configuration changes, which is what lets onCreateView reuse the old
        // list, adapter and presenter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.epg_fragment, container, false);

        RecyclerViewDataLoader oldRecycler = recyclerView;

        recyclerView = (RecyclerViewDataLoader) view.findViewById(R.id.epg_fragment_list);
        // Two columns only on a tablet in landscape; the choice is made again on each view
        // creation.
        if (UtilsMobile.isTablet(getContext()) && UtilsMobile.isLandscapeOrientation(getContext())) {
            countColumn = 2;
        } else {
            countColumn = 1;
        }

        progressBarCenter = (ProgressBar) view.findViewById(R.id.epg_fragment_progressbar_center);
        progressBarCenter.setVisibility(View.VISIBLE);

        // A missing old list, adapter or presenter means a fresh start: everything is built and
        // loading starts at page 0.
        if (oldRecycler == null || epgAdapter == null || epgPresenter == null) {
            epgAdapter = new EpgAdapter(getContext());
            epgAdapter.setScreenLauncher(screenLauncher);
            recyclerPrepare();
            recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);
            epgPresenter = new EpgPresenterImpl(
                    (AppTordanor) getActivity().getApplication(),
                    this,
                    recyclerView,
                    epgAdapter,
                    EpgAdapter.CHANNEL_ITEMS_ON_PAGE);
            epgPresenter.loadMediaItems(0);
        } else {
            epgAdapter.setScreenLauncher(screenLauncher);

            // A view can have only one parent, so the old list is removed from its former
            // container before it is added to the new one.
            ViewGroup oldParent = (ViewGroup) oldRecycler.getParent();
            if (oldParent != null) {
                oldParent.removeAllViews();
            }

            ViewGroup listContainer = (ViewGroup) view.findViewById(R.id.epg_list_container);
            listContainer.removeAllViews();
            listContainer.addView(oldRecycler);
            recyclerView = oldRecycler;

            // Run again so the column count for the current orientation takes effect.
            recyclerPrepare();
            // Data is already held by the adapter, so the spinner is hidden at once.
            progressBarCenter.setVisibility(View.GONE);
        }

        // Only a fresh start reads the scroll request and the current channel id; a restored state
        // turns automatic scrolling off.
        if (savedInstanceState == null) {
            isScrolledToSavedCurrentChannel = getActivity().getIntent().getBooleanExtra("KEY_SCROLL_TO_SAVED_ELEMENT", false);
            latestChannelId = UtilsCore.getCurrentChannelSimpleModel(getContext()).getId();
        } else {
            isScrolledToSavedCurrentChannel = false;
            Log.d("EpgFragment", " onCreateView isScrolledToSavedCurrentChannel = false!!! ");
        }

        return view;
    }

    private void recyclerPrepare() {
        // The span lookup lets rows span columns according to the adapter's headers and children
        // in the grid.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new ExpandableListSpanSizeLookup(epgAdapter, countColumn, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), countColumn, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(epgAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen can close locked channels whose PIN time ran out meanwhile.
        epgAdapter.collapseLockedChannelsIfNeeded();
    }

    @Override
    protected void onShow() {
    }

    @Override
    public void onEmptyResponse() {
    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> channels, long globalPeriodStart, long globalPeriodEnd) {
        progressBarCenter.setVisibility(View.GONE);

        int startPosition = 0;
        // If the saved id is not found, startPosition stays 0 and the first channel is queued for
        // expansion.
        if (isScrolledToSavedCurrentChannel) {
            if (latestChannelId != -1) {
                int listSize = channels.size();
                for (int i = 0; i < listSize; i++) {
                    if (channels.get(i).getId() == latestChannelId) {
                        startPosition = i;
                        break;
                    }
                }
            }
            epgAdapter.addChannelToWaitListForExpand(channels.get(startPosition));
        }

        epgAdapter.setChannels(channels);

        // Channel index 32 gives page 32 / 15 = 2.
        int page = startPosition / EpgAdapter.CHANNEL_ITEMS_ON_PAGE;
        epgPresenter.startPagination(page);
        recyclerView.scrollToPosition(startPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released only here, not in onDestroyView, so it outlives view
        // recreation.
        epgPresenter.onDestroy();
    }

}
