/*
 * Turns D-pad presses on a category strip into calls on its AbsCategoriesAdapter and on hooks a
 * subclass supplies. onKeyDown reads the adapter's highlighted index. Left and right go through
 * selectCategory, which moves the highlight, scrolls to it and, one loop pass later, gives the
 * item view to the OnShowSubList. Up and down go first to an open sub-category list, then to
 * handleEventWithFocusChanging. Enter stores the chosen category in the adapter before calling one
 * of the two "chosen" hooks. Each constructor calls initComponent before the subclass's own field
 * initializers have run, so those fields are still unset inside it.
 */
package com.tordanor.android.stb.ui.common.grids.categories;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.data.Category;

/**
 * A horizontal strip of categories driven by the D-pad while the strip itself holds the focus:
 * left/right move the highlight and show the highlighted category's sub-categories, up/down move
 * inside an open sub-category list or leave the strip, Enter chooses.
 */
public abstract class AbsCategoriesRecyclerView extends RecyclerView {

    /**
     * Receives the item view of the newly highlighted category and its adapter position, so a
     * sub-category list can be placed next to that view.
     */
    public interface OnShowSubList {
        void showSubList(View selectedViewHolder, int position);
    }

    public AbsCategoriesRecyclerView(Context context) {
        super(context);
        initComponent(context);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public AbsCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context);
    }

    protected abstract void initComponent(Context context);

    protected abstract OnShowSubList getOnShowSubList();

    protected abstract void selectSubCategoryUp();

    protected abstract void selectSubCategoryDown();

    protected abstract boolean isSubCategoryListPopupShowing(Category category);

    /**
     * Moves the focus out of the strip for up/down; returns false for other keys.
     */
    protected abstract boolean handleEventWithFocusChanging(int keyCode, KeyEvent event);

    public abstract void onCategoryWithoutSubCategoriesChosen(Category category);

    public abstract void onCategoryWithSubCategoriesChosen(Category category, boolean userClicked);

    /**
     * Highlights a category when the strip gets the focus.
     */
    public abstract boolean showFocus();

    /**
     * Any adapter set on this view must be an AbsCategoriesAdapter; with no adapter the result is
     * null, which callers check.
     */
    private AbsCategoriesAdapter getCategoriesAdapter() {
        return (AbsCategoriesAdapter) getAdapter();
    }

    public void clearSelection() {
        // Before an adapter is set, clearing does nothing.
        if (getCategoriesAdapter() != null) {
            getCategoriesAdapter().changeSelected(NO_POSITION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbsCategoriesAdapter adapter = getCategoriesAdapter();
        // Without an adapter, every key falls through to RecyclerView's own handling.
        if (adapter == null) {
            return super.onKeyDown(keyCode, event);
        }
        int selectedIndex = adapter.getSelectedIndex();
        // With no highlight (index -1), getCategory returns null: Enter then does nothing, and the
        // popup checks receive null.
        Category selectedCategory = adapter.getCategory(selectedIndex);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At index 0, or with no highlight, Left moves nothing but is still consumed, so
                // focus never leaves the strip sideways.
                if (selectedIndex > 0) {
                    selectCategory(selectedIndex - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With no highlight, Right starts at 0 (-1 + 1). At the last item it is consumed
                // without moving.
                if (selectedIndex < adapter.getItemCount() - 1) {
                    selectCategory(selectedIndex + 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // An open sub-list takes the key. Otherwise the subclass may move focus out, and
                // RecyclerView handles the key only if the subclass declines it.
                if (isSubCategoryListPopupShowing(selectedCategory)) {
                    selectSubCategoryUp();
                    return true;
                }
                return handleEventWithFocusChanging(keyCode, event) || super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isSubCategoryListPopupShowing(selectedCategory)) {
                    selectSubCategoryDown();
                    return true;
                }
                return handleEventWithFocusChanging(keyCode, event) || super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (selectedCategory != null) {
                    // The choice is stored before the hooks run, so the adapter's
                    // refreshSelectedCategory can later find it. A null or empty sub-category list
                    // counts as none.
                    adapter.setChooseCategory(selectedCategory);
                    if (selectedCategory.getSubCategories() != null && !selectedCategory.getSubCategories().isEmpty()) {
                        onCategoryWithSubCategoriesChosen(selectedCategory, true);
                    } else {
                        onCategoryWithoutSubCategoriesChosen(selectedCategory);
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Highlights the position and, once its item is laid out, shows its sub-categories.
     */
    private void selectCategory(final int position) {
        getCategoriesAdapter().changeSelected(position);
        scrollToPosition(position);
        // Deferred because right after scrollToPosition the item may not be laid out yet. If it
        // still has no view holder when this runs, no sub-list is shown.
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = findViewHolderForAdapterPosition(position);
                if (holder != null && getOnShowSubList() != null) {
                    getOnShowSubList().showSubList(holder.itemView, position);
                }
            }
        });
    }
}
