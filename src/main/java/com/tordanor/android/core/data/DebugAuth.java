package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A debug login request body: the device whose login the server explains. Jackson writes no
 * bean without a property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebugAuth {
    private String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
