/*
 * Coordinates a PIN prompt view with any number of registered clients. pinCodeOnMedia asks
 * PinCodeUtils whether a media object needs the PIN, then shows or hides the prompt and sets every
 * client's lock to match. pinCodeEntered compares the typed code with the code stored through
 * UtilsCore. On a match it unlocks and notifies each client, then clears and hides the prompt. The
 * unlock window lives in the static state of PinCodeUtils, so a correct entry here also changes
 * the result of later checks.
 */
package com.tordanor.android.core.ui.common.pincode;

import android.content.Context;
import android.util.Log;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;

public class PinCodeLogic {
    /**
     * Minimum length of a wrong code before it is rejected; shorter wrong input is left alone so
     * the user can keep typing.
     */
    public static final int PIN_NUMBER_COUNT = 4;

    public interface PinCodeView {
        Context getApplicationContext();

        void showPinCode(MediaObject mediaObject);

        void resetPinCode();

        String getEnteredPinCode();

        void showLayout(boolean show);

        void showLayoutWithIncorrectPinCodeMessage();

        void addPinCodeClient(PinCodeClient client);
    }

    public interface PinCodeClient {
        void setLocked(boolean needLock);

        void onPinPassed();

        void setPinLogicListener(PinCodeLogic pinCodeLogic);
    }

    private PinCodeView pinCodeView;
    private ArrayList<PinCodeClient> pinCodeClients = new ArrayList<>();

    public PinCodeLogic(PinCodeView pinCodeView) {
        this.pinCodeView = pinCodeView;
    }

    /**
     * The client gets its back-reference before it is added. Duplicates are not checked, so a
     * client added twice gets every lock change twice.
     */
    public void addPinCodeClient(PinCodeClient client) {
        client.setPinLogicListener(this);
        pinCodeClients.add(client);
    }

    /**
     * Returns true only when the prompt was shown. For example, a locked media object two minutes
     * after a correct entry fails pinCodeCheck, so the layout is hidden, clients are unlocked and
     * false is returned.
     */
    public boolean pinCodeOnMedia(MediaObject mediaObject) {
        boolean isPinCodeRequired = true;

        Log.d("PINCODE", " switchOnChannel " + mediaObject.getName() + " isLocked " + mediaObject.isLocked());
        if (PinCodeUtils.pinCodeCheck(mediaObject)) {
            pinCodeView.showPinCode(mediaObject);
            for (PinCodeClient client : pinCodeClients) {
                client.setLocked(true);
            }
        } else {
            isPinCodeRequired = false;
            pinCodeView.showLayout(false);
            for (PinCodeClient client : pinCodeClients) {
                client.setLocked(false);
            }
        }

        return isPinCodeRequired;
    }

    /**
     * Reads the typed code from the view, so the view must hold the current input when this is
     * called.
     */
    public void pinCodeEntered() {

        String loginCode = pinCodeView.getEnteredPinCode();

        Log.d("PINCODE", " pinCodeEntered");

        if (loginCode.equals(UtilsCore.getPinCode(pinCodeView.getApplicationContext().getApplicationContext()))) {

            // Opens the PinCodeUtils window, so further locked media skip the PIN for 5 minutes.
            // Recorded before the clients are unlocked, so what they show reads the media as
            // unlocked. onPinPassed runs after each client's setLocked(false).
            PinCodeUtils.updateLastSuccesTime();
            for (PinCodeClient client : pinCodeClients) {
                client.setLocked(false);
                client.onPinPassed();
            }

            pinCodeView.resetPinCode();
            // Hidden after the clearing, whose focus moves must not stay in a hidden prompt.
            pinCodeView.showLayout(false);

        } else {
            // For example, with a stored code of 1234, typing 12 does nothing, while typing 1235
            // clears the input and shows the incorrect-code message.
            if (loginCode.length() >= PIN_NUMBER_COUNT) {
                pinCodeView.resetPinCode();
                pinCodeView.showLayoutWithIncorrectPinCodeMessage();
            }
        }
    }
}
