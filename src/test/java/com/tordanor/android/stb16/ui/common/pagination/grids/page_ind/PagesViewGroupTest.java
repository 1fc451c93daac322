/*
 * Checks PagesViewGroup, a page indicator of six numbers, against a stub grid adapter that reports
 * a settable zero-based current page out of 10. Attaching the RecyclerView renders the numbers and
 * reports the page to the listener at once. After that the view updates from its scroll listener,
 * and the test shows this happens on idle but not on dragging. Items are found by their six fixed
 * ids.
 */
package com.tordanor.android.stb16.ui.common.pagination.grids.page_ind;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.pagination.grids.PaginationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class PagesViewGroupTest {

    /**
     * The last currentPage and pageCount given to the listener, one-based as the asserted numbers
     * show.
     */
    private int[] reported;

    @Test
    public void numbersFollowTheCurrentPageInBlocksOfSix() {
        Context context = RuntimeEnvironment.getApplication();
        PagesViewGroup pages = new PagesViewGroup(context, Robolectric.buildAttributeSet().build());
        pages.setOnPageChangeListener(new OnPageChange() {
            @Override
            public void onPageChange(int currentPage, int pageCount) {
                reported = new int[]{currentPage, pageCount};
            }
        });
        RecyclerView recyclerView = new RecyclerView(context);
        GridAdapter adapter = new GridAdapter();
        // currPage is zero-based: 8 is the ninth page, in block 8 / 6 = 1, which would run 7 to 12
        // but is cut at page 10.
        adapter.currPage = 8;
        recyclerView.setAdapter(adapter);

        pages.setMainPageControl(recyclerView);
        // Block 1 of 10 pages: 7 to 10, the last two items hidden, "9" selected.
        assertShown(pages, "7", "8", "9", "10", null, null);
        // The selected number is black and the others white.
        assertEquals(Color.BLACK, item(pages, 2).getCurrentTextColor());
        assertEquals(Color.WHITE, item(pages, 0).getCurrentTextColor());
        // The two unselected items do not share one background object.
        assertNotSame(item(pages, 0).getBackground(), item(pages, 1).getBackground());
        assertEquals(9, reported[0]);
        assertEquals(10, reported[1]);

        // Scrolling back settles on page 2: the first block, "2" selected.
        adapter.currPage = 1;
        // A drag alone changes nothing: the report stays 9 although currPage is now 1.
        pages.onScrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING);
        assertEquals(9, reported[0]);
        // On idle the view reads currPage again. 1 / 6 = 0 puts it in block 0, so all six numbers
        // 1 to 6 show.
        pages.onScrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        assertShown(pages, "1", "2", "3", "4", "5", "6");
        assertEquals(Color.BLACK, item(pages, 1).getCurrentTextColor());
        assertEquals(Color.WHITE, item(pages, 2).getCurrentTextColor());
        assertEquals(2, reported[0]);
    }

    private static TextView item(PagesViewGroup pages, int index) {
        int[] ids = {R.id.vod_page_num_tv1, R.id.vod_page_num_tv2, R.id.vod_page_num_tv3,
                R.id.vod_page_num_tv4, R.id.vod_page_num_tv5, R.id.vod_page_num_tv6};
        return (TextView) pages.findViewById(ids[index]);
    }

    private static void assertShown(PagesViewGroup pages, String... numbers) {
        for (int i = 0; i < numbers.length; i++) {
            TextView item = item(pages, i);
            if (numbers[i] == null) {
                assertEquals(View.GONE, item.getVisibility());
            } else {
                assertEquals(View.VISIBLE, item.getVisibility());
                assertEquals(numbers[i], item.getText().toString());
            }
        }
    }

    /**
     * Only the PaginationAdapter side matters to the indicator here; the adapter has no items and
     * creates no holders.
     */
    private static class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PaginationAdapter {
        int currPage;

        @Override
        public int getCurrPage() {
            return currPage;
        }

        @Override
        public int getPageCount() {
            // Ten pages make two blocks: 1 to 6 and 7 to 10.
            return 10;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }
}
