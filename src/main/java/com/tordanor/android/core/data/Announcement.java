/*
 * Holds one announcement, read from JSON by Jackson or passed between components in a Parcel. The
 * Parcel constructor reads subject, message and button type in the order writeToParcel writes
 * them, and the button type crosses as its ordinal.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message from the operator. Subject and message may hold tokens that AnnouncementList's tokens
 * map fills in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Parcelable {

    private String subject;
    private String message;
    private AnnouncementButtonType buttonType;

    public Announcement() {
    }

    protected Announcement(Parcel in) {
        // A Parcel carries no field names, so this read order must match writeToParcel exactly.
        subject = in.readString();
        message = in.readString();
        int tmpButtonType = in.readInt();
        // The ordinal is looked up in values(), so 1 reads back as OK_CANCEL and -1 as null;
        // writer and reader must see the same constant order.
        buttonType = tmpButtonType == -1 ? null : AnnouncementButtonType.values()[tmpButtonType];
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public AnnouncementButtonType getButtonType() {
        return buttonType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeString(message);
        dest.writeInt(buttonType == null ? -1 : buttonType.ordinal());
    }

    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
