/*
 * Binds ChannelEpgModel rows into leanback list items. onCreateViewHolder inflates the row layout
 * and caches its four views in a RowViewHolder, and onBindViewHolder fills them from the model's
 * channel and programme, loading the logo with Picasso.
 */
package com.tordanor.android.stb.ui.main.menu.pages.epg;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;

/**
 * Shows a ChannelEpgModel: the channel's logo and name, the programme's time and title.
 */
public class EpgRowPresenter extends Presenter {
    private final Context context;

    public EpgRowPresenter(Context context) {
        // Keeps only the application context, so the presenter holds no activity. Binding uses
        // this context for string lookups, time formatting and Picasso.
        this.context = context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with the parent's context rather than the stored application one, so the row
        // takes the screen's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_epg_row_item, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        RowViewHolder holder = (RowViewHolder) viewHolder;
        ChannelEpgModel model = (ChannelEpgModel) item;
        TVChannel channel = model.getTvChannel();
        Programme programme = model.getProgramme();
        holder.channelTv.setText(channel.getName());
        holder.timeTv.setText(DateFormatUtils.formProgrammeTimeString(context, programme));
        holder.titleTv.setText(programme.getTitle() != null ? programme.getTitle() : context.getString(R.string.none_elastic_resource));
        // Holders are reused, so a channel without a logo URL must clear the image; otherwise the
        // logo of the row bound earlier would stay.
        if (channel.getSmallLogoUrl() != null) {
            Picasso.with(context).load(channel.getSmallLogoUrl()).into(holder.logo);
        } else {
            holder.logo.setImageDrawable(null);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * Looks up the four views once per inflated row, so binding does no findViewById.
     */
    private static class RowViewHolder extends ViewHolder {
        final ImageView logo;
        final TextView channelTv;
        final TextView timeTv;
        final TextView titleTv;

        RowViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.stb_epg_row_logo);
            channelTv = (TextView) view.findViewById(R.id.stb_epg_row_channel);
            timeTv = (TextView) view.findViewById(R.id.stb_epg_row_time);
            titleTv = (TextView) view.findViewById(R.id.stb_epg_row_title);
        }
    }
}
