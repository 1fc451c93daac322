package com.tordanor.android.mobile.ui.epg.start;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.mobile.R;

/**
 * The PIN dialog of the guide: asked for when a locked channel is expanded. Watch and Cancel go
 * to the listener; a wrong PIN keeps the dialog open with the error line.
 */
public class EpgPinCodeViewManager implements PinCodeLogic.PinCodeView {

    private final Context context;
    private final PinCodeLayoutButtonClickListener buttonClickListener;
    private final AlertDialog dialog;
    private final TextView pinCodeTv;
    private final View incorrectPinCodeTv;

    public EpgPinCodeViewManager(Context context, final PinCodeLayoutButtonClickListener buttonClickListener) {
        this.context = context;
        this.buttonClickListener = buttonClickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.mob_pin_code_dialog_layout, null);
        pinCodeTv = (TextView) view.findViewById(R.id.pin_code);
        incorrectPinCodeTv = view.findViewById(R.id.pin_code_incorrect_password_tv);
        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.mob_dialog_watch_button, null)
                .setNegativeButton(R.string.mob_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPinCode();
                        buttonClickListener.onCancelButtonClickListener();
                    }
                })
                .setCancelable(true)
                .create();
    }

    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    @Override
    public void showPinCode(MediaObject mediaObject) {
        resetPinCode();
        dialog.setTitle(mediaObject.getName());
        dialog.show();
        // Watch's own listener, which AlertDialog does not follow with a dismiss: the PIN's check
        // closes the dialog or shows the error in it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.onOKButtonClickListener();
            }
        });
    }

    @Override
    public void resetPinCode() {
        pinCodeTv.setText("");
        incorrectPinCodeTv.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getEnteredPinCode() {
        return pinCodeTv.getText().toString();
    }

    /**
     * false (the PIN passed) closes the dialog.
     */
    @Override
    public void showLayout(boolean isShowLocked) {
        if (isShowLocked) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        incorrectPinCodeTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void addPinCodeClient(PinCodeLogic.PinCodeClient client) {
        // The guide's adapter registers with its PinCodeLogic itself; the dialog has no client of its own.
    }

    public void destroy() {
        dialog.dismiss();
    }

    public interface PinCodeLayoutButtonClickListener {
        void onOKButtonClickListener();

        void onCancelButtonClickListener();
    }
}
