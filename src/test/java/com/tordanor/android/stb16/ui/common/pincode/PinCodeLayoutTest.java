/*
 * Tests PinCodeLayout, the four-box PIN entry for locked media. The first test stores the PIN in
 * the shared preferences, resets the last success time and registers a client. The client records
 * lock changes and passes and captures the PinCodeLogic. The test then types digits into the boxes
 * as key events. The second test builds the layout from code alone and checks its text sizes and
 * that each box carries the layout's text watcher exactly once.
 */
package com.tordanor.android.stb16.ui.common.pincode;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.MediaType;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinCodeLayoutTest {

    private Boolean locked;
    private int passed;
    private PinCodeLogic logic;

    @Test
    public void fourDigitsAreCheckedAgainstThePin() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the PIN is in place before the layout is built.
        context.getSharedPreferences(UtilsCore.PREFS_FILE, Context.MODE_PRIVATE).edit()
                .putString("User_account_screen_saver", "1234").commit();
        PinCodeUtils.resetLastSuccessTime();
        PinCodeLayout layout = new PinCodeLayout(context, Robolectric.buildAttributeSet().build());
        // logic must be set by the time it is used two lines below with nothing in between, so
        // setPinLogicListener is called during addPinCodeClient.
        layout.addPinCodeClient(new PinCodeLogic.PinCodeClient() {
            @Override
            public void setLocked(boolean needLock) {
                locked = needLock;
            }

            @Override
            public void onPinPassed() {
                passed++;
            }

            @Override
            public void setPinLogicListener(PinCodeLogic pinCodeLogic) {
                logic = pinCodeLogic;
            }
        });

        // A locked channel shows the layout and locks it, and the message uses the media's name.
        logic.pinCodeOnMedia(new LockedChannel());
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(Boolean.TRUE, locked);
        assertEquals("Sport is password protected", text(layout, R.id.pin_code_channel_name));

        // A wrong PIN empties the boxes and says so; the media stays locked.
        type(layout, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.pin_code_incorrect_password_tv).getVisibility());
        // The fourth box is empty again, so the next digits start from the first box.
        assertEquals("", text(layout, R.id.pin_code_tv_4));
        assertEquals(Boolean.TRUE, locked);
        assertEquals(0, passed);

        // Three digits are not checked yet; the fourth right one unlocks.
        type(layout, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3);
        assertEquals(Boolean.TRUE, locked);
        type(layout, KeyEvent.KEYCODE_4);
        assertEquals(Boolean.FALSE, locked);
        assertEquals(1, passed);
        assertEquals(View.GONE, layout.getVisibility());
        // After the right PIN the same media no longer needs a check: pinCodeCheck returns false.
        assertTrue(!PinCodeUtils.pinCodeCheck(new LockedChannel()));
        // No typed digit reaches the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PINCODE")) {
            // The pattern matches a message ending in a space and a digit, the shape a logged key
            // would take; item.msg is the failure text.
            assertTrue(item.msg, !item.msg.matches(".* [0-9]"));
        }
    }

    @Test
    public void aLayoutBuiltInCodeHasItsTextSizesAndOneWatcherABox() {
        PinCodeLayout layout = new PinCodeLayout(RuntimeEnvironment.getApplication());
        // The layout is measured at an exact width of 645 px with no height limit before the sizes
        // are read.
        layout.measure(View.MeasureSpec.makeMeasureSpec(645, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(((TextView) layout.findViewById(R.id.pin_code_channel_name)).getTextSize() > 0);
        assertTrue(((TextView) layout.findViewById(R.id.pin_code_incorrect_password_tv)).getTextSize() > 0);
        for (int box : new int[]{R.id.pin_code_tv_1, R.id.pin_code_tv_2, R.id.pin_code_tv_3, R.id.pin_code_tv_4}) {
            // Collections.frequency counts the watcher by equals; exactly one is required, neither
            // missing nor added twice.
            assertEquals(1, Collections.frequency(shadowOf((TextView) layout.findViewById(box)).getWatchers(), layout.textWatcher));
        }
    }

    /**
     * Each digit goes to the first empty box, as the remote's keys do.
     */
    private static void type(PinCodeLayout layout, int... keyCodes) {
        int[] boxes = {R.id.pin_code_tv_1, R.id.pin_code_tv_2, R.id.pin_code_tv_3, R.id.pin_code_tv_4};
        for (int keyCode : keyCodes) {
            for (int box : boxes) {
                EditText editText = (EditText) layout.findViewById(box);
                // A box counts as empty when its text length is 0; break stops at the first one,
                // so each key fills one box.
                if (editText.getText().length() == 0) {
                    // Down and up are both sent, as a key press gives both.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                    break;
                }
            }
        }
    }

    private static String text(PinCodeLayout layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    /**
     * A media object that always reports itself locked: channel 7, named Sport. Its statistics
     * type is not needed here.
     */
    private static class LockedChannel implements MediaObject {
        @Override
        public long getMediaId() {
            return 7;
        }

        @Override
        public MediaStatisticsType getMediaStatisticType() {
            return null;
        }

        @Override
        public boolean isLocked() {
            return true;
        }

        @Override
        public MediaType getMediaType() {
            return MediaType.Chanel;
        }

        @Override
        public String getName() {
            return "Sport";
        }
    }
}
