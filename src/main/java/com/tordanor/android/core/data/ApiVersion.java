/*
 * Carries the API version string the server reports; Jackson fills the field and skips other
 * properties.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's API version, "major.minor".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiVersion {

    private String apiVersion;

    public String getApiVersion() {
        return apiVersion;
    }
}
