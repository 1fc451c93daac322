package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entity with a name. Its parcel holds the id and then the name; subclasses append their own
 * fields after calling writeToParcel and the Parcel constructor of this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseNamedEntity extends BaseEntity implements Parcelable {

    private String name;

    public BaseNamedEntity() {
    }

    protected BaseNamedEntity(Parcel in) {
        setId(in.readLong());
        setName(in.readString());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
    }
}
