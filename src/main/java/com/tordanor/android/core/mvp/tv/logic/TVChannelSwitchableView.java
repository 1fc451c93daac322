package com.tordanor.android.core.mvp.tv.logic;

import com.tordanor.android.core.data.TVChannel;

/**
 * The live TV screen as the channel switcher drives it.
 */
public interface TVChannelSwitchableView {
    TVSwitchChannelKeyAndTouchDetector createUserActionDetector();

    /**
     * @param typeChannelNumber the digits typed so far
     */
    void onTypeChannelNumber(String typeChannelNumber);

    void onShowChannelInfo(TVChannel currentChannel, boolean withDescription);

    void onRefreshChannelInfo(TVChannel currentChannel, boolean withDescription);

    void onChannelSwitch(TVChannel currentChannel);

    void onClearTyping();

    void showChannelTouchControl(TVChannel currentChannel);
}
