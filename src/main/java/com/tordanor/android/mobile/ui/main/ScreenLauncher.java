/*
 * Declares the calls through which the main screen's tabs open the VOD, catch-up and live TV
 * players.
 */
package com.tordanor.android.mobile.ui.main;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Opens the player screens from the tabs of the main screen.
 */
public interface ScreenLauncher {
    /**
     * The two VOD variants differ in where the list came from: a category ID here, the search text
     * in the other.
     */
    void showVodPlayScreen(boolean showTrailers, int vodPosition, int totalItemCountInCategory, long categoryID);

    void showVodPlayScreen(boolean showTrailers, int vodPositionOnCategory, int totalItemCountInCategory, String searchingText);

    void showCatchupPlayScreen(Channel channel, CatchupHelper selectedCatchUp, HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps);

    void showTVPlayScreen(TVChannel selectedChannel);
}
