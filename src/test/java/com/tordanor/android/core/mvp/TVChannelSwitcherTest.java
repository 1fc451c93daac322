/*
 * Drives channel switching through the presenter by feeding key-ups to the detector the view
 * creates, and records the view's callbacks as strings in events. setUp binds the view and the
 * detector and loads three channels numbered 1, 5 and 12 (ids 101, 105, 112). It starts on 105 and
 * then clears the start-up callbacks, so each test sees only its own.
 */
package com.tordanor.android.core.mvp;

import android.os.Looper;
import android.view.KeyEvent;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitcherPresenterImpl;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitchableView;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetector;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetectorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Channel switching by remote keys: a typed number after a pause, an unknown number, and stepping
 * past both ends of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TVChannelSwitcherTest {
    private final List<String> events = new ArrayList<>();
    private TVChannelSwitcherPresenterImpl presenter;
    private TVSwitchChannelKeyAndTouchDetector detector;

    private final TVChannelSwitchableView view = new TVChannelSwitchableView() {
        @Override
        public TVSwitchChannelKeyAndTouchDetector createUserActionDetector() {
            return new TVSwitchChannelKeyAndTouchDetectorImpl(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onTypeChannelNumber(String typeChannelNumber) {
            events.add("typed " + typeChannelNumber);
        }

        @Override
        public void onShowChannelInfo(TVChannel currentChannel, boolean withDescription) {
        }

        @Override
        public void onRefreshChannelInfo(TVChannel currentChannel, boolean withDescription) {
        }

        @Override
        public void onChannelSwitch(TVChannel currentChannel) {
            events.add("switch " + currentChannel.getChannelNumber());
        }

        @Override
        public void onClearTyping() {
            events.add("clear");
        }

        @Override
        public void showChannelTouchControl(TVChannel currentChannel) {
        }
    };

    @Before
    public void setUp() {
        presenter = new TVChannelSwitcherPresenterImpl();
        presenter.bindView(view);
        // Keys must reach the same detector instance the presenter is bound to, so it is kept for
        // press.
        detector = view.createUserActionDetector();
        presenter.bindActionDetector(detector);
        presenter.setChannelsMap(Arrays.asList(channel(101, 1), channel(105, 5), channel(112, 12)));
        presenter.setStartChannelId(105);
        presenter.switchOnCurrentChanel();
        events.clear();
    }

    private static TVChannel channel(long id, int number) {
        TVChannel channel = new TVChannel();
        channel.setId(id);
        channel.setChannelNumber(number);
        return channel;
    }

    private void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Sends each key as a key-up only, with no matching key-down.
            detector.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test
    public void typedNumberSwitchesAfterThePauseAndAnUnknownNumberOnlyClears() {
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals(Arrays.asList("typed 1", "typed 12"), events);
        // Typing only echoes the number; channel 105 stays current until the pause.
        assertEquals(105, presenter.getCurrentChannel().getId());

        // Advancing the main looper by the typing pause runs the delayed step: the typed text is
        // cleared, then the channel numbered 12 is switched on.
        shadowOf(Looper.getMainLooper()).idleFor(TVChannelSwitcherPresenterImpl.TYPING_PAUSE, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("typed 1", "typed 12", "clear", "switch 12"), events);

        events.clear();
        press(KeyEvent.KEYCODE_7);
        shadowOf(Looper.getMainLooper()).idleFor(TVChannelSwitcherPresenterImpl.TYPING_PAUSE, TimeUnit.MILLISECONDS);
        // No channel is numbered 7, so the pause clears the typing without a switch, and 112 stays
        // current.
        assertEquals(Arrays.asList("typed 7", "clear"), events);
        assertEquals(112, presenter.getCurrentChannel().getId());
    }

    @Test
    public void upAndDownWrapAroundAtBothEnds() {
        // Starting on 5: up goes to 12, up again wraps to 1, down wraps back to 12, and down once
        // more returns to 5. The channels run in number order 1, 5, 12.
        press(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("switch 12", "switch 1", "switch 12", "switch 5"), events);
    }
}
