/*
 * Shows one terms announcement passed in the intent and lets the user accept or decline it. Accept
 * sends a ToAAccept with accepted set to true through RequestEngine. On success the response body
 * is closed and the screen either moves to the main screen or finishes; on failure a network error
 * is shown and the screen stays open. Decline, by button or Back key, opens the screen saver and
 * passes on the moveToMainScreen flag. The decline button and its hint appear only for OK_CANCEL
 * announcements, but Back declines either way.
 */
package com.tordanor.android.stb16.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementButtonType;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ToAStbActivity extends AppCompatActivity {

    public static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    public static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";

    /**
     * Read from the intent in onCreate, defaulting to true. It steers both the accept success path
     * and the decline path.
     */
    private boolean moveToMainScreen;

    private View.OnClickListener toaAcceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toaAccept();
        }
    };

    private View.OnClickListener toaDeclineListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toaDecline();
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both actions fire on key release and are consumed. Back declines even when the decline
        // button is hidden; the OK test is left to UtilsCore.isOKButtonKeyUp.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toaDecline();
        } else if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
            toaAccept();
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void toaDecline() {
        ScreenSaverActivity.showScreenSaver(this, moveToMainScreen);
    }

    private void toaAccept() {
        ToAAccept toaAccept = new ToAAccept();
        toaAccept.setAccepted(true);
        RequestEngine.getInstance((AppTordanor) getApplication()).sendToAMessage(toaAccept, toaSendResponse);
    }

    RetrofitMigrationCallback<ResponseBody> toaSendResponse = new RetrofitMigrationCallback<ResponseBody>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(ResponseBody body, Response response) {
            // OkHttp needs a ResponseBody closed to release its connection, even when the content
            // is unused.
            if (body != null) {
                body.close();
            }
            if (moveToMainScreen) {
                UtilsCore.moveToMainScreen(ToAStbActivity.this, (AppTordanor) getApplication());
            } else {
                finish();
            }
        }

        @Override
        public void failure(Throwable error, Response responseError) {
            // The activity stays open after a failure, so the user can press accept again to
            // retry.
            ErrorHandler.showNetworkError((AppTordanor) getApplication(), ToAStbActivity.this, error, responseError);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toa_stb16);
        TextView buttonDecline = (TextView) findViewById(R.id.btn_toa_decline);
        buttonDecline.setOnClickListener(toaDeclineListener);
        findViewById(R.id.btn_toa_accept).setOnClickListener(toaAcceptListener);

        // The intent must carry the list, with at least one announcement in it, and only the first
        // is shown. A missing extra gives a null list, and an empty list makes get(0) throw.
        AnnouncementList announcementList = getIntent().getParcelableExtra(INTENT_PARAM_TOA_ANNOUNCEMENT);
        List<Announcement> announcements = announcementList.getAnnouncements();
        Announcement toaAnnouncement = announcements.get(0);

        moveToMainScreen = getIntent().getBooleanExtra(MOVE_TO_MAIN_SCREEN, true);

        TextView tvToaName = ((TextView) findViewById(R.id.tv_toa_name));
        // The subject and the message both have the list's tokens substituted by
        // formAnnouncementMessage before display.
        tvToaName.setText(UtilsCore.formAnnouncementMessage(toaAnnouncement.getSubject(), announcementList.getTokens()));

        TextView tvToaMessage = ((TextView) findViewById(R.id.tv_toa_message));
        tvToaMessage.setText(UtilsCore.formAnnouncementMessage(toaAnnouncement.getMessage(), announcementList.getTokens()));

        TextView tvPostBackBtn = (TextView) findViewById(R.id.tv_post_toa_decline_btn);
        // Any button type other than OK_CANCEL hides both the decline button and the text beside
        // it, leaving accept as the only on-screen choice.
        if (toaAnnouncement.getButtonType() == AnnouncementButtonType.OK_CANCEL) {
            buttonDecline.setVisibility(View.VISIBLE);
            tvPostBackBtn.setVisibility(View.VISIBLE);
        } else {
            buttonDecline.setVisibility(View.GONE);
            tvPostBackBtn.setVisibility(View.GONE);
        }
    }
}
