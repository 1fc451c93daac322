/*
 * Extends the base category strip with a popup of subcategories shown under the focused category.
 * The base class calls showSubList through getOnShowSubList; showSubList fills
 * VodSubCategoryAdapter, preselects the previously chosen subcategory if it belongs to this
 * parent, and shows the popup at most 60% of the screen tall. selectSubCategoryUp and
 * selectSubCategoryDown move the popup selection. A chosen leaf category or subcategory is stored
 * in currentChosenCategory and reported through the activity's OnCategoryChosen, while vertical
 * keys leaving the strip go to OnChangeFocus. Losing focus or detaching dismisses the popup.
 */
package com.tordanor.android.stb.ui.vod.start.categories;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesAdapter;
import com.tordanor.android.stb.ui.common.grids.categories.AbsCategoriesRecyclerView;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.vod.start.VodFocusSwitcher;

import java.util.List;

/**
 * Vod's categories main container also handles logic on categories.
 *
 * @see #onCategoryWithoutSubCategoriesChosen(Category)
 * @see #onCategoryWithSubCategoriesChosen(Category, boolean)
 * @see #selectAndScrollToSubcategory(int)
 */
public class VodCategoriesRecyclerView extends AbsCategoriesRecyclerView implements VodFocusSwitcher {

    /**
     * Last category reported to the activity; null until the first choice, and used by showSubList
     * to preselect a subcategory.
     */
    @Nullable
    private Category currentChosenCategory;

    private VodActivity.OnCategoryChosen onCategoryChosen;
    private VodActivity.OnChangeFocus onChangeFocus;

    private VodSubCategoryAdapter subCategoryAdapter;
    private ListView subCategoryListView;

    private PopupWindow subCategoryListPopup;

    /**
     * Created once per view and returned by getOnShowSubList.
     */
    private final AbsCategoriesRecyclerView.OnShowSubList onShowSubList = createOnShowSubListListener();

    public VodCategoriesRecyclerView(Context context) {
        super(context);
    }

    public VodCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VodCategoriesRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initComponent(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, since the layout lives only inside the popup; its final size
        // is set in showSubList.
        View layout = layoutInflater.inflate(R.layout.stb_vod_subcategories_list, null);
        subCategoryAdapter = new VodSubCategoryAdapter(context);
        subCategoryListView = (ListView) layout.findViewById(R.id.vod_categories_sublist);
        subCategoryListView.setAdapter(subCategoryAdapter);
        // On a click, the item loses focus and selected state, the list selection moves to it, and
        // choseSubCategory dismisses the popup and reports the subcategory.
        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                view.clearFocus();
                view.setSelected(false);
                selectAndScrollToSubcategory(position);
                choseSubCategory(position);
            }

        });
        subCategoryListPopup = new PopupWindow(
                layout, ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT);

        // Gaining focus selects adapter position 0 through showFocus; losing focus runs the
        // overridden clearFocus, which also dismisses the popup.
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    showFocus();
                }else clearFocus();
            }
        });
    }

    @Override
    protected AbsCategoriesRecyclerView.OnShowSubList getOnShowSubList() {
        return onShowSubList;
    }

    public void setListeners(VodActivity.OnCategoryChosen onCategorySelected, VodActivity.OnChangeFocus onChangeFocus) {
        this.onCategoryChosen = onCategorySelected;
        this.onChangeFocus = onChangeFocus;
    }

    @Override
    protected void selectSubCategoryUp() {
        // Moves the popup selection one item up, e.g. from 3 to 2.
        selectAndScrollToSubcategory(getSubCategoryListSelectedItemPosition() - 1);
    }

    protected int getSubCategoryListSelectedItemPosition() {
        return subCategoryListView.getSelectedItemPosition();
    }

    @Override
    protected void selectSubCategoryDown() {
        int listPosition = getSubCategoryListSelectedItemPosition();
        // At or past the last item, down leaves the popup and focus goes below the strip. With 4
        // items, position 3 sends FOCUS_DOWN and position 2 selects 3; with 0 items, the position
        // -1 also meets -1 and goes down.
        if (listPosition >= getSubCategoryListItemCount() - 1) {
            handleEventWithFocusChanging(View.FOCUS_DOWN);
        } else {
            selectAndScrollToSubcategory(getSubCategoryListSelectedItemPosition() + 1);
        }
    }

    protected int getSubCategoryListItemCount() {
        return subCategoryListView.getCount();
    }

    protected Category getSubCategory(int position) {
        return (Category) subCategoryListView.getAdapter().getItem(position);
    }

    protected void hideSubCategories() {
        subCategoryListPopup.dismiss();
    }

    /**
     * True only when the category has a non-empty subcategory list and the popup is currently
     * visible.
     */
    @Override
    protected boolean isSubCategoryListPopupShowing(Category category) {
        return category != null
                && category.getSubCategories() != null
                && !category.getSubCategories().isEmpty()
                && subCategoryListPopup.isShowing();
    }

    protected void handleEventWithFocusChanging(int focusDirection) {
        onChangeFocus.onChangeFocus(focusDirection);
    }

    @Override
    protected boolean handleEventWithFocusChanging(int keyCode, KeyEvent event) {
        boolean managed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                handleEventWithFocusChanging(View.FOCUS_UP);
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                handleEventWithFocusChanging(View.FOCUS_DOWN);
                break;
            }
            default: {
                managed = false;
                break;
            }
        }

        return managed;
    }

    @Override
    public void onCategoryWithoutSubCategoriesChosen(Category category){
        // Without a listener the choice is not even stored in currentChosenCategory.
        if (onCategoryChosen != null) {
            this.currentChosenCategory = category;
            onCategoryChosen.onCategoryChosen(this.currentChosenCategory);
        }
    }

    @Override
    public void onCategoryWithSubCategoriesChosen(Category category, boolean userClicked) {
        // The popup's current selection is reported only when userClicked is true; a position of
        // -1 is then ignored by choseSubCategory.
        int position = getSubCategoryListSelectedItemPosition();
        Log.d("Category", "selectedItem "+ position);
        if (userClicked) {
            choseSubCategory(position);
        }
    }

    protected OnShowSubList createOnShowSubListListener() {
        return new OnShowSubList() {
            @Override
            public void showSubList(View selectedViewHolder, int position) {
                VodCategoriesAdapter adapter = (VodCategoriesAdapter) VodCategoriesRecyclerView.this.getAdapter();
                Category category = adapter.getCategory(position);
                // With no category or no subcategories at this position, any open popup is closed
                // and nothing is shown.
                if (category == null) {
                    subCategoryListPopup.dismiss();
                    return;
                }
                List<Category> currentSubCategories = category.getSubCategories();
                if (currentSubCategories == null || currentSubCategories.isEmpty()) {
                    subCategoryListPopup.dismiss();
                    return;
                }
                subCategoryAdapter.setSubCategoriesList(currentSubCategories);

                // Preselects the last chosen subcategory only when its parent's id matches this
                // category. indexOf gives -1 when it is absent, which is clamped to 0, so index 2
                // selects 2 and a missing entry selects 0.
                if (currentChosenCategory != null && currentChosenCategory.getParentCategory() != null
                        && currentChosenCategory.getParentCategory().getId() == category.getId()) {
                    Log.d("VodCategoriesRecyclerView", "currentChosenCategory" + currentChosenCategory + " ");
                    int index = currentSubCategories.indexOf(currentChosenCategory);
                    selectAndScrollToSubcategory(index <= 0 ? 0 : index);

                } else {
                    selectAndScrollToSubcategory(0);
                }

                // Measured after the adapter is filled; dimension[0] is used as width and
                // dimension[1] as height in update below.
                int[] dimension = UtilsCore.measureVerticalListContentSize(subCategoryListView, subCategoryAdapter, subCategoryListView.getDividerHeight());
                Log.d("Category", "showpopup " + dimension[0] + ", " + dimension[1] + " "
                        + currentSubCategories.size() + " "
                        + VodCategoriesRecyclerView.this.getLeft() + ", "
                        + VodCategoriesRecyclerView.this.getTop()
                        + " " + subCategoryListPopup.isShowing() + " " + subCategoryListPopup.getContentView().getTop());
                // Dismissing first lets showAsDropDown re-anchor the popup under the newly focused
                // item.
                if (subCategoryListPopup.isShowing()) {
                    subCategoryListPopup.dismiss();
                }
                subCategoryListPopup.showAsDropDown(selectedViewHolder);

                // popup height is limited to 60% of the screen height
                Point screenPoint = UtilsCore.getDisplaySize(getContext());
                // Example: a 1080-pixel-tall display gives a 648 limit, so measured content of 900
                // is shown at 648 and content of 400 stays at 400.
                screenPoint.y = (int) ((double) screenPoint.y * 0.6);
                subCategoryListPopup.update(dimension[0], screenPoint.y < dimension[1] ? screenPoint.y : dimension[1]);
            }
        };
    }

    protected void selectAndScrollToSubcategory(int position) {
        // setSelection moves the selection at once; the smooth scroll then brings that row into
        // view.
        subCategoryListView.setSelection(position);
        subCategoryListView.smoothScrollToPosition(position);
    }

    protected void choseSubCategory(int selectedSubCategoryPosition){
        // The popup closes even when nothing is selected; position -1 reports no category.
        hideSubCategories();

        if (selectedSubCategoryPosition != -1) {
            this.currentChosenCategory = getSubCategory(selectedSubCategoryPosition);
            onCategoryChosen.onCategoryChosen(this.currentChosenCategory);
        }
    }

    @Override
    public boolean showFocus() {
        // Gaining focus selects adapter position 0 and returns what changeSelected reports.
        return ((AbsCategoriesAdapter)getAdapter()).changeSelected(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the popup so it is not left on screen after this view leaves the window.
        hideSubCategories();
    }

    @Override
    public void clearFocus() {
        // Besides dropping focus, clears the strip's selection and closes the popup; the focus
        // listener in initComponent calls this whenever focus is lost.
        super.clearFocus();
        clearSelection();
        hideSubCategories();
    }

}
