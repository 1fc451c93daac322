/*
 * Describes one catch-up recording that converts to JSON text and back through a shared
 * ObjectMapper and is passed between components as a Parcel. The parcel holds BaseNamedEntity's id
 * and name, then channelId, videoUrl and the two dates as epoch milliseconds, with -1 for a
 * missing date. Sorting goes by start time through compareTo, while equality comes from
 * BaseEntity's id.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;

/**
 * One recorded programme of a catch-up channel, played from videoUrl. Two catch-ups are equal
 * when their ids are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatchupHelper extends BaseNamedEntity implements ChildItem {

    /**
     * Used only by create and customSerialize and never reconfigured, so one instance serves every
     * call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private long channelId;
    private String videoUrl;
    private Date startDate;
    private Date endDate;

    public CatchupHelper() {
    }

    protected CatchupHelper(Parcel in) {
        // Must come first: writeToParcel lets the superclass write id and name before the fields
        // below.
        super(in);
        channelId = in.readLong();
        videoUrl = in.readString();
        long tmpStart = in.readLong();
        startDate = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpEnd = in.readLong();
        endDate = tmpEnd == -1 ? null : new Date(tmpEnd);
    }

    /**
     * Reads back a string written by {@link #customSerialize()}; null when it is not one.
     */
    public static CatchupHelper create(String serialized) {
        try {
            // Malformed or mismatching JSON raises an IOException, which turns into a null result.
            return MAPPER.readValue(serialized, CatchupHelper.class);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The catch-up as a JSON string, the form {@link #create(String)} reads.
     */
    public String customSerialize() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (IOException e) {
            // Writing to a String does no real I/O, so a failure here means the object itself
            // cannot be written; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Kept out of the JSON, which already carries startDate and endDate; otherwise a null date
     * would make customSerialize fail.
     */
    @JsonIgnore
    @Override
    public long getBegin() {
        return startDate.getTime();
    }

    @JsonIgnore
    @Override
    public long getEnd() {
        return endDate.getTime();
    }

    @Override
    public int compareTo(ChildItem another) {
        // Explicit comparisons avoid overflowing a long difference cast to int; begins of 1000 and
        // 2000 give -1, and equal begins give 0 even for different ids.
        return getBegin() < another.getBegin() ? -1 : (getBegin() == another.getBegin() ? 0 : 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(channelId);
        dest.writeString(videoUrl);
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
    }

    @Override
    public String toString() {
        return "CatchupHelper{id=" + getId() + ", name=" + getName() + ", channelId=" + channelId
                + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }

    public static final Parcelable.Creator<CatchupHelper> CREATOR = new Parcelable.Creator<CatchupHelper>() {
        @Override
        public CatchupHelper createFromParcel(Parcel source) {
            return new CatchupHelper(source);
        }

        @Override
        public CatchupHelper[] newArray(int size) {
            return new CatchupHelper[size];
        }
    };
}
