package com.tordanor.android.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationDriver;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationFragmentItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.ui.main.viewsmanager.FilterContainer;
import com.tordanor.android.mobile.ui.main.viewsmanager.VerticalListScrollListener;

import retrofit2.Response;

/**
 * A tab page of the main screen. While shown it holds the toolbar's filter block, the scroll
 * listener that hides the bottom bar and the bar's driver; it reaches the player screens through
 * the host's ScreenLauncher and reports errors through the host's GlobView.
 */
public abstract class BaseFragment extends Fragment implements BottomNavigationFragmentItem, GlobView {

    private static final String ARG_BOTTOM_NAVIGATION_ITEM_NAME_ID = "ARG_BOTTOM_NAVIGATION_ITEM_NAME_ID";

    protected FilterContainer filterContainer;
    protected ScreenLauncher screenLauncher;
    private VerticalListScrollListener verticalListScrollListener;
    private BottomNavigationDriver bottomNavigationDriver;

    protected RecyclerView.OnScrollListener onScrollListenerHideBottomBar = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (verticalListScrollListener != null) {
                if (dy > 0) {
                    verticalListScrollListener.scrollDown();
                } else if (dy < 0) {
                    verticalListScrollListener.scrollUP();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && verticalListScrollListener != null) {
                verticalListScrollListener.stopScrolling();
            }
        }
    };

    /**
     * Sets up the filter block, go-to field and search for this page; called each time the page
     * is shown.
     */
    protected abstract void onShow();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScreenLauncher) {
            screenLauncher = (ScreenLauncher) context;
        }
    }

    @Override
    public void setBottomNavigationItem(int bottomNavigationItemNameID) {
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        arguments.putInt(ARG_BOTTOM_NAVIGATION_ITEM_NAME_ID, bottomNavigationItemNameID);
        setArguments(arguments);
    }

    @Override
    public BottomNavigationItem getBottomNavigationItem() {
        return getArguments() == null ? null
                : BottomNavigationItem.getBottomNavigationItemByItemMenuID(getArguments().getInt(ARG_BOTTOM_NAVIGATION_ITEM_NAME_ID));
    }

    @Override
    public BottomNavigationFragmentItem onShow(FilterContainer filterContainer, VerticalListScrollListener verticalListScrollListener,
                                               BottomNavigationDriver bottomNavigationDriver) {
        this.filterContainer = filterContainer;
        this.verticalListScrollListener = verticalListScrollListener;
        this.bottomNavigationDriver = bottomNavigationDriver;
        if (getBottomNavigationItem() != null) {
            bottomNavigationDriver.setItemSelection(getBottomNavigationItem());
        }
        // Search shows only on a page whose onShow asks for it.
        filterContainer.prepareSearchControl(null, false, null);
        // A page chosen before the pager attached its fragment (an early start page) shows once
        // its data is loaded.
        if (isAdded()) {
            onShow();
        }
        return this;
    }

    @Override
    public void clearScreenViewManagerInterfaces() {
        filterContainer = null;
        verticalListScrollListener = null;
        bottomNavigationDriver = null;
    }

    @Override
    public void getAnnouncement() {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).getAnnouncement();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).onError(throwable);
        }
    }

    @Override
    public void onUnsuccessful(Response response) {
        if (getActivity() instanceof GlobView) {
            ((GlobView) getActivity()).onUnsuccessful(response);
        }
    }

    /**
     * A category as an entry of the toolbar's filter.
     */
    protected static class CategoryItem implements FilterItem {
        public final Category category;

        public CategoryItem(Category category) {
            this.category = category;
        }

        @Override
        public CharSequence getItemName() {
            return category.getName();
        }

        @Override
        public long getItemId() {
            return category.getId();
        }
    }
}
