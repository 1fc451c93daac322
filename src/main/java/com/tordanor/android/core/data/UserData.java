package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of a successful login. location reads "City,Country,lat=..,lon=..", screensaver is the
 * idle time in minutes before the screen saver starts, and a non-null toa means terms of agreement
 * are waiting to be accepted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {

    private String location;
    private long screensaver;
    private Object toa;
    private String timezone;

    public String getLocation() {
        return location;
    }

    public long getScreensaver() {
        return screensaver;
    }

    public Object getToa() {
        return toa;
    }

    public String getTimezone() {
        return timezone;
    }
}
