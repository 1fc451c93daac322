/*
 * Abstract channel model that Jackson binds from JSON and that is passed between components as a
 * Parcelable; it also holds the channel's child items (programmes) and a time-window view of them.
 * setAllChildrenList sorts and stores the full list, and then setBounds or the list setter rebuild
 * filteredChildrenList from it using the current start/end window. getChildItems and getItemCount
 * expose only that filtered view. The parcel constructor and writeToParcel must keep the same
 * field order. compareTo orders channels by OrderType and then by channel number, and the nested
 * SimpleChannelModel carries only id, name and lock state.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
abstract public class Channel
        <
                C extends ChildItem
                >

        extends BaseNamedEntity implements MediaObject, Comparable<Channel>, ParentItem<C> {

    /**
     * These size strings replace the "{{size}}" placeholder in logoUrl: a URL ".../{{size}}/a.png"
     * becomes ".../53x31/a.png" from getSmallLogoUrl or ".../170x100/a.png" from getBigLogoUrl.
     */
    private static final String LOGO_IMAGE_SIZE = "53x31";
    private static final String LOGO_IMAGE_SIZE_BIG = "170x100";

    private String epgId;
    private int channelNumber;
    private boolean locked;
    private String logoUrl;
    private String logo;

    @Deprecated
    private String language;

    private String ageRatings;

    @Deprecated
    private String othersUrl;

    @Deprecated
    private boolean timeshiftAllowed;

    @Deprecated
    private boolean catchupAllowed;

    @Deprecated
    private String customListingType;

    private String subscriber;
    private boolean enabled;
    private VodResolution resolution;
    private MediaStatisticsType channelType;

    @Deprecated
    private String networkChannelLinks;

    private String catchups;

    @Deprecated
    private String platformType2Extension;

    private OrderType orderType;

    private Map<String, MediaUrl> urls;

    /**
     * Holds the full, sorted child list. It is null until set, and the parcel constructor always
     * restores it as a list, which is empty when nothing was written.
     */
    @JsonIgnore
    @Nullable
    private List<C> allChildrenList;

    /**
     * The subset of allChildrenList that lies inside the filter window. It is never null, and it
     * is cleared and refilled in place, so a reference returned earlier by getChildItems sees each
     * rebuild.
     */
    @JsonIgnore
    private List<C> filteredChildrenList = new ArrayList<>();

    @JsonIgnore
    private boolean isProgrammesLoaded;

    /**
     * Both bounds start at 0, so before setBounds is called the window is [0, 0] and only children
     * that begin or end exactly at 0 pass.
     */
    @JsonIgnore
    private long filterChildrenTimeEnd;

    @JsonIgnore
    private long filterChildrenStart;

    public Channel() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; any field that is added or
     * moved must change both methods together, or every later value is read from the wrong
     * position.
     */
    protected Channel(Parcel in) {
        epgId = in.readString();
        channelNumber = in.readInt();
        locked = in.readByte() != 0;
        logoUrl = in.readString();
        logo = in.readString();
        language = in.readString();
        ageRatings = in.readString();
        othersUrl = in.readString();
        timeshiftAllowed = in.readByte() != 0;
        catchupAllowed = in.readByte() != 0;
        customListingType = in.readString();
        subscriber = in.readString();
        enabled = in.readByte() != 0;
        int tmpResolution = in.readInt();
        // -1 encodes a null enum and any other value is an index into values(), so reordering the
        // VodResolution, MediaStatisticsType or OrderType constants changes what a written parcel
        // decodes to.
        resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        int tmpChannelType = in.readInt();
        channelType = tmpChannelType == -1 ? null : MediaStatisticsType.values()[tmpChannelType];
        networkChannelLinks = in.readString();
        catchups = in.readString();
        platformType2Extension = in.readString();
        int tmpOrderType = in.readInt();
        orderType = tmpOrderType == -1 ? null : OrderType.values()[tmpOrderType];
        int urlsSize = in.readInt();
        // A null urls map is written as size 0, so it comes back as an empty HashMap rather than
        // null.
        this.urls = new HashMap<String, MediaUrl>(urlsSize);
        for (int i = 0; i < urlsSize; i++) {
            String key = in.readString();
            MediaUrl value = in.readParcelable(MediaUrl.class.getClassLoader());
            this.urls.put(key, value);
        }
        allChildrenList = new ArrayList<>();
        // Children are read with Programme's class loader whatever C is. The filtered list, the
        // loaded flag and the bounds are not parceled, so they start as empty, false and 0.
        in.readList(allChildrenList, Programme.class.getClassLoader());
        setId(in.readLong());
        setName(in.readString());
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getBigLogoUrl() {
        // Returns null when no logo URL is set; otherwise every "{{size}}" occurrence is replaced.
        return logoUrl != null ? logoUrl.replace("{{size}}", LOGO_IMAGE_SIZE_BIG) : null;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSmallLogoUrl() {
        return logoUrl != null ? logoUrl.replace("{{size}}", LOGO_IMAGE_SIZE) : null;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = UtilsCore.setNullInsteadEmpty(logoUrl);
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Deprecated
    public String getLanguage() {
        return language;
    }

    @Deprecated
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    @Deprecated
    public String getOthersUrl() {
        return othersUrl;
    }

    @Deprecated
    public void setOthersUrl(String othersUrl) {
        this.othersUrl = othersUrl;
    }

    @Deprecated
    public boolean isTimeshiftAllowed() {
        return timeshiftAllowed;
    }

    @Deprecated
    public void setTimeshiftAllowed(boolean timeshiftAllowed) {
        this.timeshiftAllowed = timeshiftAllowed;
    }

    @Deprecated
    public boolean isCatchupAllowed() {
        return catchupAllowed;
    }

    @Deprecated
    public void setCatchupAllowed(boolean catchupAllowed) {
        this.catchupAllowed = catchupAllowed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public MediaStatisticsType getChannelType() {
        return channelType;
    }

    public void setChannelType(MediaStatisticsType channelType) {
        this.channelType = channelType;
    }

    @Deprecated
    public String getNetworkChannelLinks() {
        return networkChannelLinks;
    }

    @Deprecated
    public void setNetworkChannelLinks(String networkChannelLinks) {
        this.networkChannelLinks = networkChannelLinks;
    }

    public String getCatchups() {
        return catchups;
    }

    public void setCatchups(String catchups) {
        this.catchups = catchups;
    }

    @Deprecated
    public String getPlatformType2Extension() {
        return platformType2Extension;
    }

    @Deprecated
    public void setPlatformType2Extension(String platformType2Extension) {
        this.platformType2Extension = platformType2Extension;
    }

    @Deprecated
    public String getCustomListingType() {
        return customListingType;
    }

    @Deprecated
    public void setCustomListingType(String customListingType) {
        this.customListingType = customListingType;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    @Nullable
    public List<C> getAllChildrenList() {
        return allChildrenList;
    }

    public void setAllChildrenList(@Nullable List<C> allChildrenList) {
        // Sorting uses the children's own ordering and reorders the caller's list, which is then
        // kept by reference; the filtered view is rebuilt right away against the existing bounds.
        if (allChildrenList != null) {
            Collections.sort(allChildrenList);
        }
        this.allChildrenList = allChildrenList;
        filteredProgramsListFill();
    }

    public void setAllChildListsCollection(@Nullable Collection<List<C>> childrenLists) {
        // The current list object is reused when present, so clearing it also empties a list that
        // was handed to setAllChildrenList. The merged children are neither sorted nor filtered
        // here, and filteredChildrenList keeps its old contents until setBounds or
        // setAllChildrenList runs.
        if (allChildrenList != null) {
            allChildrenList.clear();
        } else {
            allChildrenList = new ArrayList<>();
        }
        if (childrenLists != null) {
            for (List<C> childItems : childrenLists) {
                allChildrenList.addAll(childItems);
            }
        }
    }

    public boolean setFilteredChildrenList(List<C> childrenList, long intervalStart, long intervalEnd) {
        boolean result;
        // The given list is accepted when every item is already in allChildrenList, or when no
        // full list exists yet; the items are not checked against the interval. On rejection,
        // false is returned and the filter and bounds stay unchanged.
        if (allChildrenList == null || allChildrenList.containsAll(childrenList)) {
            filteredChildrenList.clear();
            filteredChildrenList.addAll(childrenList);
            this.filterChildrenStart = intervalStart;
            this.filterChildrenTimeEnd = intervalEnd;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setBounds(long start, long end) {
        this.filterChildrenStart = start;
        this.filterChildrenTimeEnd = end;
        filteredProgramsListFill();
    }

    @Override
    public int getItemCount() {
        return (filteredChildrenList.isEmpty()) ? 0 : filteredChildrenList.size();
    }

    /**
     * Counts against the full list with explicit bounds and leaves the filter untouched. For the
     * window 100–200, a child at 50–150 counts through its end and one at 150–250 through its
     * begin, while one at 50–250 meets neither test.
     */
    public int getChildItemsCount(long timeStart, long timeEnd) {
        int count = 0;
        if (allChildrenList != null && !allChildrenList.isEmpty()) {
            for (C programme : allChildrenList) {
                if (((programme.getBegin() >= timeStart) && (programme.getBegin() <= timeEnd))
                        || ((programme.getEnd() <= timeEnd) && (programme.getEnd() >= timeStart))) {
                    count++;
                }
            }
        }
        return count;
    }

    public int getChildItemsCount() {
        return allChildrenList != null ? allChildrenList.size() : 0;
    }

    // Keeps the children that begin or end inside the current filter bounds.
    private void filteredProgramsListFill() {
        filteredChildrenList.clear();
        // An inverted window, where the end is before the start, leaves the filtered list empty.
        if ((filterChildrenTimeEnd >= filterChildrenStart) && (allChildrenList != null && !allChildrenList.isEmpty())) {
            for (C programme : allChildrenList) {
                if (((programme.getBegin() >= filterChildrenStart && programme.getBegin() <= filterChildrenTimeEnd)
                        || ((programme.getEnd() <= filterChildrenTimeEnd) && (programme.getEnd() >= filterChildrenStart)))) {
                    filteredChildrenList.add(programme);
                }
            }
        }
    }

    @Override
    public List<C> getChildItems() {
        return filteredChildrenList;
    }

    public boolean isChildItemsLoaded() {
        return isProgrammesLoaded;
    }

    public void setChildItemsLoaded(boolean childItemsLoaded) {
        this.isProgrammesLoaded = childItemsLoaded;
    }

    public long getFilterChildrenTimeEnd() {
        return filterChildrenTimeEnd;
    }

    public long getFilterChildrenStart() {
        return filterChildrenStart;
    }

    public Map<String, MediaUrl> getUrls() {
        return urls;
    }

    public void setUrls(Map<String, MediaUrl> urls) {
        this.urls = urls;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    @Override
    public long getMediaId() {
        return getId();
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return getChannelType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(epgId);
        dest.writeInt(channelNumber);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(logoUrl);
        dest.writeString(logo);
        dest.writeString(language);
        dest.writeString(ageRatings);
        dest.writeString(othersUrl);
        dest.writeByte((byte) (timeshiftAllowed ? 1 : 0));
        dest.writeByte((byte) (catchupAllowed ? 1 : 0));
        dest.writeString(customListingType);
        dest.writeString(subscriber);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(resolution == null ? -1 : resolution.ordinal());
        dest.writeInt(channelType == null ? -1 : channelType.ordinal());
        dest.writeString(networkChannelLinks);
        dest.writeString(catchups);
        dest.writeString(platformType2Extension);
        dest.writeInt(orderType != null ? orderType.ordinal() : -1);
        if (this.urls != null) {
            dest.writeInt(this.urls.size());
            for (Map.Entry<String, MediaUrl> entry : this.urls.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }
        // writeList stores each child through the parcel's generic value writer, so every child
        // type must be one that Parcel can write.
        dest.writeList(allChildrenList);
        dest.writeLong(getId());
        dest.writeString(getName());
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.Chanel;
    }

    @Override
    public int compareTo(@NonNull Channel another) {
        // Channels with the same orderType sort by channel number ascending, otherwise by
        // orderType ordinal. A missing orderType sorts as Default.
        OrderType mine = orderType == null ? OrderType.Default : orderType;
        OrderType theirs = another.orderType == null ? OrderType.Default : another.orderType;
        // With equal order types, channel 5 compared with channel 12 gives -7, so channel 5 sorts
        // first.
        return theirs == mine ? channelNumber - another.channelNumber
                : mine.ordinal() - theirs.ordinal();
    }

    /**
     * Reduced MediaObject carrying only id, name and lock state; it has no statistics type and
     * always reports the channel media type.
     */
    public static class SimpleChannelModel
            extends BaseNamedEntity
            implements MediaObject, Parcelable {

        /**
         * New instances count as locked until the three-argument constructor, the parcel
         * constructor, setLocked or updateData sets another value.
         */
        private boolean locked = true;

        public SimpleChannelModel() {
        }

        /**
         * The base class reads its own fields first and the lock byte comes last, mirroring
         * writeToParcel.
         */
        SimpleChannelModel(Parcel in) {
            super(in);
            locked = in.readByte() != 0;
        }

        public SimpleChannelModel(boolean locked, long id, String name) {
            setId(id);
            setName(name);
            this.locked = locked;
        }

        @Override
        public long getMediaId() {
            return getId();
        }

        @Nullable
        @Override
        public MediaStatisticsType getMediaStatisticType() {
            return null;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        /**
         * Copies the lock state, id and name from any MediaObject, overwriting all three, and
         * returns true on every call.
         */
        public boolean updateData(MediaObject channel) {
            this.locked = channel.isLocked();
            setId(channel.getMediaId());
            setName(channel.getName());
            return true;
        }

        @NonNull
        @Override
        public MediaType getMediaType() {
            return MediaType.Chanel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte(locked ? (byte) 1 : 0);
        }

        /**
         * Parcel uses this CREATOR to rebuild instances of the nested class.
         */
        public static final Parcelable.Creator<SimpleChannelModel> CREATOR = new Parcelable.Creator<SimpleChannelModel>() {
            public SimpleChannelModel createFromParcel(Parcel source) {
                return new SimpleChannelModel(source);
            }

            public SimpleChannelModel[] newArray(int size) {
                return new SimpleChannelModel[size];
            }
        };
    }
}
