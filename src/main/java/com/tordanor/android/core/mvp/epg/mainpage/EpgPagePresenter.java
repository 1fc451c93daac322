/*
 * Loads the programmes of given channels between two times for a main-menu page.
 */
package com.tordanor.android.core.mvp.epg.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;

import java.util.List;

public interface EpgPagePresenter {
    void loadMediaObjects(AppTordanor appTordanor, List<TVChannel> channels, long dateFrom, long dateTo);
}
