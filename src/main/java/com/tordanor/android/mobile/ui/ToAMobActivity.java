/*
 * Shows the subject and message of one announcement that the user must accept or decline. Accept
 * sends a ToAAccept marked accepted through RequestEngine; on success the screen either moves to
 * the main screen or just finishes, depending on an intent flag. Decline only finishes. The back
 * key maps to decline and an OK key to accept, and the decline button and its caption are shown
 * only for OK_CANCEL announcements.
 */
package com.tordanor.android.mobile.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ToAMobActivity extends FundActivity {

    private static final String INTENT_PARAM_TOA_ANNOUNCEMENT = "TOA ANNOUNCEMENT";
    private static final String MOVE_TO_MAIN_SCREEN = "Move_To_Main_Screen";
    /**
     * Read from the intent in onCreate, defaulting to true, and used by toaSendResponse after a
     * successful send.
     */
    private boolean moveToMainScreen;

    /**
     * On success the response body is closed before navigating; on failure a network error is
     * shown and the screen stays open.
     */
    RetrofitMigrationCallback<ResponseBody> toaSendResponse = new RetrofitMigrationCallback<ResponseBody>() {
        @Nullable
        @Override
        public OnResponseListener getOnResponseListener() {
            return null;
        }

        @Override
        public void success(ResponseBody o, Response response) {
            if (o != null) {
                o.close();
            }

            if (moveToMainScreen) {
                MainActivityMobile.moveToMainScreen(ToAMobActivity.this);
            } else {
                finish();
            }
        }

        @Override
        public void failure(Throwable throwable, Response response) {
            ErrorHandler.showNetworkError((AppTordanor) getApplication(), ToAMobActivity.this, throwable, response);
        }
    };

    /**
     * Back always declines and an OK key always accepts, whatever the button type; both are
     * consumed, and every other key goes to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toaDecline();
                result = true;
                break;
            default:
                if (UtilsCore.isOKButtonKeyUp(keyCode, event)) {
                    toaAccept();
                    result = true;
                } else {
                    result = super.onKeyUp(keyCode, event);
                }
                break;
        }
        return result;
    }

    private void toaDecline() {
        finish();
    }

    private void toaAccept() {
        ToAAccept message = new ToAAccept();
        message.setAccepted(true);
        // The result arrives in toaSendResponse, which chooses between moving to the main screen
        // and finishing.
        RequestEngine.getInstance((AppTordanor) getApplication()).sendToAMessage(message, toaSendResponse);
    }

    @Override
    public boolean isSplash() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toa);

        View.OnClickListener toaAcceptListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaAccept();
            }
        };

        View.OnClickListener toaDeclineListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toaDecline();
            }
        };

        TextView buttonDecline = (TextView) findViewById(R.id.btn_toa_decline);
        buttonDecline.setOnClickListener(toaDeclineListener);

        findViewById(R.id.btn_toa_accept).setOnClickListener(toaAcceptListener);

        // Expects this extra to be present with at least one announcement; only the first is
        // shown, and a missing extra or an empty list throws here.
        AnnouncementList announcements = getIntent().getParcelableExtra(INTENT_PARAM_TOA_ANNOUNCEMENT);
        List<Announcement> announcementList = announcements.getAnnouncements();
        Announcement announcement = announcementList.get(0);

        // An absent extra reads as true, so the default path after acceptance goes to the main
        // screen.
        moveToMainScreen = getIntent().getBooleanExtra(MOVE_TO_MAIN_SCREEN, true);

        ((TextView) findViewById(R.id.tv_toa_name)).setText(UtilsCore.formAnnouncementMessage(announcement.getSubject(), announcements.getTokens()));
        ((TextView) findViewById(R.id.tv_toa_message)).setText(UtilsCore.formAnnouncementMessage(announcement.getMessage(), announcements.getTokens()));

        TextView tvPostBackBtn = (TextView) findViewById(R.id.tv_post_toa_decline_btn);
        // Example: an OK_CANCEL announcement shows both the decline button and its caption; any
        // other type hides them, leaving only accept on screen while the back key still declines.
        if (announcement.getButtonType() == AnnouncementButtonType.OK_CANCEL) {
            buttonDecline.setVisibility(View.VISIBLE);
            tvPostBackBtn.setVisibility(View.VISIBLE);
        } else {
            buttonDecline.setVisibility(View.GONE);
            tvPostBackBtn.setVisibility(View.GONE);
        }
    }
}
