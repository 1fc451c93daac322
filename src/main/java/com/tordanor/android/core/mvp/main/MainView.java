package com.tordanor.android.core.mvp.main;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;

/**
 * The main screen: it keeps the account, opens the start page and, where the front-end has one,
 * plays video in its box.
 */
public interface MainView extends GlobView {
    void setUserAccount(UserAccount userAccount);

    void playChannel(String urlChannel, Channel.SimpleChannelModel simpleChannelModel);

    boolean switchOnVideoBox(UserAccount userAccount);

    void startVideo(UserAccount userAccount);

    /**
     * @return true when a start page was shown
     */
    boolean redirectToStartPage(UserAccount userAccount);

    /**
     * @return true when the screen was opened on a page asked for by its caller
     */
    boolean redirectToPage();

    boolean isFirstActivityCreated();

    void setFirstActivityCreated(boolean firstActivityCreated);

    String getStartedContextName();

    void maPresenterCreate();
}
