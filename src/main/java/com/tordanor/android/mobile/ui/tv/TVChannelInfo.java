/*
 * Renders one TV channel as a card. It inflates its own child layout, then setChannel fills in the
 * name, lock marker, channel number, logo and current programme line, or blanks them all for a
 * null channel. The programme line comes from setProgrammes, which delegates to the overridable
 * setCurrProgramme, so a subclass can change only that part and keep the rest of the binding.
 */
package com.tordanor.android.mobile.ui.tv;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.utils.UtilsMobile;
import com.squareup.picasso.Picasso;

public class TVChannelInfo extends FrameLayout {

    private View lockedIcon;
    private TextView channelNameTv;
    private TextView channelNumberTv;
    protected TextView currProgrammeTv;
    private ImageView icon;


    /**
     * All three constructors end in initComponent, so the card has its children whether it is
     * created in code or inflated from XML.
     */
    public TVChannelInfo(Context context) {
        super(context);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public TVChannelInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the findViewById calls below find its
        // children.
        layoutInflater.inflate(R.layout.mob_tv_list_item_card_content, this);

        lockedIcon = findViewById(R.id.locked_icon);
        channelNameTv = findViewById(R.id.tv_channel_info_name);
        channelNumberTv = findViewById(R.id.tv_channel_info_number);
        currProgrammeTv = findViewById(R.id.tv_channel_info_curr_programme);
        icon = findViewById(R.id.tv_channel_info_icon);
    }

    public void setChannel(TVChannel channel) {
        // A null channel clears every field and hides both icons, so a reused card shows nothing
        // left over from an earlier channel.
        if (channel == null) {
            channelNumberTv.setText("");
            icon.setVisibility(GONE);
            icon.setImageBitmap(null);
            currProgrammeTv.setText("");
            channelNameTv.setText("");
            lockedIcon.setVisibility(GONE);
            return;
        }

        channelNameTv.setText(channel.getName());
        lockedIcon.setVisibility(channel.isLocked() ? VISIBLE : GONE);

        // Only channels in the default order show their number; any other order type leaves the
        // field blank.
        if (channel.getOrderType() == OrderType.Default) {
            channelNumberTv.setText(String.valueOf(channel.getChannelNumber()));
        } else
            channelNumberTv.setText("");

        if (channel.getSmallLogoUrl() != null) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(channel.getSmallLogoUrl()).into(icon);
        } else {
            icon.setVisibility(GONE);
            icon.setImageDrawable(null);
        }

        setProgrammes(channel);
    }

    public void setProgrammes(TVChannel channel) {
        setCurrProgramme(channel);
    }

    protected void setCurrProgramme(TVChannel channel) {
        // When the PIN check returns true, the programme is hidden behind the locked text.
        if (PinCodeUtils.pinCodeCheck(channel)) {
            currProgrammeTv.setText(R.string.mob_channel_locked_program_text);
        } else {
            Programme currProgramme = UtilsCore.getCurrentProgramme(channel.getAllChildrenList());
            if (currProgramme != null) {
                Context context = getContext();
                // Builds an HTML string from two parts. The first is the title, bold and in the
                // theme colour. The second is the start and stop times, formatted through the
                // tv_programme_from_to template and coloured with the navigation icon colour.
                String currProgrammeStr = UtilsMobile.formHtmlBoldString(UtilsMobile.formThemeHtmlColoredString(context, currProgramme.getTitle()));
                currProgrammeStr += UtilsMobile.formThemeHtmlColoredString(context, context.getResources()
                        .getString(R.string.tv_programme_from_to, DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), currProgramme.getStart()),
                                DateFormatUtils.formCurrProgrammeDateString(getContext().getApplicationContext(), currProgramme.getStop())), R.attr.theme_color_icons_navigation);
                Spanned spanned;
                Log.d("TVBind", " programmeStr " + currProgrammeStr);

                // The flagged fromHtml overload exists from Android N onward; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(currProgrammeStr, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(currProgrammeStr);
                }
                currProgrammeTv.setText(spanned);
            } else
                if (channel.isChildItemsLoaded()) {
                    currProgrammeTv.setText(R.string.mob_tv_no_program_data);
                } else {
                    currProgrammeTv.setText(R.string.epg_programms_loading);
                }
        }
    }

    public void setNameSingleLine(boolean b) {
        channelNameTv.setSingleLine(b);
        // Multi-line mode allows up to 8 lines.
        channelNameTv.setMaxLines(b ? 1 : 8);
    }
}
