/*
 * Presents four single-digit entry boxes for a media item's PIN and passes completed entries to a
 * PinCodeLogic that it creates with itself as the view. The constructors read text sizes, padding
 * and flags, then inflate the layout and size the four digit boxes. That sizing runs again from
 * onMeasure when no digit text size was styled. Digit keys write one digit per box through the key
 * listener, and the shared text watcher then moves focus to the first empty box or, once all four
 * hold text, asks the logic to check the code. The PinCodeView methods show the layout, clear it
 * and reveal the incorrect-code message.
 */
package com.tordanor.android.stb16.ui.common.pincode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;

public class PinCodeLayout extends FrameLayout implements PinCodeLogic.PinCodeView {
    private TextView mediaNameTv;
    private EditText pinCodeTv1;
    private EditText pinCodeTv2;
    private EditText pinCodeTv3;
    private EditText pinCodeTv4;
    private TextView incorrectTv;
    /**
     * The four digit boxes in entry order; this order decides which empty box gets focus.
     */
    private ArrayList<View> editTextsList;

    private PinCodeLogic pinCodeLogic;
    private float captionTextSize;
    private float warningTextSize;
    private boolean isAnimated;
    /**
     * When true, each construction resets the last success time held by PinCodeUtils.
     */
    private boolean isResetSuccessTime;
    private static final int PIN_CODE_ANIMATION_DURATION = 400;
    /**
     * Applied to all four sides of the caption, the warning, the incorrect-code text and the digit
     * row.
     */
    private int innerPadding;
    private ViewGroup pinCodeTvsLayout;


    public PinCodeLayout(Context context) {
        super(context);
        // With null attributes the style read takes only the text and padding dimens, so the
        // digit size stays 0. onMeasure then derives it from the width.
        obtainStyleAttributes(null, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initComponent because it applies the sizes and padding they
        // set.
        obtainStyleAttributes(attrs, 0, 0);
        initComponent(context);
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb16_pincode_layout, this);

        mediaNameTv = (TextView) findViewById(R.id.pin_code_channel_name);
        mediaNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionTextSize);
        mediaNameTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        pinCodeTv1 = (EditText) findViewById(R.id.pin_code_tv_1);
        pinCodeTv2 = (EditText) findViewById(R.id.pin_code_tv_2);
        pinCodeTv3 = (EditText) findViewById(R.id.pin_code_tv_3);
        pinCodeTv4 = (EditText) findViewById(R.id.pin_code_tv_4);

        TextView warningTv = (TextView) findViewById(R.id.pin_code_warning);
        warningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        warningTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        incorrectTv = (TextView) findViewById(R.id.pin_code_incorrect_password_tv);
        incorrectTv.setVisibility(INVISIBLE);
        incorrectTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningTextSize);
        incorrectTv.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);


        // The logic receives this layout as its PinCodeView, and the overrides below delegate to
        // it.
        pinCodeLogic = new PinCodeLogic(this);

        if (isResetSuccessTime) {
            PinCodeUtils.resetLastSuccessTime();
        }

        editTextsList = new ArrayList<>(4);
        editTextsList.add(pinCodeTv1);
        editTextsList.add(pinCodeTv2);
        editTextsList.add(pinCodeTv3);
        editTextsList.add(pinCodeTv4);

        pinCodeTvsLayout = (ViewGroup) findViewById(R.id.pin_code_tvs);
        pinCodeTvsLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);

        preparePinCodeTVs();
    }

    /**
     * Digit text size in px. A value of 0 means it is not yet known, and onMeasure replaces it
     * with a width-based size.
     */
    private float pinCodeTextSize;

    /**
     * Box width is the font's line height at pinCodeTextSize, and height is that width times 4/3
     * in integer math after truncation. A line height of 40.7 gives width 40 and height 160/3 =
     * 53. Only the first box is type-checked; the loop casts every entry.
     */
    private void preparePinCodeTVs() {
        View v = editTextsList.get(0);
        if (v instanceof TextView) {

            PinCodeUtils.AsteriskPasswordTransformationMethod m =
                    new PinCodeUtils.AsteriskPasswordTransformationMethod();
            float size = getNewPinCodeTVSize((TextView) v);

            for (View pinCodeTv : editTextsList) {
                pinCodeTv.setOnKeyListener(numbersKeyListener);
                ((TextView) pinCodeTv).setTransformationMethod(m);
                // This runs again from onMeasure, so a watcher added before is taken off first.
                ((TextView) pinCodeTv).removeTextChangedListener(textWatcher);
                ((TextView) pinCodeTv).addTextChangedListener(textWatcher);
                pinCodeTv.getLayoutParams().width = (int) size;
                pinCodeTv.getLayoutParams().height = (int) size * HEIGHT_RATIO / WIDTH_RATIO;
                ((TextView) pinCodeTv).setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
                Log.d("PINCODE", "pinCodeTextSize/height/weight = " +
                        size + "////pinCodeTv1.getMeasuredWidth()+/" +
                        pinCodeTv1.getMeasuredWidth() + "//pinCodeTv1.getMeasuredHeight/" +
                        pinCodeTv1.getMeasuredHeight());
            }
        }
    }

    /**
     * Applies pinCodeTextSize to the box, then returns the distance from the font's top metric to
     * its bottom metric, which sets the box width.
     */
    private float getNewPinCodeTVSize(TextView pinCodeTv) {
        pinCodeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeTextSize);
        float txt_Size = pinCodeTv.getTextSize();
        Log.d("pinCodeTextSize", "pinCodeTextSize = " + pinCodeTextSize);
        Log.d("pinCodeTextSize", "txt_Size = " + txt_Size);
        Log.d("pinCodeTextSize", "tv.getPaint().getFontMetrics().bottom-tv.getPaint().getFontMetrics().top = "
                + (pinCodeTv.getPaint().getFontMetrics().bottom - pinCodeTv.getPaint().getFontMetrics().top));

        return pinCodeTv.getPaint().getFontMetrics().bottom - pinCodeTv.getPaint().getFontMetrics().top;
    }

    /**
     * Without attributes only the caption, warning and padding sizes come from dimens; the flags
     * stay false and pinCodeTextSize stays 0. With attributes each value falls back to the
     * matching dimen, and pinCodeTextSize falls back to the digit dimen. Errors are logged and
     * swallowed, and the array is recycled in every case.
     */
    private void obtainStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null) {
            captionTextSize = getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size);
            warningTextSize = getContext().getResources().getDimension(R.dimen.stb16_text_size_large);
            innerPadding = (int) getContext().getResources().getDimension(R.dimen.stb16_pin_code_default_inner_padding);
            return;
        }
        final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Stb16PinCodeLayout, defStyleAttr, defStyleRes);
        try {
            captionTextSize = ta.getDimension(R.styleable.Stb16PinCodeLayout_text_caption_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_caption_text_size));
            warningTextSize = ta.getDimension(R.styleable.Stb16PinCodeLayout_text_warning_size, getContext().getResources().getDimension(R.dimen.stb16_text_size_large));
            isAnimated = ta.getBoolean(R.styleable.Stb16PinCodeLayout_animation, false);
            innerPadding = (int) ta.getDimension(R.styleable.Stb16PinCodeLayout_inner_padding, getContext().getResources().getDimension(R.dimen.stb16_pin_code_default_inner_padding));
            isResetSuccessTime = ta.getBoolean(R.styleable.Stb16PinCodeLayout_reset_success_time, false);
            pinCodeTextSize = ta.getDimension(R.styleable.Stb16PinCodeLayout_text_pin_code_size, getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size));

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is the width divided by 8, truncated by integer division and capped at the
        // digit dimen. A 600 px width gives 75, which a 60 px dimen cuts to 60. Below 8 px the
        // result is 0, so this step repeats on the next measure.
        if (pinCodeTextSize == 0) {
            pinCodeTextSize = MeasureSpec.getSize(widthMeasureSpec) / 8;
            float maxValue = getContext().getResources().getDimension(R.dimen.stb16_pin_code_text_size);
            pinCodeTextSize = pinCodeTextSize > maxValue ? maxValue : pinCodeTextSize;

            Log.d("PINCODE", "pinCodeTextSize onMeasure = " +
                    pinCodeTextSize + "//widthMeasureSpec/" + widthMeasureSpec +
                    "//heightMeasureSpec/" + heightMeasureSpec);

            preparePinCodeTVs();
        }

        Log.d("PINCODE", "pinCodeTextSize onMeasure = " +
                pinCodeTextSize + "//pinCodeTv1.getMeasuredWidth()/" +
                pinCodeTv1.getMeasuredWidth() + "//pinCodeTv1.getMeasuredHeight/" +
                pinCodeTv1.getMeasuredHeight());
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any visibility other than VISIBLE, including one reported for an ancestor, hides the
        // soft keyboard.
        if (visibility != VISIBLE) {
            UtilsCore.hideKeyboard(this);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("PINCODE", " " + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                pinCodeLogic.pinCodeEntered();
                // falls through: confirm keys are consumed as well
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void addPinCodeClient(PinCodeLogic.PinCodeClient pinCodeClient) {
        pinCodeLogic.addPinCodeClient(pinCodeClient);
    }

    @Override
    public void resetPinCode() {
        // Each cleared box fires the text watcher, which finds the code shorter than four and
        // focuses the first empty box, so focus ends on the first box.
        pinCodeTv1.setSelected(true);
        pinCodeTv1.setText("");
        pinCodeTv2.setText("");
        pinCodeTv3.setText("");
        pinCodeTv4.setText("");
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        // Fills the caption with the media name and hides any earlier incorrect-code message
        // before showing and clearing the boxes.
        mediaNameTv.setText(getContext().getString(R.string.stb16_pin_code_channel_is_password_protected, mediaObject.getName()));
        incorrectTv.setVisibility(INVISIBLE);
        showLayout(true);
        resetPinCode();
    }

    @Override
    public void showLayout(boolean show) {
        Log.d("ANIM", "showLayout " + show);
        if (isAnimated) {
            if (show) {
                Log.d("ANIM", "show ");
                setVisibility(VISIBLE);
            } else {
                Log.d("ANIM", "hide ");
                setVisibility(GONE);
            }
        } else {
            setVisibility((show) ? VISIBLE : GONE);
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        if (incorrectTv != null) {
            incorrectTv.setVisibility(VISIBLE);
        }
    }

    @Override
    public String getEnteredPinCode() {
        // Concatenates the four box texts, so partly filled boxes give a shorter string: 1, 2,
        // empty, empty gives "12". The result is null only when a box reference is null.
        String pinCode = null;
        if (pinCodeTv1 != null && pinCodeTv2 != null && pinCodeTv3 != null && pinCodeTv4 != null) {
            pinCode = pinCodeTv1.getText().toString() + pinCodeTv2.getText().toString()
                    + pinCodeTv3.getText().toString() + pinCodeTv4.getText().toString();
        }

        return pinCode;
    }

    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }


    /**
     * Returns the index of the first box with empty text, or -1 when all boxes hold text.
     */
    private int findEmptyPinCodeTV() {
        for (int i = 0; i < editTextsList.size(); i++) {
            View v = editTextsList.get(i);
            if (v instanceof TextView)
                if (TextUtils.isEmpty(((TextView) v).getText()))
                    return i;
        }

        return -1;
    }

    private final Runnable resetCode = new Runnable() {
        @Override
        public void run() {
            resetPinCode();
        }
    };


    /**
     * On key up, a digit replaces the box's whole text with that single digit, which fires the
     * text watcher. Other actions of digit keys are consumed so the box does not also insert the
     * character through default handling. All other keys return false and are handled as usual.
     */
    View.OnKeyListener numbersKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Every view in editTextsList is an EditText, so the casts below hold for the boxes
            // this listener is attached to.
            if (!(v instanceof TextView)) {
                throw new ClassCastException("this view does not extend the TextView ");
            }

            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        ((EditText) v).setText("0");
                        return true;
                    case KeyEvent.KEYCODE_1:
                        ((EditText) v).setText("1");
                        return true;
                    case KeyEvent.KEYCODE_2:
                        ((EditText) v).setText("2");
                        return true;
                    case KeyEvent.KEYCODE_3:
                        ((EditText) v).setText("3");
                        return true;
                    case KeyEvent.KEYCODE_4:
                        ((EditText) v).setText("4");
                        return true;
                    case KeyEvent.KEYCODE_5:
                        ((EditText) v).setText("5");
                        return true;
                    case KeyEvent.KEYCODE_6:
                        ((EditText) v).setText("6");
                        return true;
                    case KeyEvent.KEYCODE_7:
                        ((EditText) v).setText("7");
                        return true;
                    case KeyEvent.KEYCODE_8:
                        ((EditText) v).setText("8");
                        return true;
                    case KeyEvent.KEYCODE_9:
                        ((EditText) v).setText("9");
                        return true;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Digit boxes are 3 units wide to 4 high; preparePinCodeTVs applies the ratio to the measured
     * line height.
     */
    private static final int WIDTH_RATIO = 3;
    private static final int HEIGHT_RATIO = 4;

    /**
     * One watcher instance serves all four boxes, so it reads the whole code rather than the
     * changed text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("PINCODE", " afterTextChanged");
            String currentPinCode = getEnteredPinCode();
            // Example: with boxes 1, 2, empty, empty, typing 3 into the third gives "123", so
            // focus moves to the fourth. Typing 4 there gives "1234", which is submitted.
            if (currentPinCode == null ||
                    currentPinCode.length() != editTextsList.size()) {
                editTextsList.get(findEmptyPinCodeTV()).requestFocus();
            } else {
                pinCodeLogic.pinCodeEntered();
            }
        }
    };
}
