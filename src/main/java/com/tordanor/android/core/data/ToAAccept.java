package com.tordanor.android.core.data;

/**
 * The answer sent when the user accepts the terms of agreement.
 */
public class ToAAccept {

    private boolean accepted;

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
