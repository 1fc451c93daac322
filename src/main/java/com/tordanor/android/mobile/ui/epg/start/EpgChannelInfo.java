/*
 * Channel header view that shows, in the current-programme line, a locked message, the number of
 * today's programmes, a none message or a loading message, depending on the PIN check and on
 * whether the channel's programmes are loaded.
 */
package com.tordanor.android.mobile.ui.epg.start;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.tv.TVChannelInfo;

public class EpgChannelInfo extends TVChannelInfo {

    public EpgChannelInfo(Context context) {
        super(context);
    }

    public EpgChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgChannelInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setCurrProgramme(TVChannel channel) {
        // Checked first, so a locked channel never shows its programme count.
        if (PinCodeUtils.pinCodeCheck(channel)) {
            currProgrammeTv.setText(R.string.mob_channel_locked_program_text);
        } else if (channel.isChildItemsLoaded()) {
            // Counts programmes between the current local midnight and 24 h later, e.g. 12
            // programmes gives the count string with 12.
            long millisecondsDayBegin = DateFormatUtils.getDatePartAsDate(DateFormatUtils.getCurrentTimeMillis()).getTime();
            int programsCount = channel.getChildItemsCount(millisecondsDayBegin, millisecondsDayBegin + DateUtils.DAY_IN_MILLIS);
            if (programsCount > 0) {
                currProgrammeTv.setText(getContext().getString(R.string.epg_programmes_count, programsCount));
            } else {
                currProgrammeTv.setText(R.string.epg_programms_none);
            }
        } else {
            currProgrammeTv.setText(R.string.epg_programms_loading);
        }
    }

}
