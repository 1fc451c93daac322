/*
 * Holds an EPG entry read from JSON and passed between components as a Parcel: title, description,
 * then start and stop as epoch milliseconds with -1 for a missing date. Programmes sort by start
 * time through compareTo.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One EPG entry of a channel, from start to stop.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Programme implements ChildItem, Parcelable {

    private String title;
    private String description;
    private Date start;
    private Date stop;

    public Programme() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, since the Parcel has no field names.
     */
    protected Programme(Parcel in) {
        title = in.readString();
        description = in.readString();
        long tmpStart = in.readLong();
        start = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpStop = in.readLong();
        stop = tmpStop == -1 ? null : new Date(tmpStop);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    @JsonIgnore
    @Override
    public long getBegin() {
        // Throws NullPointerException when start is null, so sorting needs every programme to have
        // a start.
        return start.getTime();
    }

    @JsonIgnore
    @Override
    public long getEnd() {
        return stop.getTime();
    }

    @Override
    public int compareTo(ChildItem another) {
        // A start 1000 ms before the other's gives -1 and the same start gives 0; comparing rather
        // than subtracting keeps long values from overflowing an int.
        return getBegin() < another.getBegin() ? -1 : (getBegin() == another.getBegin() ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        // -1 marks a missing date; the Parcel constructor maps it back to null.
        dest.writeLong(start != null ? start.getTime() : -1);
        dest.writeLong(stop != null ? stop.getTime() : -1);
    }

    public static final Parcelable.Creator<Programme> CREATOR = new Parcelable.Creator<Programme>() {
        @Override
        public Programme createFromParcel(Parcel source) {
            return new Programme(source);
        }

        @Override
        public Programme[] newArray(int size) {
            return new Programme[size];
        }
    };
}
