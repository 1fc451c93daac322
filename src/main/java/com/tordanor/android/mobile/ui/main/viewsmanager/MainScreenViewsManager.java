/*
 * Builds and drives the main screen's chrome: a toolbar with filter drop-downs, a go-to text field
 * and a search menu item, a navigation drawer with account details and a theme switch, and a
 * bottom navigation bar paired with a ViewPager of fragment pages. onCreate must run first,
 * because it inflates the layout and looks up every view the other methods use. Whenever a page
 * becomes current, the filter area is reset and the page's fragment receives filterContainer,
 * listScrollListener and bottomNavigationDriver. Through these it fills the drop-down lists,
 * reports list scrolling and marks its bottom item checked. The shared currentFilter value records
 * which list the drop-down card is showing, so that a picked item reaches the matching callback.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.AppTheme;
import com.tordanor.android.mobile.utils.UtilsMobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainScreenViewsManager implements ScreenViewsManager {

    public final static float THUMB_MARGIN = 48;

    /**
     * Set in onCreate before the pager is built; both BottomBarPagerAdapter and its fragment
     * lookup in getItem depend on it.
     */
    private FragmentManager fragmentManager;
    /**
     * Page that last received onShow; it is told to clear its interfaces before another page is
     * shown and in onDestroy, and it is replaced by whatever onShow returns.
     */
    private BottomNavigationFragmentItem lastBottomNavigationFragmentItem;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private DrawerLayout drawer;
    private BottomNavigationView bottomNavigationView;
    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Registered by the shown page through filterContainer; it receives drop-down picks and go-to
     * entries. It is null until a page registers, so each caller checks it before use.
     */
    private FilterItemClickListener filterItemClickListener;
    private View mainDropDownControl;
    private View additionalDropDownControl;
    /**
     * Container toggled by switchAdditionalFilter, separately from the visibility of the
     * additional control that it holds.
     */
    private View additionalDropDownControlFilter;
    private View sortDropDownControl;
    private TextView mainFilterName;
    private TextView mainFilterValue;
    private TextView additionalFilterName;
    private TextView additionalFilterValue;
    private View goToControl;
    private EditText goToEditTextView;
    private View goToBottomBorder;
    private View goToIcon;
    /**
     * One adapter serves all three drop-downs; each control's click swaps in that control's list
     * before the card is shown.
     */
    private MainDropDownListAdapter dropDownListAdapter;
    private View dropDownListCard;
    /**
     * Which list the card currently shows. It is reset to NONE as soon as a hide starts, so a pick
     * that arrives afterwards is treated as unknown and only closes the card.
     */
    private FilterType currentFilter = FilterType.NONE;
    /**
     * Display height in pixels, used as the distance the drop-down card slides upward to leave the
     * screen.
     */
    private int windowHeight;

    /**
     * Lists owned by this manager; a page's lists are copied in with addAll, and they are emptied
     * on every page change.
     */
    private List<FilterItem> mainDropDownList = new ArrayList<>();
    private List<FilterItem> additionalDropDownList = new ArrayList<>();
    private List<FilterItem> sortDropDownList = new ArrayList<>();

    /**
     * Latch the last scroll direction so that repeated callbacks in one direction do not restart
     * the show or hide animation; stopScrolling clears both.
     */
    private boolean scrollUp;
    private boolean scrollDown;

    /**
     * Whole filter row; it is GONE when a page supplies neither a main list nor a sort list, and
     * on every page change.
     */
    private View filterBlock;
    /**
     * Null until onCreateOptionsMenu runs, so prepareSearchControl, page changes and drop-down
     * picks all check it first.
     */
    @Nullable
    private MenuItem searchMenuItem;
    @Nullable
    private SearchView searchItemView;
    /**
     * Search visibility and query are stored as well as applied, because the options menu may be
     * created after a page has called prepareSearchControl; onCreateOptionsMenu reapplies them.
     */
    private boolean isSearchMenuItemMustBeVisible;
    private SearchActionListener searchActionListener;
    private String searchesText;

    /**
     * Handed to each page in onShow so the page can mark its own bottom item checked without
     * access to the view.
     */
    private BottomNavigationDriver bottomNavigationDriver = new BottomNavigationDriver() {
        @Override
        public void setItemSelection(BottomNavigationItem bottomNavigationItem) {
            setBottomNavigationItemSelection(bottomNavigationItem);
        }
    };

    /**
     * Interface a page uses to fill the toolbar controls; its calls are meaningful only after
     * onCreate has looked the views up.
     */
    private FilterContainer filterContainer = new FilterContainer() {
        @Override
        public void setFilterItemClickListener(FilterItemClickListener listener) {
            filterItemClickListener = listener;
        }

        @Override
        public void setFiltersLists(@Nullable List<? extends FilterItem> mainList, @Nullable List<? extends FilterItem> sortList) {
            mainDropDownList.clear();
            sortDropDownList.clear();
            if ((mainList == null || mainList.isEmpty()) && (sortList == null || sortList.isEmpty())) {
                filterBlock.setVisibility(View.GONE);
            } else {
                filterBlock.setVisibility(View.VISIBLE);
                if (mainList != null && !mainList.isEmpty()) {
                    mainDropDownList.addAll(mainList);
                    mainFilterShow(true);
                } else {
                    mainFilterShow(false);
                }

                if (sortList != null && !sortList.isEmpty()) {
                    sortDropDownList.addAll(sortList);
                    sortFilterShow(true);
                } else {
                    sortFilterShow(false);
                }
            }
        }

        @Override
        public void setAdditionalFilterList(@Nullable List<? extends FilterItem> additionalList) {
            additionalDropDownList.clear();
            if (additionalList != null && !additionalList.isEmpty()) {
                additionalDropDownList.addAll(additionalList);
                additionalFilterShow(true);
            } else {
                additionalFilterShow(false);
            }
        }

        @Override
        public void setFiltersNames(@Nullable String mainName, @Nullable String sortName) {
            mainFilterName.setText(mainName);
        }

        @Override
        public void setMainFilterValue(CharSequence value) {
            mainFilterValue.setText(value);
        }

        @Override
        public void setAdditionalFilterName(@Nullable String name) {
            additionalFilterName.setText(name);
        }

        @Override
        public void setAdditionalFilterValue(CharSequence value) {
            additionalFilterValue.setText(value);
        }

        @Override
        public void setSortFilterValue(CharSequence value) {
            //stub
        }

        @Override
        public void switchAdditionalFilter(boolean show) {
            additionalDropDownControlFilter.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void prepareGotoControl(@Nullable String hintText, boolean show) {
            gotoControlShow(show);
            if (hintText != null) {
                goToEditTextView.setHint(hintText);
            }
        }

        @Override
        public void prepareSearchControl(@Nullable SearchActionListener searchListener, boolean show, String searchQuery) {
            isSearchMenuItemMustBeVisible = show;
            if (searchMenuItem != null && searchItemView != null) {
                searchMenuItem.setVisible(isSearchMenuItemMustBeVisible);

                if (searchQuery != null && !searchQuery.isEmpty()) {
                    searchMenuItem.expandActionView();
                    searchItemView.setQuery(searchQuery, false);
                    searchItemView.clearFocus();
                }

            }
            searchActionListener = searchListener;
            searchesText = searchQuery;
        }
    };

    private VerticalListScrollListener listScrollListener = new VerticalListScrollListener() {
        @Override
        public void scrollUP() {
            Log.d("MainActivity", "VerticalListScrollListener scrollUP");
            if (!scrollUp) {
                scrollDown = false;
                scrollUp = true;
                showBottomNavigationView();
                showToolBar();
            }

        }

        @Override
        public void scrollDown() {
            Log.d("MainActivity", "VerticalListScrollListener scrollDown scrollDown" + scrollDown);
            if (!scrollDown) {
                scrollDown = true;
                scrollUp = false;
                hideBottomNavigationView();
                hideToolBar();
            }
        }

        @Override
        public void stopScrolling() {
            scrollDown = false;
            scrollUp = false;
        }
    };

    @Override
    public VerticalListScrollListener getVerticalListScrollListener() {
        return listScrollListener;
    }

    @Override
    public FilterContainer getFilterContainer() {
        return filterContainer;
    }

    @Override
    public BottomNavigationDriver getBottomNavigationDriver() {
        return bottomNavigationDriver;
    }

    @Override
    public void onCreate(AppCompatActivity appCompatActivity, Bundle savedInstanceState) {
        appCompatActivity.setContentView(R.layout.activity_main);
        fragmentManager = appCompatActivity.getSupportFragmentManager();

        prepareActionBar(appCompatActivity);
        prepareDrawer(appCompatActivity);
        prepareBottomNavigation(appCompatActivity);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isActed = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            drawer.openDrawer(Gravity.START);
            isActed = true;
        }
        return isActed;
    }

    @Override
    public boolean onCreateOptionsMenu(AppCompatActivity appCompatActivity, Menu menu) {
        appCompatActivity.getMenuInflater().inflate(R.menu.main_menu, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchItemView = (SearchView) searchMenuItem.getActionView();
        if (searchItemView != null) {
            searchMenuItem.setVisible(isSearchMenuItemMustBeVisible);

            if (searchesText != null && !searchesText.isEmpty()) {
                searchMenuItem.expandActionView();
                searchItemView.setQuery(searchesText, false);
                searchItemView.clearFocus();
            }


            searchItemView.setOnQueryTextListener(onQueryTextListener);
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, onActionExpandListener);

        return true;
    }

    /**
     * Compares the event's raw coordinates with a rectangle built by adding getX/getY of the view
     * and of each View ancestor. Because getX includes translation, a card slid away by
     * showDropDown is measured where it is drawn. Edges count as inside: a view at x 10 with width
     * 100, inside a parent at x 20, spans 30..130, so a touch at raw x 130 is inside.
     */
    private boolean isMotionEvInViewBounds(MotionEvent ev, View checkedView) {
        float x = ev.getRawX();
        float y = ev.getRawY();

        ViewParent parent = checkedView.getParent();
        ViewParent grandParent;

        float viewLeftX = checkedView.getX();
        float viewRightX = viewLeftX + checkedView.getWidth();
        float viewTopY = checkedView.getY();
        float viewBottomY = viewTopY + checkedView.getHeight();

        // accumulate the offsets of all ancestors to get screen coordinates
        while (parent != null) {
            viewLeftX += ((View) parent).getX();
            viewRightX += ((View) parent).getX();
            viewTopY += ((View) parent).getY();
            viewBottomY += ((View) parent).getY();
            grandParent = parent.getParent();
            if (grandParent instanceof View) {
                parent = grandParent;
            } else {
                parent = null;
            }
        }
        return !((viewBottomY < y) || (viewTopY > y) || (viewLeftX > x) || (viewRightX < x));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if ((dropDownListCard.getVisibility() == View.VISIBLE) && (!isMotionEvInViewBounds(ev, dropDownListCard))) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                showDropDown(false);
            }
            result = true;
        } else if (goToEditTextView.isFocused() && (!isMotionEvInViewBounds(ev, goToControl))) {
            Log.d("MainScreenViewsManager", "goToEditTextView.isFocused() && !isMotionEvInViewBounds(ev, goToControl) ");
            goToEditTextView.clearFocus();
        }
        return result;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        Log.d("MainScreenViewsManager", "onDestroy()");
        if (lastBottomNavigationFragmentItem != null) {
            lastBottomNavigationFragmentItem.clearScreenViewManagerInterfaces();
        }
    }

    private void prepareActionBar(final AppCompatActivity activity) {
        // Installs the toolbar as the action bar with the home button enabled;
        // onOptionsItemSelected opens the drawer from it. It then reads the display height and
        // wires each toolbar control to its listener. windowHeight must be read before the final
        // showDropDown(false), which slides the card up by that amount and also sets currentFilter
        // to NONE.
        toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        windowHeight = size.y;

        mainDropDownControl = activity.findViewById(R.id.main_drop_down_control);
        mainDropDownControl.setOnClickListener(mainDropDownListener);
        mainFilterName = activity.findViewById(R.id.main_filter_header);
        mainFilterValue = activity.findViewById(R.id.main_filter_value);
        additionalDropDownControl = activity.findViewById(R.id.additional_drop_down_control);
        additionalDropDownControlFilter = activity.findViewById(R.id.additional_drop_down_control_container);
        additionalDropDownControl.setOnClickListener(additionalDropDownListener);
        additionalFilterName = activity.findViewById(R.id.additional_filter_header);
        additionalFilterValue = activity.findViewById(R.id.additional_filter_value);
        sortDropDownControl = activity.findViewById(R.id.sort_drop_down_control);
        sortDropDownControl.setOnClickListener(sortDropDownListener);
        goToControl = activity.findViewById(R.id.goto_control);
        goToEditTextView = activity.findViewById(R.id.goto_filter_edit);
        goToEditTextView.setOnEditorActionListener(onEditorActionListener);
        goToEditTextView.setOnFocusChangeListener(gotoEditFocusChangeListener);
        goToBottomBorder = activity.findViewById(R.id.goto_control_bottom_border);
        goToIcon = activity.findViewById(R.id.goto_filter_icon);
        goToIcon.setOnClickListener(gotoIconOnClickListener);

        filterBlock = activity.findViewById(R.id.action_bar_drop_down_content_layout);

        dropDownListAdapter = new MainDropDownListAdapter();
        dropDownListAdapter.setOnItemClickListener(dropDownListItemClickListener);
        RecyclerView dropDownRecyclerView = activity.findViewById(R.id.drop_down_list);
        dropDownListCard = activity.findViewById(R.id.drop_down_list_card);
        dropDownRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        dropDownRecyclerView.setAdapter(dropDownListAdapter);
        showDropDown(false);
    }

    private void prepareDrawer(final Activity activity) {
        // syncState makes the toggle's icon match the drawer's current open or closed state. The
        // theme checkbox gets its checked state before the listener is attached, so that initial
        // setChecked does not call applyTheme.
        drawer = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        CheckBox change = activity.findViewById(R.id.main_nd_info_use_black_theme);
        Context applicationContext = activity.getApplicationContext();
        AppTheme appTheme = UtilsMobile.getAppTheme(applicationContext);
        change.setChecked(appTheme == AppTheme.BLACK);
        change.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UtilsMobile.applyTheme(isChecked ? AppTheme.BLACK : AppTheme.WHITE, activity);
            }
        });
    }

    @Override
    public void fillInfoBlock(final Activity activity) {
        UserAccount userAccount = UtilsCore.getUserAccout(activity.getApplicationContext());
        if (userAccount != null) {
            TextView accountId = activity.findViewById(R.id.main_nd_info_account_id);
            accountId.setText(userAccount.getAccountNumber());

            TextView userId = activity.findViewById(R.id.main_nd_info_user_id);
            userId.setText(userAccount.getSubscriberName());

            TextView packageName = activity.findViewById(R.id.main_nd_info_package);
            packageName.setText(userAccount.getPackageName());

            TextView devices = activity.findViewById(R.id.main_nd_info_devices);
            devices.setText(userAccount.getDevices());

            TextView deviceId = activity.findViewById(R.id.main_nd_info_device_id);
            deviceId.setText(userAccount.getDeviceIdentifier());

            TextView deviceModel = activity.findViewById(R.id.main_nd_info_device_model);
            deviceModel.setText(android.os.Build.MODEL);

            TextView softVersion = activity.findViewById(R.id.main_nd_info_soft_version);
            softVersion.setText(String.valueOf(Build.VERSION.SDK_INT));

            TextView noraVersion = activity.findViewById(R.id.main_nd_info_nora_version);
            noraVersion.setText(userAccount.getVersion());

            TextView externalIp = activity.findViewById(R.id.main_nd_info_external_ip);
            externalIp.setText(userAccount.getDeviceExternalIP());

            TextView isp = activity.findViewById(R.id.main_nd_info_isp);
            isp.setText(userAccount.getDeviceISP());

            TextView network = activity.findViewById(R.id.main_nd_info_network);
            network.setText(userAccount.getPackageName());

            TextView timeZone = activity.findViewById(R.id.main_nd_info_time_zone);
            timeZone.setText(userAccount.getTimezone());

            TextView localIp = activity.findViewById(R.id.main_nd_info_local_ip);
            // getIPAddress(true) is tried first and getIPAddress(false) second; if both return
            // empty text, the literal "localhost" is shown.
            String localIpStr = UtilsCore.getIPAddress(true);
            if (localIpStr.isEmpty()) {
                localIpStr = UtilsCore.getIPAddress(false);
            }
            if (localIpStr.isEmpty()) {
                localIpStr = "localhost";
            }
            localIp.setText(localIpStr);

            TextView expirationDate = activity.findViewById(R.id.main_nd_header_expiration_date);
            // The formatter receives the numeric getTime() value of the account's expiration.
            long expirationTime = userAccount.getExpirationTime().getTime();
            expirationDate.setText(DateFormatUtils.getExpirationDateFormat(expirationTime));

            TextView headerPackageName = activity.findViewById(R.id.main_nd_header_package_name);
            // This header view is null-checked because the layout may not contain it; the label
            // comes from the package manager.
            if (headerPackageName != null) {
                PackageManager packageManager = activity.getPackageManager();
                ApplicationInfo applicationInfo = activity.getApplicationInfo();
                CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
                headerPackageName.setText(applicationLabel);
            }
            // The saved option is applied before the listener is attached, so the initial
            // setChecked does not write it back; afterwards each toggle saves the box's current
            // state.
            final CheckBox checkBox = activity.findViewById(R.id.main_nd_info_use_def_player);
            boolean playerOpt = UtilsCore.getPlayerOpt(activity.getBaseContext());
            checkBox.setChecked(playerOpt);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    UtilsCore.savePlayerOpt(activity.getBaseContext(), checkBox.isChecked());
                }
            });
        }
    }

    @Override
    public void playChannel(String urlChannel, Channel.SimpleChannelModel simpleChannelModel) {
        //not implemented for mobile
    }

    @Override
    public boolean switchOnVideoBox(UserAccount userAccount) {
        return false;
    }

    @Override
    public void startVideo(UserAccount userAccount) {
        //not implemented for mobile
    }

    @Override
    public boolean redirectToStartPage(UserAccount userAccount) {
        String startPage = userAccount.getStartPage();

        boolean isShowScreen = startPage != null;
        if (startPage != null) {
            switch (startPage) {
                case "TV":
                    showScreen(BottomNavigationItem.TV);
                    break;
                case "Vod":
                    showScreen(BottomNavigationItem.VOD);
                    break;
                case "Radio":
                    showScreen(BottomNavigationItem.RADIO);
                    break;
                case "Catchup":
                    showScreen(BottomNavigationItem.CATCHUP);
                    break;
                default:
                    break;
            }
        }
        return isShowScreen;
    }

    @Override
    public boolean redirectToStartPage(int bottomNavigationItemId) {
        showScreen(BottomNavigationItem.getBottomNavigationItemByItemMenuID(bottomNavigationItemId));
        return false;
    }

    private void prepareBottomNavigation(AppCompatActivity activity) {
        // Builds the bottom menu from a string-array resource, in the array's order, skipping
        // names that match no BottomNavigationItem. Menu positions therefore equal pager
        // positions, which getItem, getCount and showScreen all rely on.
        bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        Menu menu = bottomNavigationView.getMenu();
        String[] menuItems = activity.getResources().getStringArray(R.array.bottom_bar_menu);
        for (String item : menuItems) {
            Log.d("MENU", "items " + item);
            BottomNavigationItem navigationItem = BottomNavigationItem.getBottomNavigationItemByItemMenuIDName(activity, item);
            if (navigationItem != null) {
                MenuItem menuItem = menu.add(Menu.NONE, navigationItem.getBottomNavigationItemNameID(), Menu.NONE, navigationItem.getBottomNavigationItemTitleID());
                menuItem.setIcon(navigationItem.getIconRes());
            }
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        viewPager = activity.findViewById(R.id.frag_content_container);
        pagerAdapter = new BottomBarPagerAdapter(fragmentManager);
        // The offscreen limit equals the menu size, so each page stays alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(bottomNavigationView.getMenu().size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mainFilterShow(false);
                sortFilterShow(false);
                filterContainer.switchAdditionalFilter(false);
                if (searchMenuItem != null) {
                    searchMenuItem.collapseActionView();
                }
                additionalFilterShow(false);
                gotoControlShow(false);
                showBottomNavigationView();
                mainDropDownList.clear();
                additionalDropDownList.clear();
                sortDropDownList.clear();

                if (lastBottomNavigationFragmentItem != null) {
                    lastBottomNavigationFragmentItem.clearScreenViewManagerInterfaces();
                }
                filterBlock.setVisibility(View.GONE);
                // getItem returns the fragment that is attached or handed out for this position,
                // so onShow reaches the same instance the pager displays, not a new one.
                Fragment selectedFragment = pagerAdapter.getItem(position);
                lastBottomNavigationFragmentItem = (BottomNavigationFragmentItem) selectedFragment;

                lastBottomNavigationFragmentItem = lastBottomNavigationFragmentItem.onShow(filterContainer, listScrollListener, bottomNavigationDriver);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                showDropDown(false);
            }
        });


        // onPageSelected is not fired for the initial page, so show the first page explicitly
        viewPager.postDelayed(new Runnable() {
            // Runs after 100 ms, and only if the pager is still on position 0, so a page chosen in
            // the meantime, for example by redirectToStartPage, is not overridden.
            @Override
            public void run() {
                if (viewPager.getCurrentItem() == 0) {
                    if (lastBottomNavigationFragmentItem != null) {
                        lastBottomNavigationFragmentItem.clearScreenViewManagerInterfaces();
                    }
                    filterBlock.setVisibility(View.GONE);
                    Fragment selectedFragment = pagerAdapter.getItem(0);
                    lastBottomNavigationFragmentItem = (BottomNavigationFragmentItem) selectedFragment;
                    lastBottomNavigationFragmentItem = lastBottomNavigationFragmentItem.onShow(filterContainer, listScrollListener, bottomNavigationDriver);
                }
            }
        }, 100);
    }

    private void hideBottomNavigationView() {
        // Slides the bar down by its own height, off the bottom edge; showBottomNavigationView
        // brings translation back to 0, and repeating either call leaves the bar where it is.
        bottomNavigationView.animate().translationY(bottomNavigationView.getHeight()).start();
    }

    private void showBottomNavigationView() {
        bottomNavigationView.animate().translationY(0).start();
    }

    private void hideToolBar() {
    }

    private void showToolBar() {
    }

    /**
     * On show, the card is made visible first so its slide from -windowHeight to 0 can be seen. On
     * hide, it slides up by windowHeight and becomes INVISIBLE only when the animation ends. Until
     * then it is still VISIBLE, so dispatchTouchEvent keeps swallowing outside touches during the
     * slide.
     */
    private void showDropDown(final boolean isShow) {
        if (isShow) {
            dropDownListCard.setVisibility(View.VISIBLE);
        }
        dropDownListCard.animate().translationY(isShow ? 0 : -windowHeight).withEndAction(new Runnable() {
            @Override
            public void run() {
                dropDownListCard.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        });
        if (!isShow) {
            currentFilter = FilterType.NONE;
        }
    }

    private void showScreen(BottomNavigationItem bottomNavigationItem) {
        // Finds the menu position whose id matches the item and moves the pager there, which fires
        // onPageSelected. From position 0, a target at position 1 scrolls smoothly, while one at
        // position 3 jumps. If no menu item matches, nothing happens.
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            MenuItem item = bottomNavigationView.getMenu().getItem(i);
            if (item.getItemId() == bottomNavigationItem.getBottomNavigationItemNameID()) {

                // smooth scroll only to neighbouring pages
                boolean smooth;
                int n = viewPager.getCurrentItem();
                if (Math.abs(n - i) < 2)
                    smooth = true;
                else smooth = false;

                viewPager.setCurrentItem(i, smooth);
                break;
            }
        }
    }

    /**
     * Changes only the checked state of the menu item and does not move the pager, so pages can
     * call it from onShow without causing another page change.
     */
    private void setBottomNavigationItemSelection(BottomNavigationItem selectedItemNumber) {
        Log.d("MainActivity", "setBottomNavigationItemSelection" + selectedItemNumber.getBottomNavigationItemNameID());
        Menu menu = bottomNavigationView.getMenu();
        menu.findItem(selectedItemNumber.getBottomNavigationItemNameID()).setChecked(true);
    }

    /**
     * Passes the typed text to the page. A true result empties the field; a false result shows a
     * short toast from a string resource. Callers check filterItemClickListener for null before
     * calling.
     */
    private void handleGoToChannelAction(View actionView) {
        if (filterItemClickListener.onGotoControlClickOrAction(goToEditTextView.getText().toString())) {
            goToEditTextView.setText("");
        } else {
            Toast.makeText(actionView.getContext(), R.string.mob_channel_no_found_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the control's layout space; hiding also blanks its header
     * and value texts.
     */
    private void mainFilterShow(boolean show) {
        if (show) {
            mainDropDownControl.setVisibility(View.VISIBLE);
        } else {
            mainDropDownControl.setVisibility(View.INVISIBLE);
            mainFilterName.setText("");
            mainFilterValue.setText("");
        }
    }

    /**
     * Hiding also empties the additional list, so a stale list cannot reach the adapter if the
     * control is clicked later.
     */
    private void additionalFilterShow(boolean show) {
        Log.d("MainActivity", "additionalFilterShow " + show);
        if (show) {
            additionalDropDownControl.setVisibility(View.VISIBLE);
        } else {
            additionalDropDownControl.setVisibility(View.INVISIBLE);
            additionalDropDownList.clear();
            additionalFilterName.setText("");
            additionalFilterValue.setText("");
        }
    }

    /**
     * Unlike the drop-down controls, the go-to control uses GONE; hiding also empties the field
     * and restores the default hint from resources.
     */
    private void gotoControlShow(boolean show) {
        Log.d("MainActivity", "gotoControlShow " + show);
        if (show) {
            goToControl.setVisibility(View.VISIBLE);
        } else {
            goToControl.setVisibility(View.GONE);
            goToEditTextView.setText("");
            goToEditTextView.setHint(R.string.mob_default_goto_control_hint_text);
        }
    }

    /**
     * Only visibility changes here; this control has no header or value text views to clear.
     */
    private void sortFilterShow(boolean show) {
        if (show) {
            sortDropDownControl.setVisibility(View.VISIBLE);
        } else {
            sortDropDownControl.setVisibility(View.INVISIBLE);
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Moves the pager to the tapped item. Returning false leaves the tapped item unselected in
        // the bar, so the checked state comes from the page through bottomNavigationDriver.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            int selectedItemId = item.getItemId();
            BottomNavigationItem currentSelectedBottomNavigationItem = BottomNavigationItem.getBottomNavigationItemByItemMenuID(selectedItemId);
            if (currentSelectedBottomNavigationItem != null) {
                showScreen(currentSelectedBottomNavigationItem);
            }

            return false;
        }
    };

    /**
     * Pages are laid out in menu order, and the count always equals the current size of the bottom
     * menu.
     */
    private class BottomBarPagerAdapter extends FragmentPagerAdapter {

        // A page selected before the pager made its fragments gets the instance the pager adds later.
        private final Map<BottomNavigationItem, Fragment> handedOutFragments = new HashMap<>();

        BottomBarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // reuse an already attached fragment for this menu item, otherwise create a new one
            int selectedItemId = bottomNavigationView.getMenu().getItem(position).getItemId();
            Log.d(this.getClass().getName(), " position = " + position + " menu =" + bottomNavigationView.getMenu().getItem(position).getTitle());
            BottomNavigationItem currentSelectedBottomNavigationItem = BottomNavigationItem.getBottomNavigationItemByItemMenuID(selectedItemId);
            Fragment fragment = null;
            if (currentSelectedBottomNavigationItem != null) {
                List<Fragment> fragments = fragmentManager.getFragments();
                if (fragments != null) {
                    for (Fragment fragment1 : fragments) {
                        if (fragment1 instanceof BottomNavigationFragmentItem) {
                            if (((BottomNavigationFragmentItem) fragment1).getBottomNavigationItem() == currentSelectedBottomNavigationItem) {
                                fragment = fragment1;
                                break;
                            }
                        }
                    }
                }
                if (fragment == null) {
                    fragment = handedOutFragments.get(currentSelectedBottomNavigationItem);
                }
                if (fragment == null) {
                    fragment = currentSelectedBottomNavigationItem.getFragmentInstance();
                    handedOutFragments.put(currentSelectedBottomNavigationItem, fragment);
                }
            } else {
                throw new IllegalArgumentException("menu item not found");
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return bottomNavigationView.getMenu().size();
        }
    }

    private MainDropDownListAdapter.OnItemClickListener dropDownListItemClickListener = new MainDropDownListAdapter.OnItemClickListener() {
        // Routes the picked item according to currentFilter, which the control's click set. An
        // expanded search is collapsed first, so the page's onClose runs before the filter
        // callback. With NONE, or with no listener registered, the card only closes; in every case
        // the card closes last.
        @Override
        public void onItemClick(FilterItem item) {
            Log.d("MainScreenViewsManager", " onItemClick1 item=" + item.getItemName() + "currentFilter" + currentFilter.name() + "\nfilterItemClickListener " + filterItemClickListener);
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
            }
            if (filterItemClickListener != null) {
                switch (currentFilter) {
                    case MainFilter:
                        filterItemClickListener.onClickItemFromMainFilter(item);
                        Log.d("MainScreenViewsManager", "onItemClick item=" + item.getItemName());
                        break;
                    case SortFilter:
                        filterItemClickListener.onClickItemFromSortFilter(item);
                        break;
                    case AdditionalFilter:
                        filterItemClickListener.onClickItemFromAdditionalFilter(item);
                        break;
                    default:
                        Log.d("MainScreenViewsManager", "Unknown control ");
                        showDropDown(false);
                        return;
                }
            }

            showDropDown(false);
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        // Sends the text read from the search view to the page; returning false lets SearchView
        // carry out its default submit handling as well.
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchActionListener != null) {
                assert searchItemView != null;
                searchActionListener.onSearch(searchItemView.getQuery().toString());
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    private MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
        // Returning true from both methods lets expanding and collapsing proceed. Collapse also
        // happens on page changes and drop-down picks, and each time it tells the current
        // searchActionListener that search has closed.
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            Log.d("MainScreenViewsManager", "VodFragment onMenuItemActionExpand  ");
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            Log.d("MainScreenViewsManager", "VodFragment onClose  ");
            if (searchActionListener != null) {
                searchActionListener.onClose();
            }
            return true;
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        // Only the IME GO action is handled; other actions return false, leaving them to the
        // default editor handling.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO && filterItemClickListener != null) {
                handleGoToChannelAction(v);
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener gotoIconOnClickListener = new View.OnClickListener() {
        // Tapping the icon triggers the same go-to handling as the keyboard's GO action.
        @Override
        public void onClick(View v) {
            if (filterItemClickListener != null) {
                handleGoToChannelAction(v);
            }
        }
    };

    private View.OnFocusChangeListener gotoEditFocusChangeListener = new View.OnFocusChangeListener() {
        // Losing focus hides the keyboard and the underline and discards the typed text; gaining
        // focus shows the underline again.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                UtilsCore.hideKeyboard(v);
                goToBottomBorder.setVisibility(View.INVISIBLE);
                goToEditTextView.setText("");
            } else {
                goToBottomBorder.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mainDropDownListener = new View.OnClickListener() {
        // Hands the main list to the shared adapter and records MainFilter before the card
        // appears; clicking another control while the card is open replaces both the list and the
        // filter.
        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(mainDropDownList);
            currentFilter = FilterType.MainFilter;
            showDropDown(true);
        }
    };

    private View.OnClickListener sortDropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(sortDropDownList);
            currentFilter = FilterType.SortFilter;
            showDropDown(true);
        }
    };

    private View.OnClickListener additionalDropDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dropDownListAdapter.setItemList(additionalDropDownList);
            currentFilter = FilterType.AdditionalFilter;
            showDropDown(true);
        }
    };

    /**
     * NONE means no card is open, and a pick that arrives in that state is ignored.
     */
    private enum FilterType {
        MainFilter, SortFilter, AdditionalFilter, NONE
    }

    /**
     * Implemented by pages that use search: onSearch receives submitted text, and onClose runs
     * whenever the search action view collapses.
     */
    public interface SearchActionListener {
        void onSearch(String search);

        void onClose();
    }


}
