/*
 * Keeps the base adapter's list, selection and played mark, and replaces its two-line text with a
 * single line.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.view.View;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;

/**
 * The recordings of the touch layout, one line each.
 */
public class CatchUpPhoneVideoAdapter extends CatchUpVideoAdapter {

    public CatchUpPhoneVideoAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    @Override
    protected String formVideoText(CatchupHelper video) {
        // The start date as formCurrProgrammeDateString formats it, then two spaces, then the
        // name.
        return DateFormatUtils.formCurrProgrammeDateString(context, video.getStartDate()) + "  " + video.getName();
    }
}
