/*
 * Wraps a single stream URL so it can be read from JSON and passed between components in a Parcel,
 * where it is written as one string.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One stream address of a channel, kept in Channel's urls map under its kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaUrl implements Parcelable {

    private String url;

    public MediaUrl() {
    }

    protected MediaUrl(Parcel in) {
        // A null url survives the round trip, since Parcel strings may be null.
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MediaUrl> CREATOR = new Parcelable.Creator<MediaUrl>() {
        @Override
        public MediaUrl createFromParcel(Parcel source) {
            return new MediaUrl(source);
        }

        @Override
        public MediaUrl[] newArray(int size) {
            return new MediaUrl[size];
        }
    };
}
