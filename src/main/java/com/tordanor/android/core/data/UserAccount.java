/*
 * Holds account and device details that Jackson fills from JSON; the getters only read them. Every
 * field is a String or a Date, both Serializable, so default Java serialization writes the whole
 * object to disk.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * The subscriber's account and this device, as the server reports them. It is also kept on disk
 * with Java serialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserAccount implements Serializable {

    /**
     * Fixed so stored accounts keep loading after compatible changes; changing it makes earlier
     * files throw InvalidClassException on read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A field that is not Serializable added here would make writing the account throw
     * NotSerializableException.
     */
    private String accountNumber;
    private String subscriberName;
    private String subscriberPin;
    private String packageName;
    /**
     * Jackson reads this from a date form its defaults accept, such as epoch milliseconds.
     */
    private Date expirationTime;
    private String devices;
    private String deviceIdentifier;
    private String deviceModel;
    private String version;
    private String deviceExternalIP;
    private String deviceISP;
    private String timezone;
    private String startPage;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    public String getSubscriberPin() {
        return subscriberPin;
    }

    public String getPackageName() {
        return packageName;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public String getDevices() {
        return devices;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceExternalIP() {
        return deviceExternalIP;
    }

    public String getDeviceISP() {
        return deviceISP;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getStartPage() {
        return startPage;
    }
}
