/*
 * Runs the content requests of the request engine against the middleware held by the class rule,
 * with device A logged in before every test. Most requests go through EngineSupport.Reply
 * callbacks: data() runs the main looper until the callback fires, then asserts that no throwable
 * arrived and the HTTP status was a success. Tests that expect an error status call await()
 * instead, which only waits. Some engine methods are also called in their synchronous form, with a
 * listener or null, and return the parsed result directly. Tests that change middleware state,
 * such as accepting terms or reading announcements, check the effect with a second request.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.Weather;
import com.tordanor.android.core.utils.WeatherUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import middleware.MiddlewareRule;
import okhttp3.ResponseBody;

import static com.tordanor.android.core.network.RequestEngineLoginTest.MAC_A;
import static com.tordanor.android.core.network.RequestEngineLoginTest.SERIAL_A;
import static com.tordanor.android.core.network.EngineSupport.device;
import static com.tordanor.android.core.network.EngineSupport.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestEngineContentTest {

    /**
     * As a JUnit class rule it wraps the whole class rather than each test, so every test here
     * talks to the same middleware instance.
     */
    @ClassRule
    public static final MiddlewareRule SERVER = new MiddlewareRule();

    /**
     * One hour in milliseconds. Integer division by it and multiplying back rounds a time down to
     * the whole hour, so 10:47:12 becomes 10:00:00.
     */
    private static final long HOUR = 3600000L;

    /**
     * Runs before each test so the engine holds a session for device A. login() asserts success,
     * so a refused login fails the test here, before its body runs.
     */
    @Before
    public void logIn() throws Exception {
        EngineSupport.login(device(SERIAL_A, MAC_A));
    }

    @Test
    public void termsOfAgreementAreAskedUntilAccepted() throws Exception {
        EngineSupport.Reply<AnnouncementList> toa = new EngineSupport.Reply<>();
        engine().getToAMessage(toa);
        // data() waits for the answer; the first announcement of an unaccepted device is the terms
        // themselves.
        assertEquals("Terms of agreement", toa.data().getAnnouncements().get(0).getSubject());

        ToAAccept accept = new ToAAccept();
        accept.setAccepted(true);
        EngineSupport.Reply<ResponseBody> sent = new EngineSupport.Reply<>();
        engine().sendToAMessage(accept, sent);
        // Waiting here makes sure the acceptance has completed before the terms are asked for
        // again; otherwise the second request could overtake it.
        sent.data();
        EngineSupport.Reply<AnnouncementList> after = new EngineSupport.Reply<>();
        engine().getToAMessage(after);
        assertTrue(after.data().getAnnouncements().isEmpty());
    }

    @Test
    public void announcementHeaderStaysUntilTheListIsRead() throws Exception {
        // A one-element array because the anonymous listener may only capture effectively final
        // locals, yet it must set a flag the test can read.
        final boolean[] announced = new boolean[1];
        OnResponseListener listener = new OnResponseListener() {
            @Override
            public void onAnnouncement() {
                announced[0] = true;
            }
        };
        // The synchronous form is used, and the flag is checked right after it returns, so
        // onAnnouncement must be called before getTVChannelList returns.
        engine().getTVChannelList(1, MediaStatisticsType.TV, listener);
        assertTrue(announced[0]);

        EngineSupport.Reply<AnnouncementList> list = new EngineSupport.Reply<>();
        engine().getAnnouncements(list);
        assertEquals(2, list.data().getAnnouncements().size());
        // The field is read directly because data() on the line above already waited and checked
        // the answer. The tokens map carries the values that announcement texts refer to.
        assertEquals("2031-06-30T23:59:59Z", list.data.getTokens().get("$expirationDate"));

        // The flag is cleared so that the second channel request shows whether reading the list
        // removed the announcement signal.
        announced[0] = false;
        engine().getTVChannelList(1, MediaStatisticsType.TV, listener);
        assertFalse(announced[0]);
    }

    @Test
    public void categoriesAndChannels() throws Exception {
        EngineSupport.Reply<List<Category>> tv = new EngineSupport.Reply<>();
        engine().getTVCategories(tv);
        assertEquals("News", tv.data().get(0).getName());
        EngineSupport.Reply<List<Category>> radio = new EngineSupport.Reply<>();
        engine().getRadioCategories(radio);
        assertEquals(2, radio.data().size());

        EngineSupport.Reply<List<TVChannel>> news = new EngineSupport.Reply<>();
        engine().getTVChannelList(1, MediaStatisticsType.TV, news);
        assertEquals(2, news.data().size());
        // The second channel of category 1 is locked, and its small logo URL is checked as well.
        TVChannel lateCinema = news.data.get(1);
        assertTrue(lateCinema.isLocked());
        assertEquals("https://img.iptv-provider.example/logos/53x31/latecinema.png", lateCinema.getSmallLogoUrl());

        EngineSupport.Reply<List<RadioChannel>> music = new EngineSupport.Reply<>();
        engine().getRadioChannelList(21, MediaStatisticsType.RADIO, music);
        assertEquals("Radio Jazz", music.data().get(0).getName());
        EngineSupport.Reply<List<BaseEntity>> ids = new EngineSupport.Reply<>();
        engine().getTVChannelListIds(ids);
        // Asks for the ids of all TV channels rather than one category, so the count differs from
        // the two channels of category 1.
        assertEquals(4, ids.data().size());
    }

    @Test
    public void epgAndChannelsWithProgrammes() throws Exception {
        // The window starts on a whole hour, and the first programme must start exactly there.
        long from = System.currentTimeMillis() / HOUR * HOUR;
        // The synchronous form with a null listener returns the channel list directly; these
        // channels feed both EPG requests below.
        List<TVChannel> channels = engine().getTVChannelList(1, MediaStatisticsType.TV, (OnResponseListener) null);
        EngineSupport.Reply<Map<String, List<Programme>>> epg = new EngineSupport.Reply<>();
        // The EPG map is keyed by channel key; news24 has four programmes in the two-hour window.
        engine().getEpg(channels, from, from + 2 * HOUR, epg);
        List<Programme> news = epg.data().get("news24");
        assertEquals(4, news.size());
        assertEquals(from, news.get(0).getStart().getTime());

        // The synchronous form takes a set of channels and returns them keyed by channel number,
        // each filled with the programmes of a one-hour window.
        Map<Integer, TVChannel> byNumber = engine().getChannelsMapWithProgrammes(new HashSet<>(channels), from, from + HOUR, null);
        assertTrue(byNumber.get(1).isChildItemsLoaded());
        assertEquals(2, byNumber.get(1).getChildItemsCount());

        final CountDownLatch done = new CountDownLatch(1);
        final Object[] result = new Object[1];
        // Unlike EngineSupport.await, the wait below does not run the main looper. The test
        // therefore only passes if onResult is called from another thread or before
        // getChannelWithProgrammes returns.
        engine().getChannelWithProgrammes(0, from, from + HOUR, new SyncCallback<Map<Integer, TVChannel>>() {
            @Override
            public void onResult(Map<Integer, TVChannel> channelsByNumber) {
                result[0] = channelsByNumber;
                done.countDown();
            }
        }, null);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // The unchecked cast recovers the map stored by the callback; number 9 must resolve to the
        // late cinema channel.
        assertEquals("Late Cinema", ((Map<Integer, TVChannel>) result[0]).get(9).getName());
    }

    @Test
    public void streamUrls() throws Exception {
        EngineSupport.Reply<String> channel = new EngineSupport.Reply<>();
        // getChannelURL returns an object whose url() is the address it asks, which must end with
        // the channel's path. The answer itself is checked on the next line.
        assertTrue(engine().getChannelURL(101, channel).url().toString().endsWith("/wbs/channels/101/url"));
        // The value itself is the assertion message, so a failure prints the URL that actually
        // came back. Only the fixed prefix is compared, because the token that follows it varies.
        assertTrue(channel.data(), channel.data.startsWith("ak:https://cdn.iptv-provider.example/live/news24/index.m3u8?hdnts=exp="));
        EngineSupport.Reply<String> radio = new EngineSupport.Reply<>();
        engine().getRadioChannelURL(201, radio);
        assertTrue(radio.data().contains("/radio/jazz/"));
        EngineSupport.Reply<String> vod = new EngineSupport.Reply<>();
        engine().getVodURL(501, vod);
        assertTrue(vod.data().contains("/vod/501/index.m3u8"));
        EngineSupport.Reply<String> trailer = new EngineSupport.Reply<>();
        engine().getVodTrailerURL(501, trailer);
        assertTrue(trailer.data().contains("/vod/501/trailer.m3u8"));
        EngineSupport.Reply<String> noTrailer = new EngineSupport.Reply<>();
        engine().getVodTrailerURL(503, noTrailer);
        // await() is used instead of data() because data() would fail on the 404 that VOD 503 gets
        // for having no trailer.
        assertEquals(404, noTrailer.await().response.code());
    }

    @Test
    public void vodListsAndWatchedMark() throws Exception {
        EngineSupport.Reply<List<Category>> categories = new EngineSupport.Reply<>();
        engine().getVodCategories(categories);
        // VOD categories are nested; the first subcategory of the first category is checked.
        assertEquals("Drama", categories.data().get(0).getSubCategories().get(0).getName());
        EngineSupport.Reply<Content<Vod>> page = new EngineSupport.Reply<>();
        engine().getVod(31, 1, 2, page);
        assertEquals("Harbour Lights", page.data().getContent().get(0).getName());
        // Both overloads run synchronously with a null listener and return the Content page
        // directly; each yields two items here.
        assertEquals(2, engine().getVod("HARBOUR", 0, 10, (OnResponseListener) null).getContent().size());
        assertEquals(2, engine().getVod(32, 0, 10, (OnResponseListener) null).getContent().size());
        EngineSupport.Reply<List<BaseEntity>> ids = new EngineSupport.Reply<>();
        engine().getVodIds(ids);
        assertEquals(5, ids.data().size());

        EngineSupport.Reply<List<Vod>> popular = new EngineSupport.Reply<>();
        engine().getPopularVod(32, popular);
        // The most popular VOD of category 32 comes first.
        assertEquals(504, popular.data().get(0).getId());
        EngineSupport.Reply<String> watched = new EngineSupport.Reply<>();
        engine().markVODAsWatched(505L, watched);
        assertTrue(watched.data().endsWith("watched"));
        EngineSupport.Reply<List<Vod>> all = new EngineSupport.Reply<>();
        engine().getPopularVod(all);
        assertEquals(5, all.data().size());
        // After VOD 505 is marked as watched, the list of all popular VOD reports 301 views for
        // it.
        assertEquals(301, findViews(all.data, 505));
    }

    /**
     * A linear search by id. It returns -1 when the id is absent, so the caller's assertEquals
     * fails with a readable value instead of a null dereference.
     */
    private static int findViews(List<Vod> vods, long id) {
        for (Vod vod : vods) {
            if (vod.getId() == id) {
                return vod.getViews();
            }
        }
        return -1;
    }

    @Test
    public void catchUpChannelsAndCatchUps() throws Exception {
        EngineSupport.Reply<List<TVChannel>> channels = new EngineSupport.Reply<>();
        engine().getCatchUpChannels(channels);
        assertEquals(2, channels.data().size());
        EngineSupport.Reply<List<CatchupHelper>> catchUps = new EngineSupport.Reply<>();
        // The third argument is a request id, which the answer echoes in its X-Request-Id header.
        engine().getCatchUps(102, catchUps, "request-7");
        // On an empty list the expected value is compared with null and fails, so an empty list
        // fails the test as well as a missing header.
        assertEquals("request-7", catchUps.data().isEmpty() ? null : catchUps.response.headers().get("X-Request-Id"));
        // The last catch-up must belong to channel 102 and must already have ended.
        CatchupHelper last = catchUps.data.get(catchUps.data.size() - 1);
        assertEquals(102, last.getChannelId());
        assertTrue(last.getEndDate().getTime() <= System.currentTimeMillis());
        // two days kept on this channel
        assertTrue(catchUps.data.get(0).getEndDate().getTime() > System.currentTimeMillis() - 2 * 24 * HOUR);
    }

    @Test
    public void accountAndStatistic() throws Exception {
        EngineSupport.Reply<UserAccount> account = new EngineSupport.Reply<>();
        engine().getAccount(account);
        assertEquals("Family HD", account.data().getPackageName());
        // The expiration time is compared as epoch milliseconds.
        assertEquals(1940630399000L, account.data.getExpirationTime().getTime());
        assertEquals("1234", account.data.getSubscriberPin());

        Stat stat = new Stat();
        stat.setMediaId(101);
        EngineSupport.Reply<String> sent = new EngineSupport.Reply<>();
        engine().sendStatistic(stat, sent);
        // The middleware's reply text ends with "stored" once the statistic is kept.
        assertTrue(sent.data().endsWith("stored"));
    }

    @Test
    public void weatherSpeedTestAnd503Retry() throws Exception {
        EngineSupport.Reply<Weather> weather = new EngineSupport.Reply<>();
        // Coordinates go as strings, and the unit is turned into the "units" query parameter,
        // checked on the raw OkHttp request below.
        engine().getWeather("42.36", "-71.06", WeatherUnit.IMPERIAL, weather);
        assertNotNull(weather.data());
        assertEquals("imperial", weather.response.raw().request().url().queryParameter("units"));

        EngineSupport.Reply<ResponseBody> latency = new EngineSupport.Reply<>();
        engine().getLatency(latency);
        // string() reads the whole body, so each body is read only once.
        assertEquals("pong", latency.data().string());
        EngineSupport.Reply<ResponseBody> text = new EngineSupport.Reply<>();
        engine().getTextForSpeed(text);
        // 262144 characters is 256 × 1024, the size of the speed-test text.
        assertEquals(262144, text.data().string().length());

        // the stand-in fails every other call with 503; the engine's retry gets through
        assertNotNull(engine().emulate503());
        // The callback form of the same request is checked as well; its body must report an OK
        // status.
        EngineSupport.Reply<ResponseBody> async = new EngineSupport.Reply<>();
        engine().emulate503(async);
        assertTrue(async.data().string().contains("\"status\":\"OK\""));
    }
}
