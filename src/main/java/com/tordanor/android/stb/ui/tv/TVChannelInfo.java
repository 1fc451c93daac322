/*
 * Shows one TV channel's header (name, number, resolution, logo) together with its current
 * programme, the programme's start and stop times and a progress bar, plus up to two upcoming
 * programmes and an optional description panel. Every constructor calls initComponent, which
 * inflates the layout into this view and looks up all child views once, so the setters can run
 * right after construction. setChannel fills the header. setProgrammes reads the first list entry
 * as the current programme and the next two as upcoming ones, and hides any slot it has no
 * programme for. setNumber replaces the number text with typed digits padded by underscores.
 */
package com.tordanor.android.stb.ui.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.ResolutionTextView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TVChannelInfo extends RelativeLayout {
    private TextView channelNameTv;
    private TextView channelNumberTv;
    private ResolutionTextView channelResolutionTv;
    private TextView currProgrammeTv;
    private TextView programme1Tv;
    private TextView programme2Tv;
    private TextView currProgrammeStartTv;
    private TextView currProgrammeStopTv;
    private TextView time1Tv;
    private TextView time2Tv;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private LinearLayout descriptionLayout;
    private TextView descriptionTv;
    private TextView descriptionCurrProgrammeNameTv;
    /**
     * Placeholder text used wherever a programme title or description is null.
     */
    private String noneName;
    private TVChannel channel;
    private ImageView icon;

    public TVChannelInfo(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    private void initComponent() {
        noneName = getContext().getString(R.string.none_elastic_resource);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, which lets the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.stb_tv_channel_info_layout, this);


        channelNameTv = (TextView) findViewById(R.id.tv_channel_info_name);
        channelNumberTv = (TextView) findViewById(R.id.tv_channel_info_number);
        channelResolutionTv = (ResolutionTextView) findViewById(R.id.tv_channel_info_resolution);

        currProgrammeStartTv = (TextView) findViewById(R.id.tv_channel_info_progress_start);
        currProgrammeStopTv = (TextView) findViewById(R.id.tv_channel_info_progress_stop);
        currProgrammeTv = (TextView) findViewById(R.id.tv_channel_info_curr_programme);
        progressBar = (ProgressBar) findViewById(R.id.tv_channel_info_progress_bar);

        programme1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_name1);
        programme2Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_name2);

        time1Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_time1);
        time2Tv = (TextView) findViewById(R.id.tv_channel_info_next_program_time2);

        progressLayout = (RelativeLayout) findViewById(R.id.tv_channel_info_progress_layout);
        descriptionLayout = (LinearLayout) findViewById(R.id.tv_channel_info_description_layout);

        descriptionTv = (TextView) findViewById(R.id.tv_channel_info_description_text);
        descriptionCurrProgrammeNameTv = (TextView) findViewById(R.id.tv_channel_info_description_curr_programme);


        icon = (ImageView) findViewById(R.id.tv_channel_info_icon);
    }

    public void setChannel(TVChannel channel) {
        this.channel = channel;
        channelNameTv.setText(channel.getName());
        // Only channels with the Default order type show their number; any other order type clears
        // the number field.
        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        } else {
            channelNumberTv.setText("");
        }
        channelResolutionTv.setResolution(channel.getResolution());

        // A null logo URL hides the icon and also clears its drawable, so a logo left over from an
        // earlier setChannel call is not shown for this channel.
        if (channel.getSmallLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(icon);
        } else {
            icon.setVisibility(INVISIBLE);
            icon.setImageDrawable(null);
        }
    }


    /**
     * A null or empty list hides every programme view, and the description too because false is
     * passed for it, then returns. Otherwise the programme views are shown, and the description
     * panel only when withDescription is true.
     */
    public void setProgrammes(List<Programme> programmeList, boolean withDescription) {
        if (programmeList == null || programmeList.isEmpty()) {
            changeVisibility(false, false);
            return;
        } else {
            changeVisibility(true, withDescription);
        }
        setCurrProgramme(programmeList.get(0));

        // first element is the current programme, the next two follow it
        Iterator<Programme> iterator = programmeList.iterator();
        // Skips the current programme, which was already shown above; the list is known to be
        // non-empty here, so this next() has an element to return.
        iterator.next();
        if (iterator.hasNext()) {
            setNextProgramme(programme1Tv, time1Tv, iterator.next());
        } else {
            // With one programme both upcoming slots are hidden; with two only the second slot is
            // hidden; entries past the third are ignored.
            changeNextProgrammeVisibility(programme1Tv, time1Tv, false);
        }

        if (iterator.hasNext()) {
            setNextProgramme(programme2Tv, time2Tv, iterator.next());
        } else {
            changeNextProgrammeVisibility(programme2Tv, time2Tv, false);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden views keep their space and the layout does not
     * shift.
     */
    private void changeVisibility(boolean show, boolean withDescription) {
        progressBar.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeStartTv.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeStopTv.setVisibility(show ? VISIBLE : INVISIBLE);
        currProgrammeTv.setVisibility(show ? VISIBLE : INVISIBLE);

        changeNextProgrammeVisibility(programme1Tv, time1Tv, show);
        changeNextProgrammeVisibility(programme2Tv, time2Tv, show);

        progressLayout.setVisibility(show ? VISIBLE : INVISIBLE);
        descriptionLayout.setVisibility(withDescription ? VISIBLE : INVISIBLE);
    }

    private void changeNextProgrammeVisibility(TextView programmeNameTV, TextView programmeStartTv, boolean show) {
        programmeNameTV.setVisibility(show ? VISIBLE : INVISIBLE);
        programmeStartTv.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    private void setCurrProgramme(Programme programme) {
        currProgrammeTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);

        Date start = new Date(programme.getStart().getTime());
        Date stop = new Date(programme.getStop().getTime());

        currProgrammeStartTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), start));
        currProgrammeStopTv.setText(DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), stop));

        // Progress is the elapsed fraction scaled to the bar's maximum: with a 60-minute
        // programme, 15 minutes elapsed and max 100, 15/60*100 gives 25. The value is not limited
        // to 0..max here, so a programme that has not started gives a negative value and an ended
        // one gives more than max.
        long len = stop.getTime() - start.getTime();
        float elapsed = System.currentTimeMillis() - start.getTime();
        float max = progressBar.getMax();
        int progress = (int) (elapsed / len * max);
        progressBar.setProgress(progress);
        progressBar.invalidate();

        descriptionTv.setText(programme.getDescription() != null ? programme.getDescription() : noneName);
        // The description panel repeats the title next to the description text.
        descriptionCurrProgrammeNameTv.setText(programme.getTitle() != null ? programme.getTitle() : noneName);
    }

    private void setNextProgramme(TextView programmeTV, TextView programmeStartTv, Programme programme) {
        // Shows the slot again first, since an earlier setProgrammes call with a shorter list may
        // have hidden it.
        changeNextProgrammeVisibility(programmeTV, programmeStartTv, true);
        programmeTV.setText(programme.getTitle() != null ? programme.getTitle() : noneName);

        programmeStartTv.setText(DateFormatUtils.formProgrammeTimeString(getContext().getApplicationContext(), programme));
    }

    /**
     * Pads the typed digits with underscores to five characters: "" gives "_____" and "12" gives
     * "12___". Strings of five or more characters are shown as given, and a null number throws at
     * length().
     */
    public void setNumber(String number) {
        if (number.length() == 0) {
            number = number + "_____";
        } else if (number.length() == 1) {
            number = number + "____";
        } else if (number.length() == 2) {
            number = number + "___";
        } else if (number.length() == 3) {
            number = number + "__";
        } else if (number.length() == 4) {
            number = number + "_";
        }
        channelNumberTv.setText(number);
    }
}
