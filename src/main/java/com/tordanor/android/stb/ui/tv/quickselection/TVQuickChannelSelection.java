/*
 * Wires a horizontal category strip, a four-column channel grid with a snapping helper, a "page /
 * pages" label and a hidden search box into one view, built the same way by every constructor. The
 * host passes its callbacks through setListeners and then feeds data. categoriesLoaded fills the
 * strip and returns the category to show, setChannelList hands over the channels with the current
 * channel's id, and mediaObjectsLoaded refreshes the label and focuses the playing channel. A
 * click on a category goes through chooseCategory to the host's callback. The page label is
 * recomputed after each grid scroll, each search edit and each focus change inside the grid.
 */
package com.tordanor.android.stb.ui.tv.quickselection;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVSnapHelper;

import java.util.List;

/**
 * The overlay OK opens over live TV: a strip of channel categories (with "All"), the channels of
 * the chosen one in a grid scrolled by pages, and a search box that filters them by name.
 */
public class TVQuickChannelSelection extends LinearLayout {
    /**
     * Used both as the grid's column count and in the page arithmetic of refreshPageCount, so the
     * two agree only through this one constant.
     */
    private static final int GRID_COLUMNS = 4;

    private RecyclerView categoriesView;
    private TVCategoriesAdapter categoriesAdapter;
    private VerticalDataLoader channelsGrid;
    private TVChannelAdapter channelsAdapter;
    private TVSnapHelper snapHelper;
    private EditText searchEdit;
    private TextView pagesTv;

    /**
     * Null until setListeners runs; chooseCategory checks for that.
     */
    private TVActivity.OnCategoryChosen onCategoryChosen;
    /**
     * Null until setListeners runs; hideSearchEdit checks for that.
     */
    private HideKeyboardListener hideKeyboardListener;

    public TVQuickChannelSelection(Context context) {
        super(context);
        initComponent(context);
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public TVQuickChannelSelection(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // Inflating with this view as root adds the layout's children to it, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.stb_tv_quick_channel_selection, this);
        categoriesView = (RecyclerView) findViewById(R.id.stb_tv_quick_categories);
        categoriesView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        categoriesAdapter = new TVCategoriesAdapter(context);
        categoriesView.setAdapter(categoriesAdapter);

        channelsGrid = (VerticalDataLoader) findViewById(R.id.stb_tv_quick_grid);
        channelsGrid.setNumColumns(GRID_COLUMNS);
        channelsAdapter = new TVChannelAdapter(context);
        channelsGrid.setAdapter(channelsAdapter);
        snapHelper = new TVSnapHelper();
        // The same helper later tells refreshPageCount how many rows fit on a page.
        snapHelper.attachToRecyclerView(channelsGrid);
        channelsGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshPageCount();
            }
        });

        pagesTv = (TextView) findViewById(R.id.stb_tv_quick_pages);
        searchEdit = (EditText) findViewById(R.id.stb_tv_quick_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is passed each time. Clearing the box, as hideSearchEdit
                // does with setText(""), also reaches here and hands the adapter an empty search.
                channelsAdapter.setSearch(s.toString());
                refreshPageCount();
            }
        });
        findViewById(R.id.stb_tv_quick_search_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box appears only through this button; hideSearchEdit sets it back to GONE.
                searchEdit.setVisibility(VISIBLE);
                searchEdit.requestFocus();
            }
        });
    }

    public void setListeners(TVActivity.ChannelSwitchListener channelSwitchListener,
                             TVChannelAdapter.HideGridListener hideGridListener,
                             HideKeyboardListener hideKeyboardListener,
                             TVActivity.OnCategoryChosen onCategoryChosen) {
        this.hideKeyboardListener = hideKeyboardListener;
        this.onCategoryChosen = onCategoryChosen;
        // The third callback refreshes the page label whenever focus moves in the grid, since the
        // label reports the focused channel's page.
        channelsAdapter.setListeners(channelSwitchListener, hideGridListener, new TVChannelAdapter.FocusChanged() {
            @Override
            public void focusChanged(TVChannel channel) {
                refreshPageCount();
            }
        });
    }

    public VerticalDataLoader getDataLoader() {
        return channelsGrid;
    }

    public TVChannelAdapter getChannelsAdapter() {
        return channelsAdapter;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }

    /**
     * Closes the search box and drops its filter.
     */
    public void hideSearchEdit() {
        // Clearing first runs the text watcher, which resets the adapter's search and the page
        // label before the box is hidden.
        searchEdit.setText("");
        searchEdit.setVisibility(GONE);
        if (hideKeyboardListener != null) {
            hideKeyboardListener.onKeyboardHide();
        }
        // The grid is then brought back to the playing channel, since the list shown until now was
        // the filtered one.
        scrollToSelectedChannel();
    }

    /**
     * Fills the strip; returns the category saved last, or "All" when it is no longer there.
     */
    public Category categoriesLoaded(List<Category> categories) {
        categoriesAdapter.setCategories(categories);
        // Looks up the saved category id in the new list; the lookup gives null when that category
        // is gone.
        Category category = categoriesAdapter.getCategoryById(UtilsCore.getCurrentTVCategoryID(getContext()));
        if (category == null) {
            category = categoriesAdapter.getCategoryById(AbsCategoriesAdapter.CATEGORY_ALL_ID);
        }
        // Marks the choice and then refreshes the strip's selection, the same two steps that
        // setFocusOnCurrentCategory and chooseCategory use.
        categoriesAdapter.setChooseCategory(category);
        categoriesAdapter.refreshSelectedCategory();
        return category;
    }

    @Nullable
    public Category getCategoryById(long id) {
        return categoriesAdapter.getCategoryById(id);
    }

    /**
     * Highlights the category of the shown channels and brings it into view.
     */
    public void setFocusOnCurrentCategory() {
        categoriesAdapter.setChooseCategory(categoriesAdapter.getCategoryById(UtilsCore.getCurrentTVCategoryID(getContext())));
        categoriesAdapter.refreshSelectedCategory();
        // The strip scrolls only when the adapter reports a real selected index.
        if (categoriesAdapter.getSelectedIndex() != RecyclerView.NO_POSITION) {
            categoriesView.scrollToPosition(categoriesAdapter.getSelectedIndex());
        }
    }

    public void setChannelList(List<TVChannel> channels) {
        // The current channel's id is handed over with the list; scrollToSelectedChannel later
        // asks the adapter for the selected channel's position.
        channelsAdapter.setMedia(channels, UtilsCore.getCurrentChannelSimpleModel(getContext()).getId());
    }

    public void mediaObjectsLoaded() {
        // The label is refreshed first, then the grid scrolls and moves focus, which may refresh
        // the label again through the scroll listener.
        refreshPageCount();
        scrollToSelectedChannel();
    }

    public void changeChannelSelection(TVChannel channel) {
        channelsAdapter.changeSelection(channel);
    }

    /**
     * Scrolls the grid to the playing channel and moves the focus onto it.
     */
    public void scrollToSelectedChannel() {
        final int position = channelsAdapter.getSelectedChannelPosition();
        // scrollToPosition only takes effect at the next layout pass, so the view holder is looked
        // up in a posted Runnable. If the row is still not laid out, the holder is null and focus
        // stays where it is.
        channelsGrid.scrollToPosition(position);
        channelsGrid.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = channelsGrid.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }

    /**
     * Shows "page / pages" of the grid; a page is as many rows as fit on the screen. The page is
     * the focused channel's, or the first visible one's while the grid has no focus.
     */
    public void refreshPageCount() {
        // Clamped to at least one row so the divisions below never divide by zero, for example
        // before the grid has been laid out.
        int rowsOnPage = Math.max(1, snapHelper.calcRowsOnPage(channelsGrid));
        int itemsOnPage = rowsOnPage * GRID_COLUMNS;
        int itemCount = channelsAdapter.getItemCount();
        // Rounds up. 50 channels with 3 rows of 4 per page gives (50 + 11) / 12 = 5 pages. An
        // empty list gives 0, clamped to one page, so the label reads 1 / 1.
        int pages = Math.max(1, (itemCount + itemsOnPage - 1) / itemsOnPage);
        View focused = channelsGrid.getFocusedChild();
        // Both lookups can give RecyclerView.NO_POSITION (-1), which the next line maps to
        // position 0.
        int position = focused != null ? channelsGrid.getChildAdapterPosition(focused)
                : channelsGrid.getRecyclerViewPositionHelper().findFirstVisibleItemPosition();
        // Pages count from one: position 25 with 12 items per page gives 25 / 12 + 1 = 3. The min
        // keeps the page from passing the page count.
        int page = Math.min(pages, Math.max(0, position) / itemsOnPage + 1);
        pagesTv.setText(getContext().getString(R.string.stb_tv_quick_selection_pages, page, pages));
    }

    /**
     * Reached only from a click in the strip; the strip's selection is updated first, then the
     * host is told.
     */
    private void chooseCategory(Category category) {
        categoriesAdapter.setChooseCategory(category);
        categoriesAdapter.refreshSelectedCategory();
        if (onCategoryChosen != null) {
            onCategoryChosen.onCategoryChosen(category);
        }
    }

    /**
     * An inner, non-static class so its click handler can call chooseCategory of the enclosing
     * view.
     */
    private class TVCategoriesAdapter extends AbsCategoriesAdapter<AbsCategoriesAdapter.ViewHolder> {

        TVCategoriesAdapter(Context context) {
            super(context);
        }

        void setCategories(List<Category> newCategories) {
            resetCategories();
            categories.addAll(newCategories);
            // Redraws the whole strip after the list is rebuilt.
            notifyDataSetChanged();
        }

        @Override
        protected void setDefaultCategoryName(Context context) {
            // The label of the strip's "All" entry, taken from the TV resources.
            categoryAllName = context.getString(R.string.stb_tv_categories_all);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_vod_category_item, parent, false);
            // Focusable so the D-pad can move onto each category; clickable so OK produces the
            // click handled at bind time.
            view.setFocusable(true);
            view.setClickable(true);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Category category = categories.get(position);
            ((TextView) holder.itemView).setText(category.getName());
            // The selected look is recomputed on each bind from the adapter's selected index.
            holder.itemView.setSelected(position == getSelectedIndex());
            // Set on every bind because a recycled holder shows a different category; the handler
            // captures this bind's category.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseCategory(category);
                }
            });
        }
    }
}
