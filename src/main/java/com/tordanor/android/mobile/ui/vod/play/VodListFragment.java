/*
 * Lists the movies of the saved VOD category or search below the player and answers the host's
 * requests for the movie at a position. The host activity must implement
 * VodListRefreshableManager, VodListRefreshListener and VodAdapter.PlayControlListener, because
 * onAttach casts it to all three. After the view is created, the adapter gets its source and the
 * host is told onPrepare. refreshData then stores the wanted position, and each page the adapter
 * loads retries it until the movie is found or the last page has come.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.vod.start.VodAdapter;

/**
 * The movies of the played category (or search), as saved by the VOD tab, below the player. The
 * host asks it for the movie at a position; a tap in the list plays another one.
 */
public class VodListFragment extends Fragment implements ShiftVodListRefreshable, VodAdapter.PageListener {

    private VodAdapter adapter;
    private RecyclerView recyclerView;
    @Nullable
    private VodListRefreshListener refreshListener;
    private int requestedPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((VodListRefreshableManager) context).addRefreshable(this);
        refreshListener = (VodListRefreshListener) context;
        // GlobView is optional: a host that does not implement it gives the adapter null.
        adapter = new VodAdapter((AppTordanor) context.getApplicationContext(), context instanceof GlobView ? (GlobView) context : null);
        adapter.setPlayControlListener((VodAdapter.PlayControlListener) context);
        adapter.setPageListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.mob_vod_list_fragment, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the category and search that the VOD tab saved.
        adapter.setSource(UtilsCore.getCurrentVodCategory(getContext()), UtilsCore.getCurrentVodSearch(getContext()));
        if (refreshListener != null) {
            // onPrepare comes only after setSource, so a refreshData call made from it finds the
            // adapter's source in place.
            refreshListener.onPrepare();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending page loads so that none arrives for the destroyed list.
        adapter.stopLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        refreshListener = null;
    }

    /**
     * Gives the host the movie at the position at once when its page is loaded, otherwise once the
     * pages up to it have come.
     */
    @Override
    public void refreshData(int page, int positionInCategory) {
        // A newer request replaces any request still waiting.
        requestedPosition = positionInCategory;
        deliverRequestedVod();
    }

    @Override
    public void onPageLoaded(int page) {
        deliverRequestedVod();
    }

    private void deliverRequestedVod() {
        // -1 means nothing is waiting, so a page loaded for another reason does nothing here.
        if (requestedPosition < 0) {
            return;
        }
        int position = requestedPosition;
        Vod vod = adapter.getVod(position);
        if (vod != null) {
            // The request is cleared before the host is notified, so it is delivered once.
            requestedPosition = -1;
            adapter.setSelectedVod(vod);
            recyclerView.scrollToPosition(position);
            if (refreshListener != null) {
                refreshListener.onRefresh(vod);
            }
        } else if (!adapter.isLastPageLoaded()) {
            adapter.loadNextPage();
        }
    }
}
