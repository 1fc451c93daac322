/*
 * Defines the fixed set of bottom navigation entries; each holds a string resource used as its
 * identifier, an icon, a title, and its own factory for the screen fragment it opens. Callers map
 * a menu item back to an entry, either by the resolved identifier text or by the raw resource ID.
 * They then call getFragmentInstance, which builds a fresh fragment through the entry's override
 * and tells it which entry it belongs to.
 */
package com.tordanor.android.mobile.ui.main.viewsmanager;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.catchup.start.CatchUpFragment;
import com.tordanor.android.mobile.ui.epg.start.EpgFragment;
import com.tordanor.android.mobile.ui.tv.start.TVFragment;
import com.tordanor.android.mobile.ui.vod.start.VodFragment;

public enum BottomNavigationItem {

    TV(R.string.tv_item_id, R.drawable.tv_item_icon, R.string.tv_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new TVFragment();
        }
    },

    VOD(R.string.vod_item_id, R.drawable.vod_item_icon, R.string.vod_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new VodFragment();
        }
    },

    CATCHUP(R.string.catch_up_item_id, R.drawable.catch_up_item_icon, R.string.catch_up_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new CatchUpFragment();
        }
    },

    RADIO(R.string.radio_item_id, R.drawable.radio_item_icon, R.string.radio_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return null;
        }
    },

    EPG(R.string.epg_item_id, R.drawable.epg_item_icon, R.string.epg_item_title) {
        @Override
        Fragment createFragmentInstance() {
            return new EpgFragment();
        }
    };


    public static int NON_CORRECT_NAVIGATION_ITEM_ID = -1;

    /**
     * Resource ID of the identifying string. Both lookups match against it, and it is the value
     * handed to each new fragment.
     */
    private final @StringRes
    int bottomNavigationItemNameID;
    private final @DrawableRes
    int iconRes;
    private final @StringRes
    int bottomNavigationItemTitleID;
    /**
     * Set once in the constructor to the constant's name, for example "TV" or "EPG", so every
     * entry has a distinct tag.
     */
    private String tag;

    /**
     * Resolves each entry's identifier string through the context and returns the first one equal
     * to itemMenu. A null or unmatched itemMenu yields null, so callers must check the result.
     */
    public static BottomNavigationItem getBottomNavigationItemByItemMenuIDName(@NonNull Context context, String itemMenu) {
        for (BottomNavigationItem item : BottomNavigationItem.values()) {
            if (context.getString(item.bottomNavigationItemNameID).equals(itemMenu)) return item;
        }
        return null;
    }

    /**
     * Compares the raw string resource ID rather than its text, so no Context is needed; returns
     * null when no entry matches.
     */
    public static BottomNavigationItem getBottomNavigationItemByItemMenuID(int itemMenu) {
        for (BottomNavigationItem item : BottomNavigationItem.values()) {
            if (item.bottomNavigationItemNameID == itemMenu) return item;
        }
        return null;
    }

    abstract Fragment createFragmentInstance();

    BottomNavigationItem(@StringRes int bottomNavigationItemNameID,
                         int iconRes,
                         int bottomNavigationItemTitleId) {
        this.bottomNavigationItemNameID = bottomNavigationItemNameID;
        this.iconRes = iconRes;
        this.bottomNavigationItemTitleID = bottomNavigationItemTitleId;

        this.tag = this.name();
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBottomNavigationItemTitleID() {
        return bottomNavigationItemTitleID;
    }

    public int getBottomNavigationItemNameID() {
        return bottomNavigationItemNameID;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Each call creates a new fragment. The result must implement BottomNavigationFragmentItem or
     * the cast throws ClassCastException, and it is given the identifier resource ID before it is
     * returned.
     */
    public Fragment getFragmentInstance() {
        Fragment fragment = createFragmentInstance();
        ((BottomNavigationFragmentItem) fragment).setBottomNavigationItem(bottomNavigationItemNameID);
        return fragment;
    }
}
