/*
 * Holds one video-on-demand item's metadata, as Jackson fills it from the server reply and as it
 * is passed between Android components in a Parcel. The Parcel constructor and writeToParcel must
 * stay mirror images field for field, and CREATOR rebuilds instances through that constructor. The
 * three image getters turn the imageUrl template into concrete poster URLs of fixed sizes. Its id
 * also serves as the media id, and its lock flag and two media type fields are what the player
 * reads through MediaObject.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * A video on demand. imageUrl is a template in which "{{size}}" is replaced by the poster size,
 * as in Channel's logoUrl. A vod equals a vod of its own class with the same id, so never its
 * trailer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vod extends BaseNamedEntity implements MediaObject {

    /**
     * Width x height strings that take the place of "{{size}}"; for example, a template ending in
     * "{{size}}.jpg" becomes one ending in "200x300.jpg" for the normal size.
     */
    private static final String IMAGE_SIZE_SMALL = "100x150";
    private static final String IMAGE_SIZE_NORMAL = "200x300";
    private static final String IMAGE_SIZE_BIG = "400x600";

    private String description;
    private String directors;
    private String stars;
    private String length;
    private String imageUrl;
    private String networks;
    private String added;
    private String ageRatings;
    private String orderType;
    private int year;
    private int views;
    private VodResolution resolution;
    private BigDecimal price;
    private boolean enabled;
    private boolean trailersEnabled;
    private boolean locked;
    /**
     * Defaults that a Jackson-built vod keeps unless the reply sets these fields; a parcelled vod
     * takes whatever was written, including null.
     */
    private MediaStatisticsType mediaStatisticType = MediaStatisticsType.VOD;
    private MediaType mediaType = MediaType.Vod;

    public Vod() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Enums are parcelled as
     * ordinals, with -1 standing for null.
     */
    protected Vod(Parcel in) {
        // The base class reads its own fields first because writeToParcel lets super write first;
        // a field added here must go at the same place in both methods.
        super(in);
        description = in.readString();
        directors = in.readString();
        stars = in.readString();
        length = in.readString();
        imageUrl = in.readString();
        networks = in.readString();
        added = in.readString();
        ageRatings = in.readString();
        orderType = in.readString();
        year = in.readInt();
        views = in.readInt();
        int tmpResolution = in.readInt();
        // The stored ordinal indexes VodResolution.values(), so writer and reader must share the
        // same order of constants.
        resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        // The price goes as a Serializable, which keeps its scale and lets null through.
        price = (BigDecimal) in.readSerializable();
        // Booleans travel as single bytes, and any non-zero byte reads as true.
        enabled = in.readByte() != 0;
        trailersEnabled = in.readByte() != 0;
        locked = in.readByte() != 0;
        int tmpStatisticType = in.readInt();
        mediaStatisticType = tmpStatisticType == -1 ? null : MediaStatisticsType.values()[tmpStatisticType];
        int tmpMediaType = in.readInt();
        mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSmallImageUrl() {
        // A null template gives null rather than a URL, and replace swaps every occurrence of the
        // placeholder, not just the first.
        return imageUrl != null ? imageUrl.replace("{{size}}", IMAGE_SIZE_SMALL) : null;
    }

    public String getNormalImageUrl() {
        return imageUrl != null ? imageUrl.replace("{{size}}", IMAGE_SIZE_NORMAL) : null;
    }

    public String getBigImageUrl() {
        return imageUrl != null ? imageUrl.replace("{{size}}", IMAGE_SIZE_BIG) : null;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTrailersEnabled() {
        return trailersEnabled;
    }

    public void setTrailersEnabled(boolean trailersEnabled) {
        this.trailersEnabled = trailersEnabled;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public long getMediaId() {
        // The entity id doubles as the media id, which the player sends with the VOD or trailer
        // URL request.
        return getId();
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return mediaStatisticType;
    }

    public void setMediaStatisticType(MediaStatisticsType mediaStatisticType) {
        this.mediaStatisticType = mediaStatisticType;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Vod) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(directors);
        dest.writeString(stars);
        dest.writeString(length);
        dest.writeString(imageUrl);
        dest.writeString(networks);
        dest.writeString(added);
        dest.writeString(ageRatings);
        dest.writeString(orderType);
        dest.writeInt(year);
        dest.writeInt(views);
        // A null enum is written as -1, the value the constructor checks for before indexing
        // values().
        dest.writeInt(resolution == null ? -1 : resolution.ordinal());
        dest.writeSerializable(price);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (trailersEnabled ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(mediaStatisticType == null ? -1 : mediaStatisticType.ordinal());
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
    }

    /**
     * Android finds this static field by its name when it unparcels a Vod; newArray only sizes an
     * array of nulls for lists.
     */
    public static final Parcelable.Creator<Vod> CREATOR = new Parcelable.Creator<Vod>() {
        @Override
        public Vod createFromParcel(Parcel source) {
            return new Vod(source);
        }

        @Override
        public Vod[] newArray(int size) {
            return new Vod[size];
        }
    };
}
