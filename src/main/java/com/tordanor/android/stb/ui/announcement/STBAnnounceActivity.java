/*
 * Fills the list with one subject-and-message row per announcement, filling tokens into both texts
 * with the list's tokens. The Close button, which ends the activity, takes focus when the screen
 * opens.
 */
package com.tordanor.android.stb.ui.announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.utils.UtilsStb;

/**
 * The server's announcements on the stb: each subject and message, tokens filled in, and a Close
 * button that has the focus.
 */
public class STBAnnounceActivity extends AnnounceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stb theme has to be set before super.onCreate, so the window is built with it.
        UtilsStb.refreshTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_stb);

        ViewGroup list = (ViewGroup) findViewById(R.id.stb_announce_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        AnnouncementList announcements = getAnnouncementList();
        // With a null list, or no announcements in it, only the Close button is shown.
        if (announcements != null && announcements.getAnnouncements() != null) {
            for (Announcement announcement : announcements.getAnnouncements()) {
                // Inflated against the list without attaching, so the row gets the list's layout
                // params; addView below then attaches it.
                View item = inflater.inflate(R.layout.stb_announce_item, list, false);
                ((TextView) item.findViewById(R.id.stb_announce_subject)).setText(UtilsCore.formAnnouncementMessage(announcement.getSubject(), announcements.getTokens()));
                ((TextView) item.findViewById(R.id.stb_announce_message)).setText(UtilsCore.formAnnouncementMessage(announcement.getMessage(), announcements.getTokens()));
                list.addView(item);
            }
        }
        View closeButton = findViewById(R.id.stb_announce_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starting with focus on Close means the remote's select key closes the screen straight
        // away.
        closeButton.requestFocus();
    }
}
