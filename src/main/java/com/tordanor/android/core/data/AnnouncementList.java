/*
 * Holds the announcements of one server answer together with the token values their texts use.
 * Both collections start empty, and the getters hand out these same instances rather than copies.
 * In a Parcel the announcement list comes first, then the number of token entries followed by each
 * key and its value.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Announcements with the token values their texts refer to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementList implements Parcelable {

    private List<Announcement> announcements = new ArrayList<>();
    private Map<String, String> tokens = new HashMap<>();

    public AnnouncementList() {
    }

    protected AnnouncementList(Parcel in) {
        // Fills the list created by the field initializer, using Announcement.CREATOR for each
        // element.
        in.readTypedList(announcements, Announcement.CREATOR);
        int tokensSize = in.readInt();
        for (int i = 0; i < tokensSize; i++) {
            String key = in.readString();
            tokens.put(key, in.readString());
        }
    }

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(announcements);
        // Two tokens are written as 2, key one, value one, key two, value two; the reader loops
        // over that count, reading key before value.
        dest.writeInt(tokens.size());
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Parcelable.Creator<AnnouncementList> CREATOR = new Parcelable.Creator<AnnouncementList>() {
        @Override
        public AnnouncementList createFromParcel(Parcel source) {
            return new AnnouncementList(source);
        }

        @Override
        public AnnouncementList[] newArray(int size) {
            return new AnnouncementList[size];
        }
    };
}
