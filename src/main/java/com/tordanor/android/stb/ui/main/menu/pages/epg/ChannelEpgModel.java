package com.tordanor.android.stb.ui.main.menu.pages.epg;

import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;

/**
 * One row of the EPG page: a channel and one of its programmes.
 */
public class ChannelEpgModel {
    private TVChannel tvChannel;
    private Programme programme;

    public TVChannel getTvChannel() {
        return tvChannel;
    }

    public void setTvChannel(TVChannel tvChannel) {
        this.tvChannel = tvChannel;
    }

    public Programme getProgramme() {
        return programme;
    }

    public void setProgramme(Programme programme) {
        this.programme = programme;
    }
}
