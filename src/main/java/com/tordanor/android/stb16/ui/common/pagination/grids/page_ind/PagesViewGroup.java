/*
 * Shows a row of six page-number items that follows the current page of a paginated RecyclerView.
 * Item colors and backgrounds come from style attributes; they are applied as unselected when the
 * layout inflates and reapplied on every renumbering. After setMainPageControl attaches the scroll
 * listener, each settled scroll reads the adapter's current page and page count, picks the block
 * of six numbers holding the current page, relabels or hides the items and highlights the current
 * one. The optional listener then receives the 1-based page and the page count.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagesViewGroup extends LinearLayout {

    /**
     * Text colors of unselected and selected items; both stay 0 with the Context-only constructor,
     * which reads no attributes.
     */
    @ColorInt
    private int itemsTextColor;
    @ColorInt
    private int itemsTextColorSelected;

    /**
     * Backgrounds are never put on a view directly: each item receives its own copy. Both stay
     * null with the Context-only constructor.
     */
    private Drawable itemsBgDrawable;
    private Drawable itemsBgDrawableSelected;

    @Nullable
    private OnPageChange onPageChange;

    /**
     * The six number items in layout order; the list size is the block size used by all the page
     * math.
     */
    private List<TextView> pages = new ArrayList<>();

    public PagesViewGroup(Context context) {
        super(context);
        initComponent();
    }

    public PagesViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        obtainStyleAttributes(attrs, 0, 0);
        initComponent();
    }

    public PagesViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PagesViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Resolves each attribute to a resource id, falling back to a default resource when the
     * attribute is absent, then loads the color or drawable with the call the API level offers.
     * With no attribute set it returns at once and leaves the fields at their defaults. Any
     * exception is logged and swallowed, and the TypedArray is recycled in every case.
     */
    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(attrs == null) {
            return;
        }
        final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16PagesViewGroup, defStyleAttr, defStyleRes);
        try {
            int itemsTextColorResId = ta.getResourceId(R.styleable.Stb16PagesViewGroup_items_text_color, android.R.color.white);
            int itemsTextColorSelectedResId = ta.getResourceId(R.styleable.Stb16PagesViewGroup_items_text_color_selected, android.R.color.black);
            int itemsBgDrawableResId = ta.getResourceId(R.styleable.Stb16PagesViewGroup_items_bg_drawable, R.drawable.stb16_default_btn_bg);
            int itemsBgDrawableSelectedResId = ta.getResourceId(R.styleable.Stb16PagesViewGroup_items_bg_drawable_selected, R.drawable.stb16_vod_page_item_selected_rect);

            // Context.getColor needs API 23 and Context.getDrawable needs API 21, so older levels
            // go through Resources.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                itemsTextColor = getContext().getColor(itemsTextColorResId);
                itemsTextColorSelected = getContext().getColor(itemsTextColorSelectedResId);
                itemsBgDrawable = getContext().getDrawable(itemsBgDrawableResId);
                itemsBgDrawableSelected = getContext().getDrawable(itemsBgDrawableSelectedResId);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                itemsTextColor = getContext().getResources().getColor(itemsTextColorResId);
                itemsTextColorSelected = getContext().getResources().getColor(itemsTextColorSelectedResId);
                itemsBgDrawable = getContext().getDrawable(itemsBgDrawableResId);
                itemsBgDrawableSelected = getContext().getDrawable(itemsBgDrawableSelectedResId);
            } else {
                itemsTextColor = getContext().getResources().getColor(itemsTextColorResId);
                itemsTextColorSelected = getContext().getResources().getColor(itemsTextColorSelectedResId);
                itemsBgDrawable = getContext().getResources().getDrawable(itemsBgDrawableResId);
                itemsBgDrawableSelected = getContext().getResources().getDrawable(itemsBgDrawableSelectedResId);
            }
            Log.d("LOG","itemsTextColor "+itemsTextColor+" itemsTextColorSelected "+itemsTextColorSelected);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }

    /**
     * Runs after obtainStyleAttributes in each styled constructor, so the items start with the
     * styled unselected color and background.
     */
    private void initComponent() {
        LayoutInflater.from(getContext()).inflate(R.layout.stb16_pages_layout, this);

        pages.add((TextView) findViewById(R.id.vod_page_num_tv1));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv2));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv3));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv4));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv5));
        pages.add((TextView) findViewById(R.id.vod_page_num_tv6));

        for (TextView textView : pages) {
            textView.setTextColor(itemsTextColor);
            textView.setBackground(copy(itemsBgDrawable));
        }
    }


    /**
     * The setters only store values; items that are already styled keep their look until the next
     * renumbering calls setSelectedItem.
     */
    public void setItemsTextColor(@ColorInt int itemsTextColor) {
        this.itemsTextColor = itemsTextColor;
    }

    public void setItemsTextColorSelected(@ColorInt int itemsTextColorSelected) {
        this.itemsTextColorSelected = itemsTextColorSelected;
    }

    public void setItemsBgDrawable(Drawable itemsBgDrawable) {
        this.itemsBgDrawable = itemsBgDrawable;
    }

    public void setItemsBgDrawableSelected(Drawable itemsBgDrawableSelected) {
        this.itemsBgDrawableSelected = itemsBgDrawableSelected;
    }

    public void setOnPageChangeListener(@Nullable OnPageChange onPageChange) {
        this.onPageChange = onPageChange;
    }


    /**
     * Computes the numbers at once so the row is correct before the first scroll.
     */
    public void setMainPageControl(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(onScrollListener);
        Log.d("TAG", "setMainPageControl ");
        calcPages(recyclerView);
    }

    /**
     * Item i shows page currPagesBlock*6+i+1 and is hidden once its index reaches pageCount.
     * Example: currPage 7 and pageCount 9 give block 1, so the items show 7, 8 and 9. The item for
     * index 7 (label 8) is selected, the last three are GONE, and the listener gets (8, 9).
     */
    private void setPageNumbers(int currPage, int pageCount, int currPagesBlock) {
        int startNum = currPagesBlock * pages.size();
        for (TextView page : pages) {
            if (startNum < pageCount) {
                page.setVisibility(View.VISIBLE);
                page.setText(String.valueOf(startNum + 1));
                setSelectedItem(page, currPage == startNum);
            } else {
                page.setVisibility(View.GONE);
            }
            startNum++;
        }
        if (onPageChange != null) {
            onPageChange.onPageChange(currPage + 1, pageCount);
        }
    }


    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d("TAG", "onScrollStateChanged ");
            // Only the idle state triggers a recount, so the row changes once per settled scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                calcPages(recyclerView);
            }
        }
    };

    /**
     * The adapter must be a PaginationAdapter; a null adapter fails on the getCurrPage call.
     */
    public void calcPages(RecyclerView recyclerView) {
        PaginationAdapter paginationAdapter = (PaginationAdapter) recyclerView.getAdapter();

        int currPage = paginationAdapter.getCurrPage();
        calcPageNumbers(recyclerView, currPage);
    }

    public void calcPageNumbers(RecyclerView recyclerView, int currPage) {
        int currPagesBlock;

        // Integer division groups pages in sixes: pages 0 to 5 form block 0 and pages 6 to 11 form
        // block 1.
        currPagesBlock = currPage / pages.size();
        int pageCount = ((PaginationAdapter) recyclerView.getAdapter()).getPageCount();
        setPageNumbers(currPage, pageCount, currPagesBlock);
    }

    /**
     * Each item gets its own copy, since a drawable holds the bounds and callback of one view.
     */
    @Nullable
    private static Drawable copy(@Nullable Drawable drawable) {
        // A drawable without a constant state can't be cloned, so that same instance is returned
        // and shared.
        return drawable == null || drawable.getConstantState() == null ? drawable : drawable.getConstantState().newDrawable();
    }

    /**
     * Sets both color and background, so an item that loses the selection is restored as well as
     * the new one marked.
     */
    private void setSelectedItem(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(itemsTextColorSelected);
            textView.setBackground(copy(itemsBgDrawableSelected));
        } else {
            textView.setTextColor(itemsTextColor);
            textView.setBackground(copy(itemsBgDrawable));
        }
        textView.invalidate();
    }
}
