/*
 * A vertical LinearLayout that inflates its own child views and fills them from a Vod. All three
 * constructors run the same setup. It wires the two play buttons to one optional listener, passing
 * true for the trailer button and false for the movie button, and starts in the empty state.
 * setVod can be called again to switch movies or to clear the view.
 */
package com.tordanor.android.mobile.ui.vod;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Vod;
import com.tordanor.android.mobile.R;

/**
 * Details of the played movie on the VOD player screen, with buttons to play the movie or its
 * trailer (shown only when the movie has one).
 */
public class VodInfo extends LinearLayout {

    private TextView nameTv;
    private TextView detailsTv;
    private TextView descriptionTv;
    private View playMovieBtn;
    private View playTrailerBtn;
    @Nullable
    private ClickPlayControlListener clickPlayControlListener;

    public VodInfo(Context context) {
        super(context);
        initComponent();
    }

    public VodInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public VodInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        setOrientation(VERTICAL);
        // The padding is set in code after the super constructor, so it replaces any padding given
        // in layout attributes.
        int padding = getResources().getDimensionPixelSize(R.dimen.mob_padding);
        setPadding(padding, padding, padding, padding);
        // Inflating with this as the root attaches the layout's views to this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.mob_vod_info, this);
        nameTv = (TextView) findViewById(R.id.mob_vod_info_name);
        detailsTv = (TextView) findViewById(R.id.mob_vod_info_details);
        descriptionTv = (TextView) findViewById(R.id.mob_vod_info_description);
        playMovieBtn = findViewById(R.id.mob_vod_info_play_movie);
        playTrailerBtn = findViewById(R.id.mob_vod_info_play_trailer);
        playMovieBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set, or after it is cleared with null, are ignored.
                if (clickPlayControlListener != null) {
                    clickPlayControlListener.clickPlayControl(false, v);
                }
            }
        });
        playTrailerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickPlayControlListener != null) {
                    clickPlayControlListener.clickPlayControl(true, v);
                }
            }
        });
        // Starts blank, with both buttons hidden, until a movie is set.
        setVod(null);
    }

    /**
     * A null vod (not yet found) empties the texts and hides the buttons.
     */
    public void setVod(@Nullable Vod vod) {
        if (vod == null) {
            nameTv.setText("");
            detailsTv.setText("");
            descriptionTv.setText("");
            playMovieBtn.setVisibility(GONE);
            playTrailerBtn.setVisibility(GONE);
            return;
        }
        nameTv.setText(vod.getName());
        StringBuilder details = new StringBuilder();
        // A year of 0 or less is left out of the details line.
        if (vod.getYear() > 0) {
            details.append(vod.getYear());
        }
        // Length, directors and stars follow the year in that order, and null or empty parts are
        // skipped. For example, year 2001, length "95 min", no directors and stars "A, B" give
        // "2001 · 95 min · A, B".
        for (String part : new String[]{vod.getLength(), vod.getDirectors(), vod.getStars()}) {
            if (part != null && !part.isEmpty()) {
                // The separator goes only between parts, so the line never starts with one, even
                // when the year is missing.
                details.append(details.length() > 0 ? " · " : "").append(part);
            }
        }
        detailsTv.setText(details);
        descriptionTv.setText(vod.getDescription());
        // The movie button shows for every set movie; the trailer button depends on the movie's
        // flag.
        playMovieBtn.setVisibility(VISIBLE);
        playTrailerBtn.setVisibility(vod.isTrailersEnabled() ? VISIBLE : GONE);
    }

    public void setPlayClickPlayControlListener(@Nullable ClickPlayControlListener clickPlayControlListener) {
        this.clickPlayControlListener = clickPlayControlListener;
    }

    public interface ClickPlayControlListener {
        void clickPlayControl(boolean isTrailersToPlay, View clickView);
    }
}
