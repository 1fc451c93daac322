package com.tordanor.android.stb16.ui.catchup.preview;

import android.view.View;

import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.Date;

/**
 * The days of the touch layout, in the short numeric form.
 */
public class CatchUpDatePhoneAdapter extends CatchUpDateAdapter {

    public CatchUpDatePhoneAdapter(View.OnClickListener onClickListener) {
        super(onClickListener);
    }

    @Override
    protected String formDateText(Date date) {
        return DateFormatUtils.getDayStr(date) + " " + DateFormatUtils.getDayOfWeekString(date);
    }
}
