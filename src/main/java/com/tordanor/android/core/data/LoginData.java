/*
 * Models the login request body as a Jackson bean with a getter and setter for each property. The
 * copy constructor lets a caller fill the device identity once and then build one of the nested
 * kinds from it, setting only that kind's own field or fields afterwards. Each nested kind is
 * serialized with the base properties plus its own.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a device logs in with: its identity (serial number and MAC address, and how they were
 * read) and an auth code derived from them. The nested kinds add the user's own proof: a link
 * code, a user name and password, or a security code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {

    private String serialNumber;
    private String macAddress;
    private String macAddressType;
    private String serialNumberType;
    private String versionSerialNumberType;
    private String model;
    private String authCode;
    /**
     * An int, so it reads 0 when never set or missing from the JSON.
     */
    private int algorithmUsed;

    public LoginData() {
    }

    /**
     * Copies every field of the given login data.
     */
    public LoginData(LoginData loginData) {
        // Field-by-field copy that shares the same immutable Strings; a null argument throws
        // NullPointerException.
        serialNumber = loginData.serialNumber;
        macAddress = loginData.macAddress;
        macAddressType = loginData.macAddressType;
        serialNumberType = loginData.serialNumberType;
        versionSerialNumberType = loginData.versionSerialNumberType;
        model = loginData.model;
        authCode = loginData.authCode;
        // algorithmUsed is copied too, so the copy's auth code and algorithm stay paired.
        algorithmUsed = loginData.algorithmUsed;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddressType() {
        return macAddressType;
    }

    public void setMacAddressType(String macAddressType) {
        this.macAddressType = macAddressType;
    }

    public String getSerialNumberType() {
        return serialNumberType;
    }

    public void setSerialNumberType(String serialNumberType) {
        this.serialNumberType = serialNumberType;
    }

    public String getVersionSerialNumberType() {
        return versionSerialNumberType;
    }

    public void setVersionSerialNumberType(String versionSerialNumberType) {
        this.versionSerialNumberType = versionSerialNumberType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public int getAlgorithmUsed() {
        return algorithmUsed;
    }

    public void setAlgorithmUsed(int algorithmUsed) {
        this.algorithmUsed = algorithmUsed;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithCode extends LoginData {

        /**
         * Sent along with the device identity when a link code is used; null until set.
         */
        private String linkCode;

        public LoginDataWithCode() {
        }

        /**
         * Copies only the LoginData fields: converting a LoginDataWithUsrPsw this way keeps the
         * device identity but leaves linkCode null.
         */
        public LoginDataWithCode(LoginData loginData) {
            super(loginData);
        }

        public String getLinkCode() {
            return linkCode;
        }

        public void setLinkCode(String linkCode) {
            this.linkCode = linkCode;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithUsrPsw extends LoginData {

        /**
         * Travel in the request body together with the identity fields; both stay null until set.
         */
        private String userName;
        private String password;

        public LoginDataWithUsrPsw() {
        }

        /**
         * Same copy as the other kinds, so user name and password must be set after construction.
         */
        public LoginDataWithUsrPsw(LoginData loginData) {
            super(loginData);
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LoginDataWithSecurityCode extends LoginData {

        /**
         * The code the user enters when the server asks for one; null until set.
         */
        private String securityCode;

        public LoginDataWithSecurityCode() {
        }

        /**
         * Starts from the copied identity with securityCode still null.
         */
        public LoginDataWithSecurityCode(LoginData loginData) {
            super(loginData);
        }

        public String getSecurityCode() {
            return securityCode;
        }

        public void setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
        }
    }
}
