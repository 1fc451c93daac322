/*
 * The OK click listener and showAnnouncement share shownIndex. onCreate shows entry 0, and each
 * click moves the index on by one and either shows that entry or finishes. Both the subject and
 * the message go through UtilsCore.formAnnouncementMessage with the list's tokens before they are
 * displayed.
 */
package com.tordanor.android.stb16.ui.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.data.Announcement;
import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.ui.common.announcement.AnnounceActivity;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

/**
 * Shows the announcements it was started with one after another; OK goes to the next, and after
 * the last one closes the screen.
 */
public class STB16AnnounceActivity extends AnnounceActivity {

    private AnnouncementList announcementList;
    /**
     * The index into announcementList of the entry on screen. Java's default of 0 makes onCreate
     * show the first entry.
     */
    private int shownIndex;
    private TextView subjectTv;
    private TextView messageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_stb16);
        subjectTv = (TextView) findViewById(R.id.stb16_announce_subject);
        messageTv = (TextView) findViewById(R.id.stb16_announce_message);
        View okButton = findViewById(R.id.stb16_announce_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is raised before the bound check. With three announcements, clicks
                // take it to 1, then 2, then 3; 3 is not below 3, so the third click closes the
                // screen.
                shownIndex++;
                if (shownIndex < announcementList.getAnnouncements().size()) {
                    showAnnouncement();
                } else {
                    finish();
                }
            }
        });
        okButton.requestFocus();
        // This must be assigned before the showAnnouncement call below. The list must hold at
        // least one announcement, because index 0 is read at once.
        announcementList = getAnnouncementList();
        showAnnouncement();
    }

    private void showAnnouncement() {
        // Callers keep shownIndex below the list size: onCreate uses 0, and the click listener
        // checks the bound first.
        Announcement announcement = announcementList.getAnnouncements().get(shownIndex);
        subjectTv.setText(UtilsCore.formAnnouncementMessage(announcement.getSubject(), announcementList.getTokens()));
        messageTv.setText(UtilsCore.formAnnouncementMessage(announcement.getMessage(), announcementList.getTokens()));
    }
}
