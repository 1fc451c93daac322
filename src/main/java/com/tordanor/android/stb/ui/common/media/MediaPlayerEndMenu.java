/*
 * Overlay with replay, back and next buttons that appears when the player reports the end of a
 * video. setTordanorVideoView registers an end listener that shows the overlay and focuses replay,
 * while setTordanorVideoListener stores the click target and attaches the button handlers. Each
 * button forwards to that target, then clears focus and hides the overlay. The buttons do nothing
 * until setTordanorVideoListener has been called.
 */
package com.tordanor.android.stb.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb.R;

public class MediaPlayerEndMenu extends FrameLayout {

    private Button btnReplay;
    private Button btnBack;
    private Button btnNext;
    private MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener;

    /**
     * Each handler forwards first and then hides the menu, and clearFocus drops the focus a button
     * inside it was holding.
     */
    View.OnClickListener onReplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onReplayClick();
            clearFocus();
            setVisibility(GONE);
        }
    };

    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onBackClick();
            clearFocus();
            setVisibility(GONE);
        }
    };

    View.OnClickListener onNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onNextClick();
            clearFocus();
            setVisibility(GONE);
        }
    };

    /**
     * Only onEnded reacts: the menu becomes visible with focus on replay, so the centre key
     * replays by default.
     */
    TordanorVideo.VideoListener onEndListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onEnded() {
            MediaPlayerEndMenu.this.setVisibility(VISIBLE);
            btnReplay.requestFocus();
        }

        @Override
        public void onStopVideo() {

        }
    };

    /**
     * Every constructor goes through initComponent, so the buttons exist whether the view is built
     * from code or from a layout.
     */
    public MediaPlayerEndMenu(@NonNull final Context context) {
        super(context);

        initComponent();
    }

    public MediaPlayerEndMenu(@NonNull final Context context,
                              @Nullable final AttributeSet attrs) {
        super(context, attrs);

        initComponent();
    }

    public MediaPlayerEndMenu(@NonNull final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerEndMenu(@NonNull final Context context,
                              @Nullable final AttributeSet attrs,
                              final int defStyleAttr,
                              final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initComponent();
    }

    /**
     * Inflates the menu into this view. The buttons exist from construction, before
     * setTordanorVideoListener attaches their handlers.
     */
    private void initComponent() {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.stb_media_player_end_menu, this);

        btnReplay = findViewById(R.id.media_player_end_menu_replay);
        btnBack = findViewById(R.id.media_player_end_menu_back);
        btnNext = findViewById(R.id.media_player_end_menu_next);
    }

    /**
     * Needed for the menu to appear at all, since onEnded is the only place that makes it visible.
     */
    public void setTordanorVideoView(@NonNull TordanorVideo tordanorVideoView) {
        tordanorVideoView.addTordanorVideoViewListener(onEndListener);
    }

    /**
     * Replaces any earlier target and reattaches all three button handlers each time it is called.
     */
    public void setTordanorVideoListener(@NonNull MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener) {
        this.onMenuControlsClickListener = onMenuControlsClickListener;
        btnReplay.setOnClickListener(onReplayClickListener);
        btnBack.setOnClickListener(onBackClickListener);
        btnNext.setOnClickListener(onNextListener);
    }

    /**
     * In the player screen, replay restarts the video, next steps the switcher down and back
     * finishes the screen.
     */
    public interface OnMenuControlsClickListener {
        void onReplayClick();

        void onNextClick();

        void onBackClick();
    }
}
