/*
 * Runs the set-top box home screen. onCreate builds one menu button per MainMenuItem and tags each
 * button with its item, so the focus and click listeners and findViewWithTag can map views back to
 * entries. Focusing an entry that has a page swaps the page through MainPagesLayout and records
 * the entry in shownPageItem, which back handling and onRestart read later. Choosing an entry
 * either moves focus into its page or starts another activity. A MainPresenterImpl is created
 * after the views exist, asked for the account, and released in onDestroy; most other MainView
 * callbacks are empty or return false here.
 */
package com.tordanor.android.stb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.main.MainPresenter;
import com.tordanor.android.core.mvp.main.MainPresenterImpl;
import com.tordanor.android.core.mvp.main.MainView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.main.menu.pages.MainBaseVerticalPage;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.pages.epg.MainPageEpg;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;

/**
 * The stb home screen: a menu on the left and the page of the focused menu entry (what is on
 * now on the recently watched channels, or the account and device info). The TV, TV guide, VOD
 * and catch-up entries open their screens.
 */
public class MainStbActivity extends BaseStbActivity implements MainView {
    private ViewGroup menuLayout;
    private MainPagesLayout pagesLayout;
    /**
     * Menu entry whose page is shown. It is set to EPG in onCreate, so it is not null afterwards,
     * and it changes only through showPage.
     */
    private MainMenuItem shownPageItem;
    private MainPresenter mainPresenter;
    /**
     * Starts true and is read or changed only through the MainView getter and setter below.
     */
    private boolean firstActivityCreated = true;

    private final View.OnFocusChangeListener menuFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            MainMenuItem menuItem = (MainMenuItem) v.getTag();
            // Only the entries with a page change the page; the shown page stays while the focus
            // passes the others.
            if (hasFocus && menuItem != shownPageItem && pagesLayout.getPage(menuItem) != null) {
                showPage(menuItem);
            }
        }
    };

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuItemChosen((MainMenuItem) v.getTag());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stb);
        menuLayout = (ViewGroup) findViewById(R.id.stb_main_menu);
        pagesLayout = (MainPagesLayout) findViewById(R.id.stb_main_pages);
        // The EPG page sends its announcements and errors here; it must know this before any
        // refresh.
        ((MainPageEpg) pagesLayout.getPage(MainMenuItem.EPG)).setGlobView((AppTordanor) getApplication(), this);

        LayoutInflater inflater = LayoutInflater.from(this);
        // One button per enum value in declaration order, so the menu runs EPG, TV, GUIDE, VOD,
        // CATCH_UP, INFO. Inflating against menuLayout without attaching gives each button that
        // parent's layout params before addView attaches it.
        for (MainMenuItem menuItem : MainMenuItem.values()) {
            Button button = (Button) inflater.inflate(R.layout.stb_main_menu_item, menuLayout, false);
            button.setText(menuItem.getTitleResId());
            button.setTag(menuItem);
            button.setOnClickListener(menuClickListener);
            button.setOnFocusChangeListener(menuFocusListener);
            menuLayout.addView(button);
        }
        // The page is shown before the EPG button takes focus. The focus listener then finds EPG
        // already equal to shownPageItem and does not refresh the page a second time.
        showPage(MainMenuItem.EPG);
        menuLayout.findViewWithTag(MainMenuItem.EPG).requestFocus();

        // Created only after the pages exist, since setUserAccount refreshes the INFO page through
        // pagesLayout.
        mainPresenter = new MainPresenterImpl((AppTordanor) getApplication(), this);
        mainPresenter.getAccount();
    }

    private void showPage(MainMenuItem menuItem) {
        shownPageItem = menuItem;
        pagesLayout.showPage(menuItem);
    }

    private void onMenuItemChosen(MainMenuItem menuItem) {
        switch (menuItem) {
            case EPG:
            case INFO:
                showPage(menuItem);
                // Only EPG and INFO reach this point, and both have pages. A page built on
                // MainBaseVerticalPage gets focus on its grid; any other page takes focus itself.
                View page = (View) pagesLayout.getPage(menuItem);
                if (page instanceof MainBaseVerticalPage) {
                    ((MainBaseVerticalPage) page).getVerticalGrid().requestFocus();
                } else {
                    page.requestFocus();
                }
                break;
            case TV:
                startActivity(new Intent(this, TVActivity.class));
                break;
            case GUIDE:
                // Opens the same TV screen as the TV entry, with the extra additional_intent set
                // to run_epg.
                startActivity(new Intent(this, TVActivity.class).putExtra("additional_intent", "run_epg"));
                break;
            case VOD:
                startActivity(new Intent(this, VodActivity.class));
                break;
            case CATCH_UP:
                // Opens on the channel, date and programme played last.
                CatchUpActivity.moveToCatchUpsScreen(this, UtilsCore.getPlayedCatchUpChannel(this),
                        UtilsCore.getPlayedCatchUpDate(this), UtilsCore.getPlayedCatchUpVideo(this));
                break;
        }
    }

    /**
     * Back from a page returns to its menu entry; from the menu it leaves the app.
     */
    @Override
    public void onBackPressed() {
        // getFocusedChild is null when focus is not on a menu button, for example inside the EPG
        // grid. Back then returns focus to the shown page's button instead of closing.
        View menuButton = menuLayout.findViewWithTag(shownPageItem);
        if (menuLayout.getFocusedChild() == null && menuButton != null) {
            menuButton.requestFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getStartedContextName read the RUNNING_CONTEXT extra of the
        // latest launch, not the first one.
        setIntent(intent);
    }

    /**
     * Coming back (from TV, say) refreshes the shown page, as the recently watched channels may
     * have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Calls the layout directly rather than showPage because shownPageItem does not change;
        // MainPagesLayout.showPage also calls refreshData on the page.
        pagesLayout.showPage(shownPageItem);
    }

    @Override
    protected void onDestroy() {
        mainPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setUserAccount(UserAccount userAccount) {
        // The account is saved first, and the INFO page is then refreshed whether or not it is the
        // page being shown.
        UtilsCore.saveAccount(this, userAccount);
        MainPagesLayout.MainPageInterface infoPage = pagesLayout.getPage(MainMenuItem.INFO);
        if (infoPage != null) {
            infoPage.refreshData();
        }
    }

    @Override
    public void playChannel(String urlChannel, Channel.SimpleChannelModel simpleChannelModel) {
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        // The stb home screen has no video box.
        return false;
    }

    @Override
    public void startVideo(UserAccount userAccount) {
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        return false;
    }

    @Override
    public boolean redirectToPage() {
        return false;
    }

    @Override
    public boolean isFirstActivityCreated() {
        return firstActivityCreated;
    }

    @Override
    public void setFirstActivityCreated(boolean firstActivityCreated) {
        this.firstActivityCreated = firstActivityCreated;
    }

    @Override
    public String getStartedContextName() {
        // Null when the current intent carries no RUNNING_CONTEXT extra.
        return getIntent().getStringExtra(UtilsCore.RUNNING_CONTEXT);
    }

    @Override
    public void maPresenterCreate() {
    }
}
