/*
 * Shows a video control overlay that plays, pauses, seeks and skips media and can lock the screen
 * behind a PIN dialog. The constructors inflate the layout, pick a driver for touch or TV use and
 * hide the overlay on the next frame. setListener then wires the buttons and setTordanorVideoView
 * the video. Video callbacks start and stop a one-second refresh loop, which asks the driver's
 * mode to update the time labels and the progress bar. While a PIN lock is shown, the overridden
 * setVisibility keeps the overlay visible whatever the rest of the code asks for.
 */
package com.tordanor.android.mobile.ui.common.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

public class MediaPlayerControl extends RelativeLayout
        implements PinCodeLogic.PinCodeView {
    private static final long REFRESH_INTERVAL_MS = 1000;
    private static final int VIDEO_REWIND_SPEED = 10000;
    private static final long VIDEO_PART_FOR_SCROLL_BAR_REWIND = 20;
    private static final String SPEED_VALUE_POSITIVE = "+%s";
    private static final String SPEED_VALUE_NEGATIVE = "-%s";
    private static final int DEFAULT_SPEED_INDEX = 4;

    /**
     * Seek distance for one D-pad press, set to a twentieth of the duration by setVideoLength and
     * zero until the first refresh.
     */
    private long rewindStep = 0;
    /**
     * Offset that SpeedMode adds to the position on each refresh tick.
     */
    private int speed = VIDEO_REWIND_SPEED;

    private View prevBtn;

    private View playBtn;

    private View pauseBtn;

    private View nextBtn;

    private View rwBackBtn;

    private View fastForwardBtn;

    private View fullScreenBtn;

    /**
     * Stays null on devices with D-pad navigation, so every call through it is null-checked.
     */
    @Nullable
    private PlayerManagable speedDriver;

    @Nullable
    private View lockBtn;

    private TextView videoLenTv;

    private TextView videoCurLenTv;

    private boolean isTVMode;

    private ProgressBar progressBar;

    private MediaPlayerInterface mediaPlayerInterface;

    private TordanorVideo tordanorVideoView;

    private RefreshTime refreshTimeRunnable;

    private PinCodeLogic pinCodeLogic;

    private Drawable normalProgressDrawable;

    private Drawable speedProgressDrawable;

    private AlertDialog dialog;

    private TextView tvPinCode;

    private View incorrectPinCodeText;

    private TextView mediaNameTv;

    private View mainLayout;

    private PinCodeLogic.PinCodeClient pinCodeClient;

    /**
     * True while the PIN lock is showing; setVisibility and several button updates check it.
     */
    private boolean isShowLocked;

    /**
     * Background captured after inflation so showLayout(false) can restore it after the lock's
     * black fill.
     */
    private Drawable normalBackground;

    private float mediaPlayerProgressTouchHeight;

    private ViewGroup infoLayout;

    private final byte[] speedX = {-32, -16, -8, -2, 1, 2, 8, 16, 32};

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initComponent because initComponent checks isTVMode to pick
        // the driver. The one-argument constructor skips this, so there isTVMode starts false.
        obtainStyleAttributes(attrs, 0, 0);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent();
    }

    private void obtainStyleAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {

            // The typed array is recycled in the finally block even if reading the attribute
            // throws.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerControl, defStyleAttr, defStyleRes);
            try {
                isTVMode = typedArray.getBoolean(R.styleable.MediaPlayerControl_tv_mode, false);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mediaPlayerInterface != null) {
            // The listener gets a copy made by MotionEvent.obtain, and super then dispatches the
            // original, so the overlay's own children still receive the touch.
            mediaPlayerInterface.onDispatchTouchEvent(MotionEvent.obtain(ev));
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initComponent() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.media_player_layout, this);

        pinCodeLogic = new PinCodeLogic(this);

        prevBtn = findViewById(R.id.media_player_prev_btn);

        playBtn = findViewById(R.id.media_player_play_btn);

        pauseBtn = findViewById(R.id.media_player_pause_btn);

        nextBtn = findViewById(R.id.media_player_next_btn);

        fullScreenBtn = findViewById(R.id.media_player_full_screen_btn);

        videoLenTv = (TextView) findViewById(R.id.media_player_time_tv);

        videoCurLenTv = (TextView) findViewById(R.id.media_player_current_time_tv);

        progressBar = (SeekBar) findViewById(R.id.media_progress_bar);
        // Key and touch on the bar are routed to the speed driver rather than being left to the
        // SeekBar alone.
        progressBar.setOnKeyListener(onProgressKeyListener);
        progressBar.setOnTouchListener(progressTouchListener);
        refreshTimeRunnable = new RefreshTime();

        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_layout);

        mediaPlayerProgressTouchHeight = 48.0F;

        // With D-pad navigation no driver is created, so the progress key, touch, play, pause and
        // skip handling below does nothing beyond the interface callbacks.
        if (!UtilsCore.isDPadMethodNavigationConfiguration(getContext())) {
            if (isTVMode) {
                setTVMode();
            } else {
                speedDriver = new SimpleDriver();
            }
        }

        incorrectPinCodeText = findViewById(R.id.pin_code_incorrect_password_tv);

        // Builds the dialog that the lock button shows.
        dialogCreate();
        // Read after inflation so the normal background can be restored when the PIN lock is
        // lifted.
        normalBackground = getBackground();
        lockBtn = findViewById(R.id.media_player_locked_btn);
        mediaNameTv = (TextView) findViewById(R.id.pin_code_channel_name);

        // Deferred to the view's message queue, so the first hide runs after construction. If a
        // lock is already showing by then, the setVisibility override keeps the overlay visible.
        post(new Runnable() {
            @Override
            public void run() {
                if (speedDriver != null)
                    speedDriver.setNormalSpeed();
                playBtn.requestFocus();
                setVisibility(GONE);
            }
        });
    }

    /**
     * Buttons have no click handlers until this runs. The handlers call mediaPlayerInterface
     * without a null check, so a non-null listener is expected.
     */
    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;
        if (prevBtn != null)
            prevBtn.setOnClickListener(onPrevClickListener);

        if (rwBackBtn != null)
            rwBackBtn.setOnClickListener(onRwBackClickListener);

        if (playBtn != null)
            playBtn.setOnClickListener(onPlayClickListener);

        if (pauseBtn != null)
            pauseBtn.setOnClickListener(onPauseClickListener);

        if (lockBtn != null)
            lockBtn.setOnClickListener(onLockClickListener);

        if (fastForwardBtn != null)
            fastForwardBtn.setOnClickListener(onFastForwardClickListener);

        if (nextBtn != null)
            nextBtn.setOnClickListener(onNextClickListener);

        if (fullScreenBtn != null)
            fullScreenBtn.setOnClickListener(onFullScreenClickListener);
    }

    /**
     * Must be set before playback events arrive, because the refresh loop and the drivers
     * dereference the video view. The video also becomes the PIN-code client of the logic.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        this.tordanorVideoView.addTordanorVideoViewListener(onPreparedListener);
        addPinCodeClient(this.tordanorVideoView);
    }

    /**
     * Hides the time labels, keeps the progress bar invisible but laid out, and zeroes its bottom
     * margin percent. The cast needs the bar to sit in a PercentRelativeLayout.
     */
    public void setTVMode() {
        isTVMode = true;
        speedDriver = new TVSimpleDriver();
        videoLenTv.setVisibility(View.GONE);
        videoCurLenTv.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.getPercentLayoutInfo().bottomMarginPercent = 0;
        progressBar.setLayoutParams(layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissing here keeps the PIN dialog from outliving the view that owns it.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Called once from initComponent. tvPinCode points into this dialog's view, so calling it
     * again replaces both the dialog and the field read by getEnteredPinCode.
     */
    public void dialogCreate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.mob_pin_code_dialog_layout, null);

        tvPinCode = (TextView) view.findViewById(R.id.pin_code);

        builder.setView(view)
                .setPositiveButton(R.string.mob_dialog_watch_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The watch button hands verification to PinCodeLogic, which gets the
                        // entered code back through this view's PinCodeView methods.
                        pinCodeLogic.pinCodeEntered();
                    }
                })
                .setNegativeButton(R.string.mob_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPinCode();
                    }
                })
                .setCancelable(true);
        dialog = builder.create();
    }


    public ViewGroup getInfoLayout() {
        Log.d("MediaPlayerControl", "getInfoLayout() = " + infoLayout);
        return infoLayout;
    }

    /**
     * With no separate current-time label, one label shows both values. The rewind step comes from
     * the length, so a duration of 600000 gives a step of 30000.
     */
    private void setVideoLength(long current, long videoLength) {
        if (videoCurLenTv == null) {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(current, videoLength));
        } else {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(videoLength));
            videoCurLenTv.setText(DateFormatUtils.formProgrammeTimeString(current));
        }
        rewindStep = videoLength / VIDEO_PART_FOR_SCROLL_BAR_REWIND;
    }

    private boolean isControlVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Callbacks to the host, each made before the driver updates the buttons. hideControl is never
     * called in this class.
     */
    public interface MediaPlayerInterface {
        void onPrevBtn();

        void onRwBackBtn();

        void onPlayBtn();

        void onPauseBtn();

        void onNextBtn();

        void onFullScreenBtn();

        void onFastForwardBtn();

        void hideControl();

        void onDispatchTouchEvent(MotionEvent ev);
    }

    @Override
    public void addPinCodeClient(PinCodeLogic.PinCodeClient pinCodeClient) {
        this.pinCodeClient = pinCodeClient;
        // The client is both stored here and registered with the logic.
        this.pinCodeLogic.addPinCodeClient(pinCodeClient);
    }

    @Override
    public void resetPinCode() {
        if (tvPinCode != null)
            tvPinCode.setText("");

        if (incorrectPinCodeText != null)
            incorrectPinCodeText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // Locks the overlay first, then clears any previous entry and error text.
        showLayout(true);
        resetPinCode();
    }

    @Override
    public void showLayout(boolean isShowLocked) {
        // The flag is set before any setVisibility call. When unlocking, the INVISIBLE request
        // would otherwise be turned into VISIBLE by the override.
        this.isShowLocked = isShowLocked;
        if (isShowLocked) {
            setBackgroundColor(Color.BLACK);
            setVisibility(VISIBLE);
            // While locked both play and pause are hidden, so only the lock button and media name
            // are offered.
            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(INVISIBLE);
            if (lockBtn != null)
                lockBtn.setVisibility(VISIBLE);
            if (mediaNameTv != null)
                mediaNameTv.setVisibility(VISIBLE);
        } else {
            setBackground(normalBackground);
            setVisibility(INVISIBLE);
            if (incorrectPinCodeText != null)
                incorrectPinCodeText.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(VISIBLE);
            playBtn.setVisibility(INVISIBLE);
            if (lockBtn != null)
                lockBtn.setVisibility(INVISIBLE);
            if (mediaNameTv != null)
                mediaNameTv.setVisibility(GONE);
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        if (incorrectPinCodeText != null)
            incorrectPinCodeText.setVisibility(VISIBLE);
    }

    @Override
    public String getEnteredPinCode() {
        // Returns null when the dialog has no PIN text view.
        return tvPinCode != null ? tvPinCode.getText().toString() : null;
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    public void setVisibility(int visibility) {
        // While locked every request becomes VISIBLE, so hides from the init post, onEnded or the
        // host cannot uncover the video behind the PIN screen.
        super.setVisibility(isShowLocked ? View.VISIBLE : visibility);
    }

    private final TordanorVideo.VideoListener onPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            // Posted rather than run directly, so the first tick comes after the start callback
            // returns.
            post(refreshTimeRunnable);
        }

        @Override
        public void onStopVideo() {
        }

        @Override
        public void onPauseVideo() {
            // In TV mode the loop is left scheduled. It still stops by itself once isPlaying is
            // false.
            if (!isTVMode)
                removeCallbacks(refreshTimeRunnable);

            if (!isShowLocked) {
                playBtn.setVisibility(VISIBLE);
                pauseBtn.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onPrepared() {
            if (!isTVMode) {
                // Pending ticks are removed before the direct run below, so only one
                // self-rescheduling loop stays active.
                removeCallbacks(refreshTimeRunnable);

                setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
                Log.d("REFRESH", "MAX " + (int) tordanorVideoView.getDuration());
                // The bar's max is the duration cast to int, matching the int positions that
                // NormalMode and onProgressTouch put on the bar.
                progressBar.setMax((int) tordanorVideoView.getDuration());
                refreshTimeRunnable.run();
            }
        }

        @Override
        public void onEnded() {
            if (!isTVMode) {
                // While locked this hide is overridden and the overlay stays visible.
                setVisibility(View.GONE);
                playBtn.setVisibility(VISIBLE);
                pauseBtn.setVisibility(INVISIBLE);
            }
        }

    };


    /**
     * Refreshes through the driver, then reposts itself every REFRESH_INTERVAL_MS while the video
     * plays. The loop ends on the first tick that finds playback stopped.
     */
    class RefreshTime implements Runnable {

        public void run() {
            if (speedDriver != null)
                speedDriver.refreshTime();
            if (tordanorVideoView.isPlaying()) {
                postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }

    }


    /**
     * Strategy for how buttons, the refresh tick and progress-bar input act on the video;
     * SimpleDriver serves touch and TVSimpleDriver serves TV mode.
     */
    interface PlayerManagable {
        void refreshTime();

        void play();

        void pause();

        void next();

        void preview();

        void setNormalSpeed();

        void speedSwitch(boolean up);

        boolean onProgressKey(int keyCode, KeyEvent event);

        boolean onProgressTouch(View v, MotionEvent event);
    }

    class SimpleDriver implements PlayerManagable {

        /**
         * Shared by pause() so the delayed action is one reusable runnable. TV mode stops the
         * player instead of pausing, and the play button is shown only when no lock is up.
         */
        private Runnable pauseRunable = new Runnable() {
            @Override
            public void run() {
                if (isTVMode)
                    tordanorVideoView.stopPlayer();
                else
                    tordanorVideoView.pause();
                if (!isShowLocked)
                    playBtn.setVisibility(VISIBLE);
                pauseBtn.setVisibility(INVISIBLE);
            }
        };

        /**
         * Decides what a refresh tick does. It starts as NormalMode, which only updates the labels
         * and the bar.
         */
        private PlayerMode currentMode = new NormalMode();

        @Override
        public void refreshTime() {
            currentMode.onRefreshTime();
        }

        @Override
        public void speedSwitch(boolean up) {

        }

        @Override
        public void setNormalSpeed() {
        }

        @Override
        public void play() {
            // Runs after 300 ms on the play button's queue. In TV mode only the buttons are
            // swapped and the video is not started here.
            playBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isTVMode)
                        tordanorVideoView.start();
                    playBtn.setVisibility(INVISIBLE);
                    pauseBtn.setVisibility(VISIBLE);
                }
            }, 300);
        }

        @Override
        public void pause() {
            pauseBtn.postDelayed(pauseRunable, 300);
        }

        @Override
        public void next() {
            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(VISIBLE);
        }

        @Override
        public void preview() {
            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(VISIBLE);
        }

        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            boolean handled = false;
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Both key down and key up are consumed, but the seek runs only on key up, so
                    // one press moves once. With position 100000 and step 30000, left seeks to
                    // 70000.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() - rewindStep));
                        // When playback is paused no loop is running, so one manual tick updates
                        // the labels and bar after the seek.
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                    }
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() + rewindStep));
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                    }

                    handled = true;
                    break;

            }

            // Every handled D-pad seek also resets the playback speed through the driver.
            if (handled)
                setNormalSpeed();

            return handled;
        }

        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            // The SeekBar is fed the event directly because the touch listener consumes it before
            // the bar's own handling.
            progressBar.onTouchEvent(event);
            int width = v.getWidth();
            int height = v.getHeight();
            float x = event.getX();
            float y = event.getY();

            // A finger outside the bar only resumes the refresh loop and does not seek. A tick
            // still pending is taken off, so only one loop runs.
            if ((x > width || x < 0) || (y > height || y < 0)) {
                removeCallbacks(refreshTimeRunnable);
                refreshTimeRunnable.run();
            } else {
                // Stops the loop while the finger is on the bar so ticks do not overwrite the
                // dragged progress.
                removeCallbacks(refreshTimeRunnable);
                double percent = (event.getX() / width);
                // Position scales with the finger's share of the width. With width 1000, x 250 and
                // duration 600000 it is 150000.
                int position = (int) (tordanorVideoView.getDuration() * percent);

                // While dragging only the bar moves. The seek, the refresh restart and the speed
                // reset happen once, on finger up.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    progressBar.setProgress(position);
                } else {
                    tordanorVideoView.seekTo(position);
                    refreshTimeRunnable.run();
                    setNormalSpeed();
                }
                Log.d("MediaPlayerControl", "progress " + (int) (percent * 100));
            }
            return true;
        }
    }

    /**
     * Gives up progress key and touch handling in TV mode. Because the key listener returns false,
     * key events fall back to the SeekBar's default handling.
     */
    class TVSimpleDriver extends SimpleDriver {
        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        public void next() {
            // While locked, skip presses leave the buttons as they are.
            if (!isShowLocked)
                super.next();
        }

        @Override
        public void preview() {
            if (!isShowLocked)
                super.next();
        }
    }

    class SpeedMode extends NormalMode {
        @Override
        public void onRefreshTime() {
            // Jumps ahead by speed on every tick before the normal update, so with speed 10000 and
            // one-second ticks the video moves 10000 per second.
            tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() + speed));
            super.onRefreshTime();
        }
    }

    class NormalMode implements PlayerMode {
        @Override
        public void onRefreshTime() {
            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
            // A duration of zero or less puts the bar at 0 instead of the current position.
            if (tordanorVideoView.getDuration() > 0) {
                Log.d("REFRESH", " current position " + (int) tordanorVideoView.getCurrentPosition() + " , " + (int) tordanorVideoView.getDuration());
                int progress = (int) tordanorVideoView.getCurrentPosition();
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    interface PlayerMode {
        void onRefreshTime();
    }


    private final OnClickListener onPrevClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            // Each button except play is ignored while the overlay is hidden, so taps reaching a
            // hidden overlay cause no action.
            if (isControlVisible()) {
                mediaPlayerInterface.onPrevBtn();
                if (speedDriver != null) {
                    speedDriver.preview();
                    speedDriver.setNormalSpeed();
                }
            }
        }
    };

    private final OnClickListener onFastForwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onFastForwardBtn();
                if (speedDriver != null) {
                    speedDriver.speedSwitch(true);
                    Log.d("REFRESH", "speed " + speed);
                }
            }
        }
    };

    private final OnClickListener onRwBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onRwBackBtn();
                if (speedDriver != null) {
                    speedDriver.speedSwitch(false);
                    Log.d("REFRESH", "speed " + speed);
                }

            }
        }
    };

    private final OnClickListener onPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            // Play is not gated on visibility, unlike the other buttons.
            mediaPlayerInterface.onPlayBtn();
            if (speedDriver != null)
                speedDriver.play();

        }
    };

    private final OnClickListener onPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPauseBtn();
                if (speedDriver != null) {
                    speedDriver.pause();
                }
            }
        }
    };

    private final OnClickListener onLockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                // Shows the dialog built once by dialogCreate; its buttons feed PinCodeLogic or
                // clear the entry.
                dialog.show();
            }
        }
    };


    private final OnClickListener onNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onNextBtn();
                if (speedDriver != null) {
                    speedDriver.next();
                    speedDriver.setNormalSpeed();
                }
            }
        }
    };

    private final OnClickListener onFullScreenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible())
                mediaPlayerInterface.onFullScreenBtn();
        }
    };

    private final OnKeyListener onProgressKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("MediaPlayerControl", "onProgressKeyListener onKey");
            // Returns false without a driver, so the key then falls back to the SeekBar's default
            // handling.
            return speedDriver != null && speedDriver.onProgressKey(keyCode, event);
        }
    };

    OnTouchListener progressTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("MediaPlayerControl", "progressTouchListener onTouch");
            if (speedDriver != null)
                speedDriver.onProgressTouch(v, event);
            // Always consumes the touch. Without a driver, or with the TV driver, the bar
            // therefore gets no touch input at all.
            return true;
        }
    };

}
