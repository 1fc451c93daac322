package com.tordanor.android.core;

/**
 * Told by UtilsCore.hideKeyboard after the soft keyboard was hidden.
 */
public interface HideKeyboardListener {
    void onKeyboardHide();
}
