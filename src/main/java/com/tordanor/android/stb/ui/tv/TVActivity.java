/*
 * Runs full-screen TV playback with a channel info panel, a quick channel grid and an EPG grid
 * layered over the video. onCreate wires the views to three presenters and starts the load chain:
 * categories arrive in categoriesLoaded, which picks a category and requests its channels, and
 * mediaObjectsLoaded(List) fills the grid and switcher, unblocks keys and switches to the saved
 * channel. Every switch goes through the switcher presenter and comes back to onChannelSwitch,
 * which writes the watched span, plays the channel and saves it to preferences. Keys are blocked
 * until that first list arrives, then routed by priority: Back, pin code, grid openers, and
 * finally the action detector.
 */
package com.tordanor.android.stb.ui.tv;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.HideKeyboardListener;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.epg.EpgPresenter;
import com.tordanor.android.core.mvp.epg.EpgPresenterImpl;
import com.tordanor.android.core.mvp.epg.EpgView;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitcherPresenter;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitcherPresenterImpl;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitchableView;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetector;
import com.tordanor.android.core.mvp.tv.logic.TVSwitchChannelKeyAndTouchDetectorImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenter;
import com.tordanor.android.core.mvp.tv.mvp.TVPresenterImpl;
import com.tordanor.android.core.mvp.tv.mvp.TVView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.pincode.PinCodeLayout;
import com.tordanor.android.stb.ui.tv.epg.EpgQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.epg.grid.EpgAdapter;
import com.tordanor.android.stb.ui.tv.quickselection.TVQuickChannelSelection;
import com.tordanor.android.stb.ui.tv.quickselection.grid.TVChannelAdapter;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TVActivity extends BaseStbActivity implements TVView,
                                                           EpgView,
                                                           TVChannelSwitchableView,
                                                           HideKeyboardListener {

  /**
   * Delay before the hide runnable is posted. Added to the animator's own start delay and
   * duration, a delayed start hides the panel about 4000 + 4000 + 400 = 8400 ms later, and an
   * immediate post about 4400 ms later.
   */
  public static final int         CHANNEL_INFO_ANIMATION_POST_START_DELAY      = 4000;
  private static final int        CHANNEL_INFO_ANIMATION_START_DELAY = 4000;
  private static final int        CHANNEL_INFO_ANIMATION_DURATION = 400;

  /**
   * Target of translationY in the hide animation, so the panel slides a full screen height down
   * and out of view.
   */
  private int                               displayHeight;
  private DBHelper                          dbHelper;
  @Nullable
  private Date                              lastSwitchingTime                  = null;

  private TordanorVideo              tvVideo;
  private TVChannelInfo             tvChannelInfo;
  private TVQuickChannelSelection   tvQuickChannelSelection;
  private EpgQuickChannelSelection  epgChannelSelection;
  PinCodeLayout                            pinCodeLayout;

  private TVChannelSwitcherPresenter           tvChannelSwitcherPresenter;
  private TVSwitchChannelKeyAndTouchDetector actionDetector;
  private TVPresenter tvPresenter;
  private EpgPresenter epgPresenter;

  /**
   * Set only inside the UI-thread runnable of mediaObjectsLoaded(List), and read by
   * dispatchKeyEvent to gate input.
   */
  private boolean firstBootFinished;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tv_stb);

    dbHelper = new DBHelper(getApplicationContext());
    displayHeight = UtilsCore.getDisplaySize(this).y;

    tvVideo = findViewById(R.id.tv_video);
    tvVideo.setAnnouncePresenter(announcePresenter);
    tvVideo.setAppTordanor((AppTordanor) getApplication());

    pinCodeLayout = findViewById(R.id.tv_pin_code);
    // The video view is registered as a client of the pin code layout, so that layout can report
    // to the player.
    pinCodeLayout.addPinCodeClient(tvVideo);


    tvChannelInfo = findViewById(R.id.tv_channel_info);
    tvQuickChannelSelection = findViewById(R.id.tv_quick_channel_selection);
    tvQuickChannelSelection.setListeners(channelSwitchListener, hideGridListener, this, onCategoryChosen);
    epgChannelSelection = findViewById(R.id.epg_quick_channel_selection);
    // Launching with the "run_epg" extra opens the EPG grid straight away instead of waiting for
    // Menu.
    String additionalIntent = getIntent().getStringExtra("additional_intent");
    if (additionalIntent != null && additionalIntent.equals("run_epg")) {
      epgChannelSelection.setVisibility(View.VISIBLE);
      epgChannelSelection.requestFocus();
    }

    tvChannelSwitcherPresenter = new TVChannelSwitcherPresenterImpl();
    tvChannelSwitcherPresenter.bindView(this);
    // The same detector instance is bound to the presenter and kept in actionDetector, because
    // onKeyUp forwards keys to it directly.
    actionDetector = createUserActionDetector();
    tvChannelSwitcherPresenter.bindActionDetector(actionDetector);

    // The presenter shares the quick selection's data loader and adapter, and pages with the
    // grid's page size.
    tvPresenter = new TVPresenterImpl((AppTordanor) getApplication(), this,
            tvQuickChannelSelection.getDataLoader(), tvQuickChannelSelection.getChannelsAdapter(), TVChannelAdapter.CHANNEL_ITEMS_ON_PAGE);
    tvPresenter.onBind(this);
    // Starts the load chain; the result comes back through categoriesLoaded.
    tvPresenter.loadCategories();

    epgPresenter = new EpgPresenterImpl((AppTordanor) getApplication(), this, epgChannelSelection.getGrid(),
            epgChannelSelection.getAdapter(), EpgAdapter.ITEMS_ON_PAGE);
    // The EPG asks for id 0, the same id the activity falls back to when no category is chosen.
    epgPresenter.loadMediaItems(0);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Until the first channel list is loaded, every key except Back is swallowed
    return (!firstBootFinished && event.getKeyCode() != KeyEvent.KEYCODE_BACK) || super.dispatchKeyEvent(event);
  }

  @Override
  public boolean onKeyDown(final int keyCode, KeyEvent event) {
    // With a grid open, only the EPG grid gets the key first; the channel grid is left to normal
    // focus handling.
    if (isAnyQuickChannelSelectionActive()) {
      if (epgChannelSelection.getVisibility() == View.VISIBLE) {
        return epgChannelSelection.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // The branches run in order: Back, then the pin code layout, then the rest. onKeyBack still
    // acts when it returns false, because it has called finish(), and that Back key then falls
    // through to the later branches.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onKeyBack()) {
      // handled by back navigation
    } else if (isPinCodLayoutVisible() && pinCodeLayout.onKeyUp(keyCode, event)) {
      // handled by the pin code layout
    } else {
      // Enter or D-pad center opens the channel grid and Menu opens the EPG, but only while
      // neither grid is showing.
      if (event.getAction() == KeyEvent.ACTION_UP && !isAnyQuickChannelSelectionActive()
              && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
        showTVChannelsGreed();
      } else if (event.getAction() == KeyEvent.ACTION_UP && !isAnyQuickChannelSelectionActive()
              && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
        showEpgChannelsGreed();
      } else if (!isAnyQuickChannelSelectionActive()) {
        // With no grid open, any other key goes to the action detector, falling back to default
        // handling if the detector does not take it.
        return actionDetector.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
      } else {
        return super.onKeyUp(keyCode, event);
      }
    }
    return true;
  }

  /**
   * Back first closes the search field, then any open grid, and only then finishes the activity.
   * It returns false in that last case so onKeyUp keeps routing the key.
   */
  public boolean onKeyBack() {
    if (tvQuickChannelSelection.getSearchEdit().getVisibility() == View.VISIBLE) {
      tvQuickChannelSelection.hideSearchEdit();
      return true;
    } else if (isAnyQuickChannelSelectionActive()) {
      hideChannelsGreed();
      return true;
    }
    finish();
    return false;
  }

  private void showEpgChannelsGreed() {
    tvChannelInfo.setVisibility(View.GONE);
    epgChannelSelection.setVisibility(View.VISIBLE);
    // A missing saved channel just leaves the EPG without a preselected row.
    Channel.SimpleChannelModel channelModel = UtilsCore.getCurrentChannelSimpleModel(this);
    if (channelModel != null) {
      epgChannelSelection.selectChannel(channelModel.getId());
    }
    epgChannelSelection.requestFocus();
  }

  private void showTVChannelsGreed() {
    tvChannelInfo.setVisibility(View.GONE);
    tvQuickChannelSelection.setVisibility(View.VISIBLE);

    long lastSavedCategoryId = UtilsCore.getCurrentTVCategoryID(this);
    // If the switcher's category is already the saved one, only focus moves. Otherwise the saved
    // id is looked up among the loaded categories: with saved 5 and current 3, category 5 is set
    // and its channels reloaded. If the lookup returns null, the switcher's category becomes null
    // and categories are fetched again.
    if (tvChannelSwitcherPresenter.getCurrentCategory() != null && tvChannelSwitcherPresenter.getCurrentCategory().getId() == lastSavedCategoryId) {
      tvQuickChannelSelection.setFocusOnCurrentCategory();
    } else {
      Category lastSavedCategory = tvQuickChannelSelection.getCategoryById(lastSavedCategoryId);
      tvChannelSwitcherPresenter.setCurrentCategory(lastSavedCategory);
      if (lastSavedCategory != null) {
        tvPresenter.loadMediaItemsForGird(lastSavedCategoryId);
      } else {
        tvPresenter.loadCategories();
      }
    }
    // Runs after either branch, so paging and scroll follow whatever list the grid holds at that
    // moment.
    tvQuickChannelSelection.refreshPageCount();
    tvQuickChannelSelection.scrollToSelectedChannel();
  }

  public boolean isPinCodLayoutVisible() {
    return pinCodeLayout != null && pinCodeLayout.getVisibility() == View.VISIBLE;
  }

  public void startChannelInfoAnimation(boolean needDelayedStart) {
    // Cancels any pending hide and puts the panel back on screen before scheduling a new hide, so
    // repeated calls restart the timer instead of stacking runnables.
    tvChannelInfo.removeCallbacks(mAnimateYRunnable);
    tvChannelInfo.setTranslationY(0);
    if (needDelayedStart) {
      tvChannelInfo.postDelayed(mAnimateYRunnable, CHANNEL_INFO_ANIMATION_POST_START_DELAY);
    } else {
      tvChannelInfo.post(mAnimateYRunnable);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    long channelId = UtilsCore.getCurrentChannelSimpleModel(this).getId();
    // Tells the switcher which channel to start from, using the id saved in preferences.
    tvChannelSwitcherPresenter.setStartChannelId(channelId);
  }

  @Override
  protected void onStop() {
    super.onStop();
    tvVideo.stopPlayer();
    refreshInDataBaseFromSharedPref();
    // Nothing plays while stopped, so the next span starts at the next switch.
    lastSwitchingTime = null;
  }

  private void refreshInDataBaseFromSharedPref() {
    Channel.SimpleChannelModel channelModel = UtilsCore.getCurrentChannelSimpleModel(this);
    // The saved id is looked up in the switcher's map first; if it is not there, the switcher's
    // current channel is used instead.
    TVChannel channel = tvChannelSwitcherPresenter.getChannelByID(channelModel.getId());
    if (channel == null) {
      channel = tvChannelSwitcherPresenter.getCurrentChannel();
    }
    refreshInDataBase(channel);
  }

  private void refreshInDataBase(TVChannel channel) {
    Date currentTime = DateFormatUtils.getCurrentTime();
    // Stores the span from the previous stamp to now under the given channel, then restamps. The
    // first call after launch or a stop has no earlier stamp, so it only records the time.
    if (lastSwitchingTime != null && channel != null) {
      // Example: stamped at 10:00 and called at 10:30, this stores a 10:00–10:30 entry for the
      // channel and restamps at 10:30.
      DBChannelUtils.addInWatchedList(dbHelper, new DBChannelModel(channel, lastSwitchingTime, currentTime));
    }
    lastSwitchingTime = currentTime;
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    tvPresenter.onDestroy();
    tvChannelSwitcherPresenter.unbindView();
  }

  /**
   * Shared by the quick grid and, through prepareGuide, the EPG guide, so both route their picks
   * through the switcher presenter.
   */
  private final ChannelSwitchListener channelSwitchListener = new ChannelSwitchListener() {
    @Override
    public void switchOnChannel(TVChannel channel, boolean showChannelInfo) {
      tvChannelSwitcherPresenter.switchOnChannel(channel, showChannelInfo);
    }
  };

  private final TVChannelAdapter.HideGridListener hideGridListener = new TVChannelAdapter.HideGridListener() {
    @Override
    public void hideGrid() {
      hideChannelsGreed();
    }
  };

  OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
    @Override
    public void onCategoryChosen(Category category) {
      // The category is set on the switcher before its channels load, so onChannelSwitch saves
      // this category afterwards.
      tvChannelSwitcherPresenter.setCurrentCategory(category);
      tvPresenter.loadMediaItemsForGird(category.getId());
    }
  };

  @Override
  public TVSwitchChannelKeyAndTouchDetector createUserActionDetector() {
    return new TVSwitchChannelKeyAndTouchDetectorImpl(getApplicationContext());
  }

  @Override
  public void onTypeChannelNumber(String typeChannelNumber) {
    // Each typed digit restarts the hide timer, so the panel stays up while the user keeps typing.
    startChannelInfoAnimation(true);
    if (tvChannelInfo != null) {
      tvChannelInfo.setNumber(typeChannelNumber);
    }
  }

  @Override
  public void onShowChannelInfo(TVChannel currentChannel, boolean showChannelInfo) {
    onRefreshChannelInfo(currentChannel, showChannelInfo);
    // The panel is only made visible when no grid covers the screen; its content is refreshed
    // either way.
    if (tvChannelInfo != null && !isAnyQuickChannelSelectionActive()) {
      tvChannelInfo.setVisibility(View.VISIBLE);
    }
    // The result comes back through epgForChannelLoaded, which passes it to the switcher
    // presenter.
    tvPresenter.loadEpgForChannel(currentChannel);
  }

  @Override
  public void onRefreshChannelInfo(TVChannel currentChannel, boolean withDescription) {
    startChannelInfoAnimation(true);
    Log.d("EPG", " EPG had come " + currentChannel.getChildItemsCount());
    if (tvChannelInfo != null) {
      tvChannelInfo.setChannel(currentChannel);
      // The channel holds the programmes of the whole loaded period; the panel starts at the one
      // on now.
      List<Programme> programmes = currentChannel.getAllChildrenList();
      Programme now = UtilsCore.getCurrentProgramme(programmes);
      // Example: programmes [A, B, C] with B on now gives [B, C]; with no current programme the
      // panel gets null.
      tvChannelInfo.setProgrammes(now != null ? programmes.subList(programmes.indexOf(now), programmes.size()) : null, withDescription);
    }
  }

  private final Runnable mAnimateYRunnable = new Runnable() {
    @Override
    public void run() {
      // Waits 4000 ms more, then slides the panel down by displayHeight over 400 ms.
      tvChannelInfo.animate().setDuration(CHANNEL_INFO_ANIMATION_DURATION)
              .setStartDelay(CHANNEL_INFO_ANIMATION_START_DELAY)
              .translationY(displayHeight)
              .setListener(onAnimationTVChannelInfoHideListener);
    }
  };

  private final Animator.AnimatorListener onAnimationTVChannelInfoHideListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animator) {
      Log.d("anim", "On start");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
      // The switcher presenter learns when the panel has finished sliding away.
      tvChannelSwitcherPresenter.onAnimationFinished();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
      Log.d("anim", "On cancel");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
      Log.d("anim", "On repeat");
    }
  };

  @Override
  public void onChannelSwitch(TVChannel currentChannel) {
    // The history entry is written before playback and the saved channel change, so it closes the
    // span that began at the previous switch under the channel saved then, the one that played.
    refreshInDataBaseFromSharedPref();
    // Only after the span is logged is the new channel played and saved, so the next history entry
    // and the next launch refer to it.
    tvVideo.switchOnMediaObject(currentChannel);
    UtilsCore.saveCurrentChannelSimpleModel(this, currentChannel);
    UtilsCore.saveCurrentTVCategoryID(this, tvChannelSwitcherPresenter.getCurrentCategory());
    // Keeps the grid's highlighted row in step with the switch, whichever path triggered it.
    tvQuickChannelSelection.changeChannelSelection(currentChannel);
  }

  @Override
  public void onClearTyping() {
    if (tvChannelInfo != null) {
      // Drops the pending hide as well as hiding the panel, so a stale runnable cannot slide it
      // later.
      tvChannelInfo.removeCallbacks(mAnimateYRunnable);
      tvChannelInfo.setVisibility(View.GONE);
    }
  }

  @Override
  public void showChannelTouchControl(TVChannel currentChannel) {

  }

  @Override
  public void categoriesLoaded(List<Category> categories) {
    // The quick selection decides which category to restore from the loaded list.
    Category lastCategory = tvQuickChannelSelection.categoriesLoaded(categories);
    if (lastCategory != null) {
      tvChannelSwitcherPresenter.setCurrentCategory(lastCategory);
      tvPresenter.loadMediaItems(lastCategory.getId());
    } else {
      // With no category to restore, both the switcher and the saved preference are cleared, and
      // all channels load under id 0.
      tvChannelSwitcherPresenter.setCurrentCategory(null);
      UtilsCore.saveCurrentTVCategoryID(this, null);
      tvPresenter.loadMediaItems(0);
    }
  }

  @Override
  public void onEmptyResponse() {
    // An empty response shows the shutter over the video and stops the progress indicator.
    tvVideo.onShowShutter(true);
    tvVideo.onShowProgress(false);
  }

  @Override
  public void mediaObjectsLoaded(List<TVChannel> dayPeriodsList, long startDate, long endDate) {
    // The guide is centred on the switcher's current channel, or on the first channel of the list
    // when there is none yet.
    TVChannel currentChannel = tvChannelSwitcherPresenter.getCurrentChannel();
    long currentChannelId;
    if (currentChannel != null) {
      currentChannelId = currentChannel.getId();
    } else {
      currentChannelId = dayPeriodsList.get(0).getId();
    }
    epgChannelSelection.prepareGuide(channelSwitchListener, dayPeriodsList, startDate, endDate, currentChannelId);
    epgPresenter.startPagination(0);
  }

  @Override
  public void epgForChannelLoaded(Map<String, List<Programme>> currentEpg) {
    tvChannelSwitcherPresenter.addEpgForChannelAndRefresh(currentEpg);
  }

  /**
   * Called on the UI thread by both list callbacks, after the grid and switcher hold the new list.
   */
  public void mediaObjectsLoaded() {
    tvQuickChannelSelection.mediaObjectsLoaded();
  }

  @Override
  public void mediaObjectsForGridLoaded(List<TVChannel> dayPeriodsList) {
    // Grid-only reload after a category change: unlike the other list callback, it never falls
    // back to category 0, unblocks keys or switches channel.
    tvQuickChannelSelection.setChannelList(dayPeriodsList);
    tvPresenter.startPagination((AppTordanor) getApplication(), 0);
    tvChannelSwitcherPresenter.setChannelsMap(dayPeriodsList);
    // Posted with runOnUiThread so the grid update runs on the UI thread, whatever thread delivers
    // the list.
    runOnUiThread(new Runnable() {
      public void run() {
        mediaObjectsLoaded();
      }
    });
  }

  @Override
  public void mediaObjectsLoaded(List<TVChannel> dayPeriodsList) {
    // A saved channel missing from a non-zero category sends the activity back to category 0 and
    // reloads. Keys stay blocked until a list arrives that either contains the saved channel or
    // belongs to category 0, which is also what a missing current category loads.
    if (tvChannelSwitcherPresenter.getCurrentCategory() != null && tvChannelSwitcherPresenter.getCurrentCategory().getId() != 0 && UtilsCore.findElementById(dayPeriodsList, UtilsCore.getCurrentChannelSimpleModel(this).getId()) == null) {
      // Example: saved channel 42 is absent from category 7, so category 0 is saved and set and
      // reloaded. The next call, with id 0, takes the other branch, and so does a null lookup
      // result.
      Category newCurrentCategory = tvQuickChannelSelection.getCategoryById(0);
      UtilsCore.saveCurrentTVCategoryID(this, newCurrentCategory);
      tvChannelSwitcherPresenter.setCurrentCategory(newCurrentCategory);
      tvPresenter.loadMediaItems(0);
    } else {
      tvQuickChannelSelection.setChannelList(dayPeriodsList);
      // The switcher gets the channel map before the runnable asks it to switch to the current
      // channel.
      tvChannelSwitcherPresenter.setChannelsMap(dayPeriodsList);
      tvPresenter.startPagination((AppTordanor) getApplication(), 0);
      runOnUiThread(new Runnable() {
        public void run() {
          mediaObjectsLoaded();
          // Keys are unblocked in the same UI-thread step that starts playback, so no key reaches
          // the switcher before it has channels.
          firstBootFinished = true;
          tvChannelSwitcherPresenter.switchOnCurrentChanel();
        }
      });
    }
  }

  @Override
  public void onKeyboardHide() {
    if (tvQuickChannelSelection != null) {
      // Hides the soft keyboard using the search field's window token.
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(tvQuickChannelSelection.getSearchEdit().getWindowToken(), 0);
    }
  }

  public boolean isAnyQuickChannelSelectionActive() {
    // True when either grid is visible. Key routing, the panel visibility and Back handling all
    // treat both grids as one open state.
    return tvQuickChannelSelection.getVisibility() == View.VISIBLE || epgChannelSelection.getVisibility() == View.VISIBLE;
  }

  private void hideChannelsGreed() {
    // Both grids are hidden and unfocused together, whichever one was open.
    tvQuickChannelSelection.setVisibility(View.GONE);
    tvQuickChannelSelection.clearFocus();
    epgChannelSelection.setVisibility(View.GONE);
    epgChannelSelection.clearFocus();
  }

  /**
   * Callback the grids use to ask for a switch; the boolean is passed on to the switcher
   * presenter.
   */
  public interface ChannelSwitchListener {
    void switchOnChannel(TVChannel channel, boolean withDescription);
  }

  public interface OnCategoryChosen {
    void onCategoryChosen(Category category);
  }
}
