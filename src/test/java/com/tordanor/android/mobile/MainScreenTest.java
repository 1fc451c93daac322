/*
 * Checks the main screen of SERIAL_CARLOS's device: the drawer's account fields, which ViewPager
 * page each tab selects, the player and theme toggles, and moveToMainScreen opening on a given
 * page. It also checks that the toolbar's search item shows on the start tab but not on the TV
 * tab.
 */
package com.tordanor.android.mobile;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.mobile.utils.UtilsMobile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends MobileScreenTest {

    @Test
    public void drawerThemePlayerAndTabs() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        assertEquals("100002", text(main, R.id.main_nd_info_account_id));
        assertEquals("Carlos Mendes", text(main, R.id.main_nd_info_user_id));
        assertEquals("Basic", text(main, R.id.main_nd_info_package));

        ViewPager pages = (ViewPager) main.findViewById(R.id.frag_content_container);
        // The pager opens on page 1, which the account's data selects.
        assertEquals("the account's start page", 1, pages.getCurrentItem());
        selectTab(main, R.string.epg_item_id);
        // Pages follow the tabs: the Guide tab is page 3 and the movies tab page 1.
        assertEquals(3, pages.getCurrentItem());
        selectTab(main, R.string.vod_item_id);
        assertEquals(1, pages.getCurrentItem());

        // Comparing with the negated value works whichever setting the stored option starts with.
        boolean player = UtilsCore.getPlayerOpt(app());
        main.findViewById(R.id.main_nd_info_use_def_player).performClick();
        assertEquals(!player, UtilsCore.getPlayerOpt(app()));

        main.findViewById(R.id.main_nd_info_use_black_theme).performClick();
        assertEquals(AppTheme.BLACK, UtilsMobile.getAppTheme(app()));

        // moveToMainScreen with CATCHUP starts a new main screen, which must open on page 2.
        MainActivityMobile.moveToMainScreen(main, BottomNavigationItem.CATCHUP);
        main = mainScreen(nextStarted());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.frag_content_container)).getCurrentItem());
    }

    @Test
    public void searchOnlyOnTheMoviesTab() throws Exception {
        MainActivityMobile main = mainScreen(login(SERIAL_CARLOS, MAC_CARLOS));
        // Waits for the movie list before reading the menu, so that the start tab has loaded when
        // visibility is first checked.
        list(main.getWindow().getDecorView(), R.id.mob_vod_list, 1);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        selectTab(main, R.string.tv_item_id);
        assertFalse(search.isVisible());
    }
}
