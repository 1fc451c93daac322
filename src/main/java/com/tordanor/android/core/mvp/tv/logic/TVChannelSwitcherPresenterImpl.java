/*
 * Keeps the switchable channel list, the current channel and the digits being typed, and answers
 * the events of the user action detector. Each switch records the channel, marks its info as shown
 * and tells the view. The info counts as shown until onAnimationFinished, and programme answers
 * refresh it only while it is shown. A posted runnable ends a typed number after TYPING_PAUSE ms;
 * unbindView cancels it and detaches from the detector and the view.
 */
package com.tordanor.android.core.mvp.tv.logic;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Switches live TV channels: by a typed number once typing pauses, one step up or down with
 * wrap-around at both ends of the list, or by a channel chosen elsewhere.
 */
public class TVChannelSwitcherPresenterImpl implements TVChannelSwitcherPresenter, TVSwitchChannelKeyAndTouchDetector.UserActionListener {
    /**
     * The pause after the last typed digit that ends the number.
     */
    public static final long TYPING_PAUSE = 2000;
    /**
     * Numbers stay at most four digits long, so Integer.parseInt of the typed text cannot
     * overflow.
     */
    private static final int MAX_TYPED_DIGITS = 4;

    /**
     * Bound to the main looper, so the typing timeout runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private TVChannelSwitchableView view;
    @Nullable
    private TVSwitchChannelKeyAndTouchDetector detector;
    private final List<TVChannel> channels = new ArrayList<>();
    @Nullable
    private TVChannel currentChannel;
    private Category currentCategory = new Category();
    /**
     * -1 until set; switchOnCurrentChanel falls back to the first channel when no listed channel
     * has this id.
     */
    private long startChannelId = -1;
    private String typedNumber = "";
    private boolean withDescription;
    private boolean channelInfoShown;

    private final Runnable typingFinished = new Runnable() {
        @Override
        public void run() {
            // typedNumber is never empty here: the runnable is posted only right after a digit is
            // appended.
            int number = Integer.parseInt(typedNumber);
            typedNumber = "";
            channelInfoShown = false;
            if (view != null) {
                view.onClearTyping();
            }
            // The first channel with the typed number is played; a number no channel has only
            // clears the typing.
            for (TVChannel channel : channels) {
                if (channel.getChannelNumber() == number) {
                    switchOnChannel(channel, false);
                    return;
                }
            }
        }
    };

    @Override
    public void bindView(TVChannelSwitchableView view) {
        this.view = view;
    }

    @Override
    public void bindActionDetector(TVSwitchChannelKeyAndTouchDetector detector) {
        this.detector = detector;
        // The detector then reports digits and up/down steps to this presenter.
        detector.setUserActionListener(this);
    }

    @Override
    public void unbindView() {
        // Removing the pending timeout keeps a half-typed number from switching after the view is
        // gone.
        handler.removeCallbacks(typingFinished);
        if (detector != null) {
            detector.setUserActionListener(null);
        }
        view = null;
    }

    @Override
    public Category getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public void setCurrentCategory(@Nullable Category category) {
        currentCategory = category != null ? category : new Category();
    }

    @Override
    public void setStartChannelId(long channelId) {
        startChannelId = channelId;
    }

    @Nullable
    @Override
    public TVChannel getChannelByID(long channelId) {
        return (TVChannel) UtilsCore.findElementById(channels, channelId);
    }

    @Nullable
    @Override
    public TVChannel getCurrentChannel() {
        return currentChannel;
    }

    @Override
    public void switchOnChannel(TVChannel channel, boolean withDescription) {
        currentChannel = channel;
        this.withDescription = withDescription;
        channelInfoShown = true;
        if (view != null) {
            view.onChannelSwitch(channel);
            view.onShowChannelInfo(channel, withDescription);
        }
    }

    @Override
    public void onAnimationFinished() {
        channelInfoShown = false;
    }

    /**
     * Programmes of another channel (an answer that came after a switch) are dropped; the
     * channel info is refreshed only while it is shown.
     */
    @Override
    public void addEpgForChannelAndRefresh(Map<String, List<Programme>> epg) {
        if (currentChannel == null) {
            return;
        }
        List<Programme> programmes = epg.get(currentChannel.getEpgId());
        // An empty map is not dropped: the current channel gets an empty programme list and still
        // counts as loaded.
        if (programmes == null && !epg.isEmpty()) {
            return;
        }
        currentChannel.setAllChildrenList(programmes != null ? programmes : new ArrayList<Programme>());
        currentChannel.setChildItemsLoaded(true);
        if (view != null && channelInfoShown) {
            view.onRefreshChannelInfo(currentChannel, withDescription);
        }
    }

    @Override
    public void setChannelsMap(List<TVChannel> channels) {
        // The list is copied, so later changes to the caller's list do not move the positions that
        // step uses.
        this.channels.clear();
        this.channels.addAll(channels);
    }

    /**
     * Plays the start channel, or the first channel when the start channel is not in the list.
     */
    @Override
    public void switchOnCurrentChanel() {
        if (channels.isEmpty()) {
            return;
        }
        TVChannel channel = getChannelByID(startChannelId);
        switchOnChannel(channel != null ? channel : channels.get(0), false);
    }

    @Override
    public void onDigitTyped(int digit) {
        // A fifth digit starts a new number: typing 1, 2, 3, 4, 5 leaves 5, not 12345.
        if (typedNumber.length() == MAX_TYPED_DIGITS) {
            typedNumber = "";
        }
        typedNumber += digit;
        if (view != null) {
            view.onTypeChannelNumber(typedNumber);
        }
        // Each digit restarts the pause, so the number ends TYPING_PAUSE ms after the last digit.
        handler.removeCallbacks(typingFinished);
        handler.postDelayed(typingFinished, TYPING_PAUSE);
    }

    @Override
    public void onChannelUp() {
        step(1);
    }

    @Override
    public void onChannelDown() {
        step(-1);
    }

    /**
     * A current channel that is not in the list steps to the first channel.
     */
    private void step(int delta) {
        if (channels.isEmpty()) {
            return;
        }
        int position = channels.indexOf(currentChannel);
        // Adding the size before the modulo keeps the result non-negative: with 10 channels, down
        // from position 0 gives (0 - 1 + 10) % 10 = 9, and up from 9 gives 0.
        int newPosition = position == -1 ? 0 : (position + delta + channels.size()) % channels.size();
        switchOnChannel(channels.get(newPosition), false);
    }

    @Override
    public void onShowInfo() {
        if (currentChannel != null && view != null) {
            // Unlike a switch, this shows the description, and later refreshes keep it until the
            // next switch.
            withDescription = true;
            channelInfoShown = true;
            view.onShowChannelInfo(currentChannel, true);
        }
    }
}
