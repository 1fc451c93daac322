package com.tordanor.android.core.ui.common.announcement;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.AnnouncementList;

/**
 * Base of the front-ends' announcement screens; each reads the announcements it was started with
 * through getAnnouncementList.
 */
public abstract class AnnounceActivity extends AppCompatActivity {
    public static final String INTENT_PARAM_ANNOUNCEMENTS = "INTENT_PARAM_ANNOUNCEMENTS";

    /**
     * Opens the announcement screen of the front-end in use.
     */
    public static void showAnnouncements(Activity activity, AnnouncementList announcements) {
        AppTordanor appTordanor = (AppTordanor) activity.getApplication();
        Intent intent = new Intent(activity, appTordanor.getAnnouncementActivityClass());
        intent.putExtra(INTENT_PARAM_ANNOUNCEMENTS, announcements);
        activity.startActivity(intent);
    }

    protected AnnouncementList getAnnouncementList() {
        return getIntent().getParcelableExtra(INTENT_PARAM_ANNOUNCEMENTS);
    }
}
