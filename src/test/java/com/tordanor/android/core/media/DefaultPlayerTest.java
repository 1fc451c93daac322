/*
 * Plays TV channels through the app's video view against the middleware that the class rule
 * starts, and checks what reaches the platform VideoView. Each test logs a cached device in
 * through loggedInVideo with the player option set, then switches to a channel. With the option
 * off, the stream URL carries a session token that sessionToken recomputes, and the channel's
 * announcements open a screen. With it on, a rewritten playlist is saved to an app file, and that
 * file is played.
 */
package com.tordanor.android.core.media;

import static com.tordanor.android.core.network.EngineSupport.awaitStarted;
import static com.tordanor.android.core.network.EngineSupport.cacheDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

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
import org.robolectric.shadows.ShadowVideoView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import middleware.MiddlewareRule;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerTest {
    /**
     * Static, so one middleware serves both tests.
     */
    @ClassRule
    public static final MiddlewareRule MIDDLEWARE = new MiddlewareRule();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ApplicationTordanor app = (ApplicationTordanor) activity.getApplication();

    /**
     * The device logged in, with the player option as given, and a video view on the screen.
     */
    private TordanorVideo loggedInVideo(String serial, String mac, boolean defaultPlayer) throws Exception {
        // The device data and the player option are stored before logging in, and the video view
        // is built only after awaitStarted has seen login start its next activity.
        cacheDevice(app, serial, mac);
        UtilsCore.savePlayerOpt(app, defaultPlayer);
        new LogInUtil(app, activity).logIn();
        awaitStarted(activity);
        TordanorVideo video = new TordanorVideo(activity);
        activity.setContentView(video);
        video.setAppTordanor(app);
        return video;
    }

    private static TVChannel channel(long id) {
        TVChannel channel = new TVChannel();
        channel.setId(id);
        channel.setChannelType(MediaStatisticsType.TV);
        return channel;
    }

    @Test
    public void channelStreamIsFetchedGetsItsTokenAndPlaysAndItsAnnouncementsOpen() throws Exception {
        TordanorVideo video = loggedInVideo("D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3D3", "00:1A:2B:3C:4D:70", false);
        video.setAnnouncePresenter(new AnnouncePresenterImpl(announceView));

        video.switchOnMediaObject(channel(101));

        // The switch hands the channel's announcements to announceView, which opens the mobile
        // announcement screen with them as a parcelable extra.
        Intent announcements = awaitStarted(activity);
        assertEquals(MobAnnounceActivity.class.getName(), announcements.getComponent().getClassName());
        AnnouncementList list = announcements.getParcelableExtra(AnnounceActivity.INTENT_PARAM_ANNOUNCEMENTS);
        assertEquals("Maintenance", list.getAnnouncements().get(0).getSubject());
        // Running the pending main-thread work lets playback reach the VideoView before its URI is
        // read.
        ShadowLooper.idleMainLooper();
        String played = Shadows.shadowOf((VideoView) video.findViewById(R.id.def_player_video_view)).getVideoURIString();
        // The expiry follows the token in the query, so the comparison stops at ~exp=.
        assertTrue(played, played.startsWith("https://cdn.iptv-provider.example/live/news24/index.m3u8?hdnts=data="
                + sessionToken() + "~exp="));
    }

    @Test
    public void withTheDefaultPlayerTheStreamHostsPlaylistIsSavedWithWholeSegmentUrlsAndPlayed() throws Exception {
        TordanorVideo video = loggedInVideo("F0E1D2C3B4A5968778695A4B3C2D1E0F", "00:1A:2B:3C:4D:5F", true);

        video.switchOnMediaObject(channel(102));

        String saved = app.getFileStreamPath(TordanorVideo.FIXED_PLAYLIST_FILE_NAME).getAbsolutePath();
        ShadowVideoView player = Shadows.shadowOf((VideoView) video.findViewById(R.id.def_player_video_view));
        // Polls for up to 20 seconds, running main-thread work every 20 ms, until the player's URI
        // is the saved file's path.
        for (long end = System.currentTimeMillis() + 20000; !saved.equals(player.getVideoURIString())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(saved, player.getVideoURIString());
        // Checks the header, skips one line, then expects the first segment's duration followed by
        // its absolute URL instead of a path relative to the stream host.
        BufferedReader playlist = new BufferedReader(new InputStreamReader(app.openFileInput(TordanorVideo.FIXED_PLAYLIST_FILE_NAME)));
        assertEquals("#EXTM3U", playlist.readLine());
        playlist.readLine();
        assertEquals("#EXTINF:6.0,", playlist.readLine());
        assertEquals("https://cdn.iptv-provider.example/live/sportlive/segment0.ts", playlist.readLine());
    }

    /**
     * The stream token as the stand-in checks it: SHA-1 (even last digit of the session id) or MD5
     * (odd) of serial number + MAC address + session id.
     */
    private String sessionToken() throws Exception {
        // Strips the cookie name to leave the session id.
        String sessionId = RequestEngine.getInstance(app).getCookieStr().substring("JSESSIONID=".length());
        LoginData device = LogInUtil.getLoginData(app);
        // The id's last character, read as a hex digit, picks the digest: a last digit of a is 10,
        // which is even, so SHA-1 is used; 7 is odd, so MD5.
        boolean even = Integer.parseInt(sessionId.substring(sessionId.length() - 1), 16) % 2 == 0;
        byte[] hash = MessageDigest.getInstance(even ? "SHA-1" : "MD5").digest(
                (device.getSerialNumber() + device.getMacAddress() + sessionId).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, hash) reads the digest as positive and loses leading zero bytes, so the
        // width is forced to two hex digits per byte: 40 for SHA-1's 20 bytes, 32 for MD5's 16.
        return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
    }

    /**
     * Passes announcements straight to AnnounceActivity so the test can see the started intent.
     * isSplash returns false, and the other callbacks ignore their input.
     */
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
