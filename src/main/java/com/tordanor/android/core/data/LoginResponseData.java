package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server's answer to a login step: a status and, when it is not OK, an error code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseData {

    private String status;
    private String errorCode;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The error code as an {@link ErrorCode}, or null when there is none or it is unknown.
     */
    @JsonIgnore
    public ErrorCode getErrorCodeEnum() {
        for (ErrorCode code : ErrorCode.values()) {
            if (code.getCode().equals(errorCode)) {
                return code;
            }
        }
        return null;
    }

    public enum ResponseStatus {
        OK("OK");

        private final String statusValue;

        ResponseStatus(String statusValue) {
            this.statusValue = statusValue;
        }

        public String getStatusValue() {
            return statusValue;
        }
    }

    public enum ErrorCode {
        /** The device belongs to another subscriber. */
        EC03("EC03"),
        /** The device is not known: log in again with a link code or a user name. */
        EC10("EC10"),
        /** The device is not known: log in again with a link code or a user name. */
        EC12("EC12"),
        /** A security code is needed, or the one given is wrong. */
        EC15("EC15");

        private final String code;

        ErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
