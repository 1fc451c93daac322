package com.tordanor.android.core.media;

import static com.tordanor.android.core.network.EngineSupport.awaitStarted;
import static com.tordanor.android.core.network.EngineSupport.cacheDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tordanor.android.ApplicationTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenterImpl;
import com.tordanor.android.core.mvp.announcement.AnnounceView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import middleware.MiddlewareRule;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerTest {
    @ClassRule
    public static final MiddlewareRule MIDDLEWARE = new MiddlewareRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ApplicationTordanor app = (ApplicationTordanor) activity.getApplication();

    @Test
    public void channelStreamIsFetchedGetsItsTokenAndPlaysAndItsAnnouncementsOpen() throws Exception {
        cacheDevice(app, "D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3", "00:1A:2B:3C:4D:70");
        UtilsCore.savePlayerOpt(app, false);
        new LogInUtil(app, activity).logIn();
        awaitStarted(activity);
        TordanorVideo video = new TordanorVideo(activity);
        activity.setContentView(video);
        video.setAppTordanor(app);
        video.setAnnouncePresenter(new AnnouncePresenterImpl(announceView));
        TVChannel channel = new TVChannel();
        channel.setId(101);
        channel.setChannelType(MediaStatisticsType.TV);

        video.switchOnMediaObject(channel);

        Intent announcements = awaitStarted(activity);
        assertEquals(MobAnnounceActivity.class.getName(), announcements.getComponent().getClassName());
        AnnouncementList list = announcements.getParcelableExtra(AnnounceActivity.INTENT_PARAM_ANNOUNCEMENTS);
        assertEquals("Maintenance", list.getAnnouncements().get(0).getSubject());
        ShadowLooper.idleMainLooper();
        String played = Shadows.shadowOf((VideoView) video.findViewById(R.id.def_player_video_view)).getVideoURIString();
        assertTrue(played, played.startsWith("https://cdn.iptv-provider.example/live/news24/index.m3u8?hdnts=data="
                + sessionToken() + "~exp="));
    }

    @Test
    public void hlsPlaylistIsSavedWithAbsoluteEntries() throws Exception {
        HttpServer cdn = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cdn.createContext("/live/news24/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "#EXTM3U\n#EXTINF:6,\nseg1.ts\n#EXTINF:6,\nseg2.ts\n".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        cdn.start();
        String base = "http://localhost:" + cdn.getAddress().getPort() + "/live/news24/";
        final CountDownLatch fixed = new CountDownLatch(1);
        UtilsCore.loadM3U8ToFileAndFixUrls(app, base + "index.m3u8", "fixed.m3u8", new OnFixedM3U8Listener() {
            @Override
            public void onFixed(String encodedUrl) {
                fixed.countDown();
            }

            @Override
            public void onError() {
            }
        });
        assertTrue(fixed.await(30, TimeUnit.SECONDS));
        cdn.stop(0);
        BufferedReader saved = new BufferedReader(new InputStreamReader(app.openFileInput("fixed.m3u8")));
        assertEquals("#EXTM3U", saved.readLine());
        assertEquals("#EXTINF:6,", saved.readLine());
        assertEquals(base + "seg1.ts", saved.readLine());
        saved.readLine();
        assertEquals(base + "seg2.ts", saved.readLine());
    }

    /**
     * The stream token as the stand-in checks it: SHA-1 (even last digit of the session id) or MD5
     * (odd) of serial number + MAC address + session id.
     */
    private String sessionToken() throws Exception {
        String sessionId = RequestEngine.getInstance(app).getCookieStr().substring("JSESSIONID=".length());
        LoginData device = LogInUtil.getLoginData(app);
        boolean even = Integer.parseInt(sessionId.substring(sessionId.length() - 1), 16) % 2 == 0;
        byte[] hash = MessageDigest.getInstance(even ? "SHA-1" : "MD5").digest(
                (device.getSerialNumber() + device.getMacAddress() + sessionId).getBytes(StandardCharsets.UTF_8));
        return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
    }

    private final AnnounceView announceView = new AnnounceView() {
        @Override
        public void showAnnouncements(AnnouncementList announcements) {
            AnnounceActivity.showAnnouncements(activity, announcements);
        }

        @Override
        public boolean isSplash() {
            return false;
        }

        @Override
        public void getAnnouncement() {
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onUnsuccessful(Response response) {
        }
    };
}
