/*
 * Shows a parental PIN prompt for a MediaObject and hands the entry to PinCodeLogic. initComponent
 * inflates the layout, gives each of the four boxes the same key listener, asterisk masking and
 * text watcher, and creates PinCodeLogic with this view. Digit keys write one digit per box, and
 * the watcher either moves focus to the first empty box or submits. The PinCodeView methods below
 * let PinCodeLogic show, reset, hide or flag the prompt, and clients register with the logic
 * through addPinCodeClient.
 */
package com.tordanor.android.stb.ui.pincode;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The parental PIN prompt over a locked channel: four one-digit boxes that PinCodeLogic drives.
 * The entry is checked when the fourth digit arrives, or on Enter.
 */
public class PinCodeLayout extends FrameLayout implements PinCodeLogic.PinCodeView {
    private TextView mediaNameTv;
    private TextView incorrectTv;
    /**
     * Holds the boxes in the order of the ids in initComponent, and that order is the digit order
     * getEnteredPinCode returns.
     */
    private final List<EditText> pinCodeEdits = new ArrayList<>(PinCodeLogic.PIN_NUMBER_COUNT);
    private PinCodeLogic pinCodeLogic;

    /**
     * A digit key-up replaces the box's text with that digit; digit key-downs are consumed so the
     * box does not add a second character.
     */
    private final View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Non-digit keys are left to the box's default handling.
            if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ((EditText) v).setText(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            }
            return true;
        }
    };

    /**
     * With fewer than four digits the focus moves to the first empty box; the fourth digit
     * submits the entry.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: boxes holding 4, empty, 9, empty give index 1, so focus goes to the second
            // box even though the third is filled. With all four filled the index is -1 and the
            // entry is submitted.
            int emptyIndex = findEmptyPinCodeEdit();
            if (emptyIndex != -1) {
                pinCodeEdits.get(emptyIndex).requestFocus();
            } else {
                pinCodeLogic.pinCodeEntered();
            }
        }
    };

    public PinCodeLayout(Context context) {
        super(context);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_pincode_layout, this);
        mediaNameTv = (TextView) findViewById(R.id.stb_pin_code_media_name);
        incorrectTv = (TextView) findViewById(R.id.stb_pin_code_incorrect);
        int[] editIds = {R.id.stb_pin_code_1, R.id.stb_pin_code_2, R.id.stb_pin_code_3, R.id.stb_pin_code_4};
        // One masking instance is shared by all four boxes, so typed digits show as asterisks.
        PinCodeUtils.AsteriskPasswordTransformationMethod transformationMethod = new PinCodeUtils.AsteriskPasswordTransformationMethod();
        for (int editId : editIds) {
            EditText editText = (EditText) findViewById(editId);
            editText.setOnKeyListener(numbersKeyListener);
            editText.setTransformationMethod(transformationMethod);
            editText.addTextChangedListener(textWatcher);
            pinCodeEdits.add(editText);
        }
        // Created last, with this layout as its view; the watcher reaches it only after a box's
        // text changes.
        pinCodeLogic = new PinCodeLogic(this);
    }

    private int findEmptyPinCodeEdit() {
        for (int i = 0; i < pinCodeEdits.size(); i++) {
            if (TextUtils.isEmpty(pinCodeEdits.get(i).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, for this view or an ancestor, hides the soft keyboard so
        // it does not stay over the screen.
        if (visibility != VISIBLE) {
            UtilsCore.hideKeyboard(this);
        }
    }

    /**
     * Enter submits the entry; left and right are consumed so the focus stays in the prompt.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Submits whatever has been typed, even fewer than four digits, and leaves the
                // check to PinCodeLogic.
                pinCodeLogic.pinCodeEntered();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void addPinCodeClient(PinCodeLogic.PinCodeClient pinCodeClient) {
        pinCodeLogic.addPinCodeClient(pinCodeClient);
    }

    @Override
    public void resetPinCode() {
        // Each cleared box moves the focus back to the first empty one, so it ends on the first.
        for (int i = pinCodeEdits.size() - 1; i >= 0; i--) {
            pinCodeEdits.get(i).setText("");
        }
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // The media name is formatted into the prompt text, and an incorrect-PIN message left from
        // an earlier attempt is hidden.
        mediaNameTv.setText(getContext().getString(R.string.stb_pin_code_channel_is_password_protected, mediaObject.getName()));
        incorrectTv.setVisibility(INVISIBLE);
        // The layout is made visible before the reset, because the reset moves focus between the
        // boxes and a GONE view cannot take focus.
        showLayout(true);
        resetPinCode();
    }

    @Override
    public void showLayout(boolean show) {
        // GONE frees the layout's space, and any change away from VISIBLE triggers the keyboard
        // hiding in onVisibilityChanged.
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        incorrectTv.setVisibility(VISIBLE);
    }

    @Override
    public String getEnteredPinCode() {
        StringBuilder pinCode = new StringBuilder();
        for (EditText editText : pinCodeEdits) {
            // Empty boxes add nothing, so boxes holding 1, empty, 3, empty give "13".
            pinCode.append(editText.getText());
        }
        return pinCode.toString();
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }
}
