/*
 * Drives the EPG, VOD and catch-up presenters against the middleware rule, with a logged-in
 * device, and records what they hand back. Views built on RecordingView append results, errors and
 * refusals to shown, and page callbacks append to pages. The test's DataLoader keeps the
 * presenters' load listeners so that scroll can feed them list positions as a scrolling list
 * would. awaitSize runs the main looper until a list reaches the expected size and then checks
 * that nothing more arrives; each step waits on the asynchronous requests this way.
 */
package com.tordanor.android.core.mvp;

import android.os.Looper;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.epg.EpgPresenterImpl;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.network.EngineSupport;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import middleware.MiddlewareRule;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the presenters' lists rest on, against the stand-in middleware: pages asked for at
 * the end and once, the last and empty pages, the EPG period, catch-ups by day, and a refused
 * request reaching the view.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterListRulesTest {

    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * Everything the presenters hand to the screen, in order.
     */
    private final List<Object> shown = new CopyOnWriteArrayList<>();
    /**
     * What page callbacks receive: page maps for the EPG, page sizes for VOD. Like shown, it is a
     * copy-on-write list, so it can be read while entries are appended without throwing.
     */
    private final List<Object> pages = new CopyOnWriteArrayList<>();
    /**
     * Listeners the presenters register for scroll events; scroll is their only caller.
     */
    private final List<DataLoader.OnLoadListener> loadListeners = new ArrayList<>();
    /**
     * In both paging tests this must equal the number of pages delivered.
     */
    private int loadsFinished;

    private final DataLoader dataLoader = new DataLoader() {
        @Override
        public void loadFinish() {
            loadsFinished++;
        }

        @Override
        public void addOnLoadListener(OnLoadListener onLoadListener) {
            loadListeners.add(onLoadListener);
        }

        @Override
        public void removeOnLoadListener(OnLoadListener onLoadListener) {
            loadListeners.remove(onLoadListener);
        }
    };

    @Before
    public void logIn() throws Exception {
        EngineSupport.login(EngineSupport.device("A1B2C3D4E5F60718293A4B5C6D7E8F90", "00:1A:2B:3C:4D:5E"));
    }

    private void scroll(int... positions) {
        for (int position : positions) {
            // Iterates over a copy, so a listener that registers or removes itself during the
            // event cannot disturb the loop.
            for (DataLoader.OnLoadListener listener : new ArrayList<>(loadListeners)) {
                listener.OnLoadEvent(position);
            }
        }
    }

    /**
     * Runs the main looper until the list has this many entries, then a little longer to catch
     * any that should not come.
     */
    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        // Waits up to 30 seconds, running queued main-thread work every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra 300 ms and idle give late or duplicate results time to arrive, so the
        // exact-size check also catches entries that should not come.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(list), size, list.size());
    }

    /**
     * Shared part of the test views: an error is recorded as the throwable itself, and a refused
     * response as HTTP with its status code.
     */
    private abstract class RecordingView implements GlobView {
        @Override
        public void getAnnouncement() {
        }

        @Override
        public void onError(Throwable throwable) {
            shown.add(throwable);
        }

        @Override
        public void onUnsuccessful(Response response) {
            shown.add("HTTP " + response.code());
        }
    }

    @Test
    public void epgPagesComeOnceEachUpToTheLastChannelForYesterdayToTomorrow() throws Exception {
        ChannelsAdapter adapter = new ChannelsAdapter() {
            @Override
            public TVChannel getChannelByAdapterPosition(int adapterPosition) {
                return null;
            }

            @Override
            public int positionToPage(int adapterPosition) {
                // Three channels per page: positions 0 to 2 are page 0, 3 to 5 are page 1 and 6 to
                // 8 are page 2.
                return adapterPosition / 3;
            }

            @Override
            public void addMediaData(Map<Integer, TVChannel> data) {
                pages.add(data);
            }
        };
        class Epg extends RecordingView implements EpgView {
            @Override
            public void onEmptyResponse() {
                shown.add("empty");
            }

            @Override
            public void mediaObjectsLoaded(List<TVChannel> channels, long periodStart, long periodEnd) {
                shown.add(channels);
                shown.add(periodStart);
                shown.add(periodEnd);
            }
        }
        EpgPresenterImpl presenter = new EpgPresenterImpl(EngineSupport.app(), new Epg(), dataLoader, adapter, 3);
        // Loading from position 0 reports the channel list and the period's start and end as three
        // entries in a row.
        presenter.loadMediaItems(0);
        awaitSize(shown, 3);
        assertEquals(4, ((List<?>) shown.get(0)).size());
        Calendar day = Calendar.getInstance();
        // The period runs from midnight yesterday to midnight after tomorrow, three whole days:
        // day is today's date moved back one day, then forward three.
        day.setTime(DateFormatUtils.getDatePartAsDate(System.currentTimeMillis()));
        day.add(Calendar.DATE, -1);
        assertEquals(day.getTimeInMillis(), shown.get(1));
        day.add(Calendar.DATE, 3);
        assertEquals(day.getTimeInMillis(), shown.get(2));

        presenter.startPagination(0);
        awaitSize(pages, 1);
        // Four channels at three a page make only pages 0 and 1. The repeated position 3, position
        // 4 and position 7 beyond the list must bring no page after the second, which holds the
        // fourth channel alone.
        scroll(2, 3, 4, 3, 7);
        awaitSize(pages, 2);
        assertEquals(3, ((Map<?, ?>) pages.get(0)).size());
        TVChannel last = (TVChannel) ((Map<?, ?>) pages.get(1)).values().iterator().next();
        assertEquals(104, last.getId());
        Programme first = last.getAllChildrenList().get(0);
        // The last channel's first programme must be running at the period start, so its
        // programmes reach back to midnight yesterday.
        assertTrue(first.getStart().getTime() <= (Long) shown.get(1) && first.getStop().getTime() > (Long) shown.get(1));
        // One finished load per page delivered.
        assertEquals(2, loadsFinished);

        // A position past the list gets no channels, which the view receives as empty.
        presenter.loadMediaItems(999);
        awaitSize(shown, 4);
        assertEquals("empty", shown.get(3));
    }

    @Test
    public void vodPagesStopAfterTheShortPageAndAnEmptySearchIsReported() throws Exception {
        DataKeeper<Content<Vod>> keeper = new DataKeeper<Content<Vod>>() {
            @Override
            public void addMediaData(Content<Vod> data) {
                pages.add(data.getContent().size());
            }
        };
        class Vods extends RecordingView implements VodView {
            @Override
            public void categoriesLoaded(List<Category> categories) {
            }

            @Override
            public void onEmptyCategories() {
            }

            @Override
            public void onCategoriesError(Throwable throwable) {
            }

            @Override
            public void onCategoriesUnsuccessful(Response response) {
            }

            @Override
            public void startedPagination(int pageNumber) {
                shown.add("start " + pageNumber);
            }

            @Override
            public void onSearchChanged(String searchingText) {
            }

            @Override
            public void onMediaObjectsLoaded() {
            }

            @Override
            public void onEmptyResponse(boolean searchRequest) {
                shown.add("empty, search " + searchRequest);
            }
        }
        // Pages of two films; the keeper records each page by its size.
        VodPresenterImpl presenter = new VodPresenterImpl(EngineSupport.app(), new Vods(), RuntimeEnvironment.getApplication(),
                dataLoader, keeper, 2);
        presenter.loadMediaItems(0L, 0);
        awaitSize(pages, 1);
        scroll(1, 2);
        awaitSize(pages, 2);
        scroll(3, 4, 4);
        awaitSize(pages, 3);
        // Five films give pages of 2, 2 and 1. The short third page ends the paging, so positions
        // 5, 6 and 9 must ask for nothing more.
        scroll(5, 6, 9);
        awaitSize(pages, 3);
        assertEquals("[2, 2, 1]", pages.toString());
        // startedPagination is reported once, for page 0, and no page load reached the error
        // callbacks.
        assertEquals(Collections.singletonList("start 0"), shown);
        assertEquals(3, loadsFinished);

        // A search with no hits adds two entries to shown, the second reporting empty with
        // searchRequest true. The search text is stored where UtilsCore reads it back.
        presenter.loadMediaItems("no such film", 0);
        awaitSize(shown, 3);
        assertEquals("empty, search true", shown.get(2));
        assertEquals("no such film", UtilsCore.getCurrentVodSearch(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void catchUpsComeByDayInStartOrderAndARefusalReachesTheView() throws Exception {
        class CatchUps extends RecordingView implements CatchUpListView {
            @Override
            public void setChannels(List<TVChannel> channels) {
                shown.add(channels);
            }

            @Override
            public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUps, long channelId) {
                shown.add(catchUps);
            }

            @Override
            public void onEmptyChannelsResponse() {
            }

            @Override
            public void onEmptyCatchUpsResponse(long channelId) {
            }

            @Override
            public void catchUpListPresenterCreate() {
            }
        }
        CatchUpListPresenterImpl presenter = new CatchUpListPresenterImpl(EngineSupport.app(), new CatchUps());
        presenter.getCatchUpChannels();
        awaitSize(shown, 1);
        assertEquals(2, ((List<?>) shown.get(0)).size());

        presenter.getCatchUps(101);
        awaitSize(shown, 2);
        @SuppressWarnings("unchecked")
        Map<Date, ArrayList<CatchupHelper>> days = (Map<Date, ArrayList<CatchupHelper>>) shown.get(1);
        // The presenter passes a HashMap, whose key order is undefined, so the days are sorted
        // before they are checked.
        Set<Date> sortedDays = new TreeSet<>(days.keySet());
        assertTrue(String.valueOf(sortedDays), sortedDays.size() >= 3);
        for (Date day : sortedDays) {
            // Within a day, begin times must not go down, starting from the day's own midnight,
            // and each must have that day as its date part; at least three days must be present.
            long previous = day.getTime();
            for (CatchupHelper catchUp : days.get(day)) {
                if (catchUp.getBegin() < previous || !DateFormatUtils.getDatePartAsDate(catchUp.getBegin()).equals(day)) {
                    fail(day + ": " + days.get(day));
                }
                previous = catchUp.getBegin();
            }
        }

        // Channel 103's catch-ups are refused with 404, and the refusal reaches the view through
        // onUnsuccessful.
        presenter.getCatchUps(103);
        awaitSize(shown, 3);
        assertEquals("HTTP 404", shown.get(2));
    }
}
