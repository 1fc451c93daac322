package com.tordanor.android.stb.ui.main.menu.pages;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

/**
 * Holds the main screen's pages as children and shows one at a time.
 */
public class MainPagesLayout extends FrameLayout {

    public interface MainPageInterface {
        void refreshData();

        void setVisibility(boolean isVisible);

        MainMenuItem getMenuItem();
    }

    public MainPagesLayout(Context context) {
        super(context);
    }

    public MainPagesLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPagesLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    public MainPageInterface getPage(MainMenuItem menuItem) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MainPageInterface && ((MainPageInterface) child).getMenuItem() == menuItem) {
                return (MainPageInterface) child;
            }
        }
        return null;
    }

    /**
     * Shows the page of the menu item, hides the others and refreshes the shown one. Returns null,
     * changing nothing, when no page belongs to the item.
     */
    @Nullable
    public MainPageInterface showPage(MainMenuItem menuItem) {
        MainPageInterface shownPage = getPage(menuItem);
        if (shownPage == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MainPageInterface) {
                ((MainPageInterface) child).setVisibility(child == shownPage);
            }
        }
        shownPage.refreshData();
        return shownPage;
    }
}
