package com.tordanor.android.core.mvp.announcement;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.AnnouncementList;

/**
 * A screen that shows the server's announcements. A splash screen shows none: it is left before
 * they could be read.
 */
public interface AnnounceView extends GlobView {
    void showAnnouncements(AnnouncementList announcements);

    boolean isSplash();
}
