/*
 * A TV channel whose children are Programme entries; it adds no fields, so its parcel is
 * Channel's.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TVChannel extends Channel<Programme> {

    public TVChannel() {
    }

    protected TVChannel(Parcel in) {
        // Nothing is read after Channel's Parcel constructor, since this class has no fields of
        // its own.
        super(in);
    }

    public static final Parcelable.Creator<TVChannel> CREATOR = new Parcelable.Creator<TVChannel>() {
        @Override
        public TVChannel createFromParcel(Parcel source) {
            return new TVChannel(source);
        }

        @Override
        public TVChannel[] newArray(int size) {
            return new TVChannel[size];
        }
    };
}
