/*
 * Builds one inflated row per announcement that the base announce activity provides, showing each
 * subject and message, and finishes the activity when Close is tapped.
 */
package com.tordanor.android.mobile.ui.announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.utils.UtilsMobile;

/**
 * The server's announcements on touch devices: each subject and message, tokens filled in, and a
 * Close button.
 */
public class MobAnnounceActivity extends AnnounceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the window and the
        // inflated views pick it up.
        setTheme(UtilsMobile.getAppTheme(this).getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_activity_announce);

        ViewGroup list = (ViewGroup) findViewById(R.id.mob_announce_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        AnnouncementList announcements = getAnnouncementList();
        // With no list, or a list without announcements, the screen stays empty but the Close
        // button is still wired below.
        if (announcements != null && announcements.getAnnouncements() != null) {
            for (Announcement announcement : announcements.getAnnouncements()) {
                // Inflating against the list with attachToRoot false gives the row the list's
                // layout parameters; addView then attaches it.
                View item = inflater.inflate(R.layout.mob_announce_item, list, false);
                ((TextView) item.findViewById(R.id.mob_announce_subject)).setText(UtilsCore.formAnnouncementMessage(announcement.getSubject(), announcements.getTokens()));
                ((TextView) item.findViewById(R.id.mob_announce_message)).setText(UtilsCore.formAnnouncementMessage(announcement.getMessage(), announcements.getTokens()));
                list.addView(item);
            }
        }
        findViewById(R.id.mob_announce_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
