/*
 * Shows a replay/back/next menu over a video once playback ends, and passes the chosen action on.
 * setTordanorVideoView registers a listener whose onEnded makes the menu visible and focuses
 * Replay. setTordanorVideoListener stores the caller's callback and only then attaches the click
 * handlers, so the buttons do nothing until it has been called. Each click invokes the callback
 * first, then clears focus and hides the menu with GONE, so the next end of playback shows it
 * again.
 */
package com.tordanor.android.stb16.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb16.R;

public class MediaPlayerEndMenu extends FrameLayout {
    /**
     * Stored together with the click handlers, so it is never read before setTordanorVideoListener
     * runs; clicks call it unchecked, so the listener passed there must be non-null.
     */
    private OnMenuControlsClickListener onMenuControlsClickListener;
    private Button btnReplay;
    private Button btnBack;
    private Button btnNext;

    public MediaPlayerEndMenu(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerEndMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Inflates the layout into this FrameLayout itself and caches the three buttons; every
     * constructor calls it, so the fields are set before any public method can run.
     */
    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_media_player_end_menu, this);

        btnReplay = (Button) findViewById(R.id.media_player_end_menu_replay);
        btnBack = (Button) findViewById(R.id.media_player_end_menu_back);
        btnNext = (Button) findViewById(R.id.media_player_end_menu_next);
    }

    /**
     * Only adds the listener and nothing here removes it, so if this is called for several videos,
     * the menu appears when any one of them ends.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        tordanorVideoView.addTordanorVideoViewListener(onEndListener);
    }

    public void setTordanorVideoListener(OnMenuControlsClickListener onMenuControlsClickListener) {
        this.onMenuControlsClickListener = onMenuControlsClickListener;
        btnReplay.setOnClickListener(onReplayClickListener);
        btnBack.setOnClickListener(onBackClickListener);
        btnNext.setOnClickListener(onNextListener);
    }

    /**
     * Callback before hiding, so the receiver runs while the menu is still visible and focused.
     */
    OnClickListener onReplayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onReplayClick();
            MediaPlayerEndMenu.this.clearFocus();
            MediaPlayerEndMenu.this.setVisibility(GONE);
        }
    };

    OnClickListener onBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onBackClick();
            MediaPlayerEndMenu.this.clearFocus();
            MediaPlayerEndMenu.this.setVisibility(GONE);
        }
    };

    OnClickListener onNextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onNextClick();
            MediaPlayerEndMenu.this.clearFocus();
            MediaPlayerEndMenu.this.setVisibility(GONE);
        }
    };

    /**
     * Only onEnded reacts and the other playback events are ignored; focusing Replay gives key
     * navigation a starting button when the menu appears.
     */
    TordanorVideo.VideoListener onEndListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onStartVideo() {

        }

        @Override
        public void onEnded() {
            MediaPlayerEndMenu.this.setVisibility(View.VISIBLE);
            btnReplay.requestFocus();
        }
    };

    public interface OnMenuControlsClickListener {
        void onReplayClick();

        void onBackClick();

        void onNextClick();
    }
}
