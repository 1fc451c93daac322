/*
 * Wraps an existing Vod so it can be shown and passed around as its trailer. Nearly every getter
 * and setter forwards to the wrapped vod, so edits made through a trailer land on the original
 * object. Only three reads differ: getMediaType always reports Trailer, getMediaStatisticType
 * always reports null, and getName adds the shared static suffix when the wrapped vod has trailers
 * disabled. Parceling writes just the wrapped vod, the protected constructor rebuilds the wrapper
 * around it, and equality compares wrapped vods.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * Trailer of a {@link Vod}; delegates to the original vod except:
 * <li>mediaType = {@link MediaType#Trailer Trailer},</li>
 * <li>mediaStatisticType = null,</li>
 * <li>name = original name + {@link #getTrailerAbsentTextInfo() trailerAbsentTextInfo},
 * if <code>isTrailersEnabled = false</code>.</li>
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class VodTrailer extends Vod {
    /**
     * Static, so one value serves every VodTrailer instance; setting it changes the names that all
     * existing and later trailers report from getName.
     */
    private static String trailerAbsentTextInfo = "";

    /**
     * The original vod that every forwarded call reads or writes; the constructor stores the
     * reference itself, so a null vod makes each forwarded call throw NullPointerException.
     */
    private Vod vod;

    public static String getTrailerAbsentTextInfo() {
        return trailerAbsentTextInfo;
    }

    /**
     * Text inserted to trailer names if original vod has
     * <code>isTrailersEnabled = false</code>
     * @param trailerAbsent text info.
     */
    public static void setTrailerAbsentTextInfo(String trailerAbsent) {
        VodTrailer.trailerAbsentTextInfo = trailerAbsent;
    }

    public VodTrailer(Vod vod) {
        this.vod = vod;
    }

    @Override
    public String getDescription() {
        return vod.getDescription();
    }

    @Override
    public void setDescription(String description) {
        vod.setDescription(description);
    }

    @Override
    public String getDirectors() {
        return vod.getDirectors();
    }

    @Override
    public void setDirectors(String directors) {
        vod.setDirectors(directors);
    }

    @Override
    public String getStars() {
        return vod.getStars();
    }

    @Override
    public void setStars(String stars) {
        vod.setStars(stars);
    }

    @Override
    public int getYear() {
        return vod.getYear();
    }

    @Override
    public void setYear(int year) {
        vod.setYear(year);
    }

    @Override
    public VodResolution getResolution() {
        return vod.getResolution();
    }

    @Override
    public void setResolution(VodResolution resolution) {
        vod.setResolution(resolution);
    }

    @Override
    public String getAgeRatings() {
        return vod.getAgeRatings();
    }

    @Override
    public void setAgeRatings(String ageRatings) {
        vod.setAgeRatings(ageRatings);
    }

    @Override
    public String getLength() {
        return vod.getLength();
    }

    @Override
    public void setLength(String length) {
        vod.setLength(length);
    }

    @Override
    public BigDecimal getPrice() {
        return vod.getPrice();
    }

    @Override
    public void setPrice(BigDecimal price) {
        vod.setPrice(price);
    }

    @Override
    public String getImageUrl() {
        return vod.getImageUrl();
    }

    @Override
    public void setImageUrl(String imageUrl) {
        vod.setImageUrl(imageUrl);
    }

    @Override
    public boolean isEnabled() {
        return vod.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        vod.setEnabled(enabled);
    }

    @Override
    public int getViews() {
        return vod.getViews();
    }

    @Override
    public void setViews(int views) {
        vod.setViews(views);
    }

    /**
     * Also drives getName: when this returns false, the name gets the static suffix.
     */
    @Override
    public boolean isTrailersEnabled() {
        return vod.isTrailersEnabled();
    }

    @Override
    public void setTrailersEnabled(boolean trailersEnabled) {
        vod.setTrailersEnabled(trailersEnabled);
    }

    @Override
    public String getNetworks() {
        return vod.getNetworks();
    }

    @Override
    public void setNetworks(String networks) {
        vod.setNetworks(networks);
    }

    /**
     * Returns the wrapped vod's flags, since the parcel holds only that vod.
     */
    @Override
    public int describeContents() {
        return vod.describeContents();
    }

    @Override
    public long getMediaId() {
        return vod.getMediaId();
    }

    /**
     * Always null, whatever setMediaStatisticType stored on the wrapped vod, which keeps its own
     * value.
     */
    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return null;
    }

    @Override
    public void setMediaStatisticType(MediaStatisticsType mediaStatisticType) {
        vod.setMediaStatisticType(mediaStatisticType);
    }

    @Override
    public boolean isLocked() {
        return vod.isLocked();
    }

    /**
     * Always Trailer; setMediaType below changes only the wrapped vod, so it never alters what
     * this method returns.
     */
    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.Trailer;
    }

    @Override
    public void setMediaType(MediaType mediaType) {
        vod.setMediaType(mediaType);
    }

    @Override
    public String getSmallImageUrl() {
        return vod.getSmallImageUrl();
    }

    @Override
    public String getNormalImageUrl() {
        return vod.getNormalImageUrl();
    }

    @Override
    public String getBigImageUrl() {
        return vod.getBigImageUrl();
    }

    @Override
    public String getAdded() {
        return vod.getAdded();
    }

    @Override
    public void setAdded(String added) {
        vod.setAdded(added);
    }

    @Override
    public String getOrderType() {
        return vod.getOrderType();
    }

    @Override
    public void setOrderType(String orderType) {
        vod.setOrderType(orderType);
    }

    /**
     * @return name of original vod or name of original vod + <code>trailerAbsentTextInfo</code>
     * if trailers are not available.
     */
    @Override
    public String getName() {
        // Example: with wrapped name "Movie", trailers disabled and suffix " - no trailer", this
        // gives "Movie - no trailer"; with trailers enabled it gives "Movie". setName writes the
        // wrapped vod's name, so the suffix is never stored.
        return vod.isTrailersEnabled() ? vod.getName() : vod.getName() + trailerAbsentTextInfo;
    }

    @Override
    public void setName(String name) {
        vod.setName(name);
    }

    @Override
    public long getId() {
        return vod.getId();
    }

    @Override
    public void setId(long id) {
        vod.setId(id);
    }

    @Override
    public boolean equals(Object o) {
        // A trailer equals the trailer of an equal vod, never a vod itself.
        return o instanceof VodTrailer && vod.equals(((VodTrailer) o).vod);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the wrapped vod goes into the parcel, together with its class name, so the concrete
        // Vod subtype survives the round trip; the static suffix is not written.
        dest.writeParcelable(this.vod, flags);
    }

    protected VodTrailer(Parcel in) {
        // The Vod class loader lets readParcelable find the wrapped object's CREATOR; this read
        // must mirror the single writeParcelable call in writeToParcel.
        this.vod = in.readParcelable(Vod.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild a VodTrailer from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<VodTrailer> CREATOR = new Parcelable.Creator<VodTrailer>() {
        @Override
        public VodTrailer createFromParcel(Parcel source) {
            return new VodTrailer(source);
        }

        @Override
        public VodTrailer[] newArray(int size) {
            return new VodTrailer[size];
        }
    };

    /**
     * Returns the same wrapped instance, so changes made to it show through this trailer.
     */
    public Vod getVod() {
        return vod;
    }

}
