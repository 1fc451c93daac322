/*
 * Transparent activity that keeps the screen on and counts down SCREEN_SAVER_WARNING_TIME in
 * one-second steps. It then opens ScreenSaverActivity and finishes. Enter or D-pad centre, any
 * touch, or back outside D-pad navigation close it, stopping the count so the saver does not
 * start. The count runs only while the activity is resumed: onPause removes the pending tick and
 * onResume posts a new one. It continues from the remaining time, which is set only in onCreate.
 */
package com.tordanor.android.core.ui.common.screensaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordanor.android.core.NotFullScreenActivityStartListener;
import com.tordanor.android.core.NotFullScreenActivityStartReportable;
import com.tordanor.android.core.R;
import com.tordanor.android.core.utils.UtilsCore;

public class ScreenSaverWarningDialogActivity extends BaseScreenSaverActivity implements NotFullScreenActivityStartReportable {
    private TextView countDownTv;
    /**
     * Milliseconds still to count down.
     */
    private long warningTimeElapsed;
    private Handler handler;
    /**
     * Starting at 30000, the first tick shows 30 and the next ones 29, 28 and so on. The tick
     * showing 1 leaves 0, and the next tick, one second later, opens the saver, 30 seconds after
     * the start.
     */
    private final Runnable warningCountDown = new Runnable() {
        @Override
        public void run() {
            if (warningTimeElapsed > 0) {
                // Integer division gives whole seconds.
                countDownTv.setText(getString(R.string.screensaver_seconds_before_stand_by, warningTimeElapsed / 1000));
                warningTimeElapsed -= 1000;
                handler.postDelayed(warningCountDown, 1000);
            } else {
                ScreenSaverActivity.showScreenSaver(ScreenSaverWarningDialogActivity.this);
                // The warning is done; left open, its onResume would start the saver again.
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screensaver_warning);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        warningTimeElapsed = ScreenSaverManager.SCREEN_SAVER_WARNING_TIME;
        countDownTv = (TextView) findViewById(R.id.screensaver_count_down_tv);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                closeDialog();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Removes the pending tick at once so it cannot open the saver while the activity is
     * finishing.
     */
    private void closeDialog() {
        handler.removeCallbacks(warningCountDown);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first press, closes the warning.
        closeDialog();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!UtilsCore.isDPadMethodNavigationConfiguration(this))
            closeDialog();
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Created on the first resume and reused, so onPause and closeDialog remove callbacks from
        // the same handler the ticks are posted on.
        if (handler == null) {
            handler = new Handler();
        }

        // post runs a tick at once, so the remaining seconds show as soon as the activity resumes.
        handler.post(warningCountDown);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(warningCountDown);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The start is reported to the starting context before launch, when that context listens for
     * such starts.
     */
    public static void showScreenSaverWarningDialogActivity(Context startedContext) {
        if (startedContext instanceof NotFullScreenActivityStartListener)
            UtilsCore.reportNotFullScreenActivityStart((NotFullScreenActivityStartListener) startedContext);

        Intent intent = new Intent(startedContext, ScreenSaverWarningDialogActivity.class);
        startedContext.startActivity(intent);
    }

}
