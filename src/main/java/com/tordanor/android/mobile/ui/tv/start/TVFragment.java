/*
 * Builds the TV tab's channel list and hands loading to a TVPresenterImpl, which reports back
 * through the TVView callbacks. onCreateView asks for categories. categoriesLoaded wraps them as
 * filter items, picks the saved or first category and asks for its channels. mediaObjectsLoaded
 * fills the adapter and starts page-wise programme loading from page 0. A choice in the toolbar
 * filter restarts channel loading for the new category, and the go-to field searches the listed
 * channels by number.
 */
package com.tordanor.android.mobile.ui.tv.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.ui.common.pagination.grids.RecyclerViewDataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The TV tab: the channels of the chosen category (chosen in the toolbar's filter, kept as the
 * current TV category), their programme now, and go-to by channel number. A tap opens live TV.
 */
public class TVFragment extends BaseFragment implements TVView, FilterItemClickListener {

    private MobTVAdapter adapter;
    private TVPresenterImpl tvPresenter;
    private ProgressBar progressBar;
    /**
     * These are the filter items for the toolbar. They are rebuilt on every categories load and
     * handed out again on each onShow.
     */
    private final List<FilterItem> categoryItems = new ArrayList<>();
    /**
     * Null until categories arrive, and it stays null when the loaded category list is empty.
     */
    @Nullable
    private Category currentCategory;

    private final MobTVAdapter.ChannelClickListener channelClickListener = new MobTVAdapter.ChannelClickListener() {
        @Override
        public void onChannelClick(TVChannel channel) {
            // When screenLauncher is null the tap opens nothing.
            if (screenLauncher != null) {
                screenLauncher.showTVPlayScreen(channel);
            }
        }

        @Override
        public void onChannelEpgBtnClickListener(TVChannel channel) {
        }

        @Override
        public void onChannelCatchUpClickListener(TVChannel channel) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mob_tv_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.tv_fragment_progressbar_center);
        RecyclerViewDataLoader recyclerView = (RecyclerViewDataLoader) view.findViewById(R.id.tv_fragment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MobTVAdapter();
        adapter.setChannelClickListener(channelClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);

        // The presenter gets the list view and the adapter as well as this view. It also gets the
        // page size the adapter uses in positionToPage, so both count pages alike.
        tvPresenter = new TVPresenterImpl((AppTordanor) getActivity().getApplication(), this, recyclerView, adapter, MobTVAdapter.CHANNEL_ITEMS_ON_PAGE);
        // Only categories are requested here; channel loading waits for categoriesLoaded.
        tvPresenter.loadCategories();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the presenter, whose list view and adapter belonged to the destroyed view.
        tvPresenter.onDestroy();
    }

    @Override
    protected void onShow() {
        // When filterContainer is null, the toolbar is left as it is. categoriesLoaded calls
        // onShow again so fresh categories reach the toolbar.
        if (filterContainer != null) {
            filterContainer.setFilterItemClickListener(this);
            filterContainer.setFiltersLists(categoryItems, null);
            filterContainer.setFiltersNames(getString(R.string.mob_filter_category), null);
            // An empty value shows while no category exists.
            filterContainer.setMainFilterValue(currentCategory != null ? currentCategory.getName() : "");
            filterContainer.prepareGotoControl(null, true);
        }
    }

    /**
     * Shows the saved category, or the first one when none is saved (or it is gone).
     */
    @Override
    public void categoriesLoaded(List<Category> categories) {
        categoryItems.clear();
        for (Category category : categories) {
            categoryItems.add(new CategoryItem(category));
        }
        currentCategory = (Category) UtilsCore.findElementById(categories, UtilsCore.getCurrentTVCategoryID(getContext()));
        if (currentCategory == null && !categories.isEmpty()) {
            currentCategory = categories.get(0);
            // Saving the fallback lets the next load find it by its saved ID.
            UtilsCore.saveCurrentTVCategoryID(getContext(), currentCategory);
        }
        onShow();
        // With no categories at all, 0 is passed as the category ID.
        tvPresenter.loadMediaItems(currentCategory != null ? currentCategory.getId() : 0);
    }

    @Override
    public void mediaObjectsLoaded(List<TVChannel> channels) {
        progressBar.setVisibility(View.GONE);
        // The TV tab marks no channel and shows no card buttons.
        adapter.setChannels(channels, null, false);
        // Programme loading restarts from page 0 for each new channel list.
        tvPresenter.startPagination((AppTordanor) getActivity().getApplication(), 0);
    }

    @Override
    public void onEmptyResponse() {
        progressBar.setVisibility(View.GONE);
        // An empty response clears the previous category's channels rather than leaving them
        // listed.
        adapter.setChannels(Collections.<TVChannel>emptyList(), null, false);
    }

    @Override
    public void epgForChannelLoaded(Map<String, List<Programme>> epg) {
    }

    @Override
    public void mediaObjectsForGridLoaded(List<TVChannel> channels) {
    }

    @Override
    public void onClickItemFromMainFilter(FilterItem item) {
        // The cast holds because the main filter list given to the toolbar contains only
        // CategoryItem objects.
        currentCategory = ((CategoryItem) item).category;
        UtilsCore.saveCurrentTVCategoryID(getContext(), currentCategory);
        if (filterContainer != null) {
            filterContainer.setMainFilterValue(currentCategory.getName());
        }
        // The spinner stays up until mediaObjectsLoaded or onEmptyResponse hides it.
        progressBar.setVisibility(View.VISIBLE);
        tvPresenter.loadMediaItems(currentCategory.getId());
    }

    @Override
    public void onClickItemFromSortFilter(FilterItem item) {
    }

    @Override
    public void onClickItemFromAdditionalFilter(FilterItem item) {
    }

    /**
     * Opens live TV on the listed channel with the typed number.
     */
    @Override
    public boolean onGotoControlClickOrAction(String text) {
        try {
            // trim allows surrounding spaces. Text such as "12a" or an empty field throws
            // NumberFormatException and ends in false.
            int number = Integer.parseInt(text.trim());
            // Only channels listed for the current category are searched, and the first one with
            // that number wins. For example, typing 7 opens channel 7 only if this category lists
            // it.
            for (TVChannel channel : adapter.getChannels()) {
                if (channel.getChannelNumber() == number) {
                    // This takes the same path as a tap, so with no screenLauncher nothing opens,
                    // yet true is still returned.
                    channelClickListener.onChannelClick(channel);
                    return true;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return false;
    }
}
