/*
 * Runs the set-top-box VOD start screen: a title bar with a search button, a horizontal strip of
 * categories, and a list of media rows. onCreate wires the views and two presenters, then asks for
 * categories. Until the categories arrive or fail, dispatchKeyEvent lets only BACK through. Once
 * categories arrive, the saved category is reselected and media for the saved search or category
 * load from page 0; choosing a category or submitting search text clears the rows and loads page 0
 * again. startedPagination titles the first row and asks the page presenter for popular items,
 * whose VodPageView callbacks all end in setPopularVod.
 */
package com.tordanor.android.stb.ui.vod.start;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenter;
import com.tordanor.android.core.mvp.vod.mainpage.VodPagePresenterImpl;
import com.tordanor.android.core.mvp.vod.mainpage.VodPageView;
import com.tordanor.android.core.mvp.vod.start.VodPresenter;
import com.tordanor.android.core.mvp.vod.start.VodPresenterImpl;
import com.tordanor.android.core.mvp.vod.start.VodView;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.common.TitleFragmentView;
import com.tordanor.android.stb.ui.common.grids.views_help.ScaleFocusImageButton;
import com.tordanor.android.stb.ui.vod.start.categories.VodCategoriesAdapter;
import com.tordanor.android.stb.ui.vod.start.categories.VodCategoriesRecyclerView;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;

import java.util.List;

import retrofit2.Response;

public class VodActivity extends BaseStbActivity implements VodView, VodPageView {

    /**
     * Page size handed to VodPresenterImpl in onCreate.
     */
    public final static int VOD_ITEMS_ON_PAGE = 15;

    private TitleFragmentView titleFragmentView;
    private VodCategoriesRecyclerView vodCategory;
    private VodCategoriesAdapter vodCategoriesAdapter;
    private VodListFragment vodList;
    private ScaleFocusImageButton searchBox;

    private VodPresenter vodPresenter;
    private VodPagePresenter vodPagePresenter;

    private DBHelper dbHelper;

    /**
     * Set once the categories have come or failed. Until then dispatchKeyEvent swallows every key
     * except BACK, so the user cannot move focus into an empty strip.
     */
    private boolean firstBootFinished = false;

    /**
     * One of these two texts becomes the first row's title in onEmptyResponse, depending on
     * whether the empty request was a search.
     */
    private String noVideoText;
    private String noVideoFoundText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_stb);
        dbHelper = new DBHelper(this);
        // The saved search is cleared only on a fresh start, so a recreated activity reloads the
        // same search in categoriesLoaded; the saved category is kept in both cases.
        if (savedInstanceState == null) UtilsCore.saveCurrentVodSearch(this,null);
        vodCategory = (VodCategoriesRecyclerView) this.findViewById(R.id.vod_category);


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        vodCategoriesAdapter = new VodCategoriesAdapter(this);
        vodCategory.setAdapter(vodCategoriesAdapter);
        // The strip reports choices and vertical focus moves through these two listeners, declared
        // below as fields; they are final field initializers, so they already exist here.
        vodCategory.setListeners(onCategoryChosen, onChangeFocus);
        vodCategory.setLayoutManager(layoutManager);

        titleFragmentView = (TitleFragmentView) findViewById(R.id.vod_top);
        // DPAD down from the title bar lands on the category strip.
        titleFragmentView.setNextFocusDownId(vodCategory.getId());
        titleFragmentView.setKeyBoardSearchButtonListener(keyBoardSearchButtonListener);
        int color;
        // Context.getColor(int) exists from API 23 and Context.getDrawable(int) from API 21; older
        // releases use the deprecated Resources methods, and both branches give the same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getColor(R.color.stb_base_box_bg_color);
            titleFragmentView.getTitleViewAdapter().setSearchAffordanceColors(new SearchOrbView.Colors(color));
        } else {
            color = getResources().getColor(R.color.stb_base_box_bg_color);
            titleFragmentView.getTitleViewAdapter().setSearchAffordanceColors(new SearchOrbView.Colors(color));
        }


        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getDrawable(R.drawable.stb_vod_category_divider);
        } else {
            drawable = getResources().getDrawable(R.drawable.stb_vod_category_divider);
        }
        // The divider decoration is added only when the drawable resolved.
        if (drawable != null) {
            DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
            divider.setDrawable(drawable);
            vodCategory.addItemDecoration(divider);
        }

        // The list fragment is declared in the layout, so it exists once setContentView has run;
        // it is passed twice below, filling two presenter parameters.
        vodList = (VodListFragment) getSupportFragmentManager().findFragmentById(R.id.vod_list);

        vodPresenter = new VodPresenterImpl((AppTordanor) getApplication(), this, this, vodList, vodList, VOD_ITEMS_ON_PAGE);
        // The outcome of this load (categoriesLoaded, onCategoriesError or
        // onCategoriesUnsuccessful) is what sets firstBootFinished and unlocks the keys.
        vodPresenter.loadCategories();

        vodPagePresenter = new VodPagePresenterImpl(this, (AppTordanor) getApplication());

        noVideoText = getString(R.string.stb_vod_no_movies_contact_us);
        noVideoFoundText = getString(R.string.stb_vod_search_fail);
    }

    private final OnChangeFocus onChangeFocus = new OnChangeFocus() {
        @Override
        public void onChangeFocus(int focusDirection) {
            // Up from the strip goes to the title bar; every other direction goes to the list's
            // row at position 0, which must already have a bound view holder.
            if (focusDirection == View.FOCUS_UP) {
                titleFragmentView.requestFocus();
            } else {
                vodList.findRowViewHolderByPosition(0).view.requestFocus();
            }
        }
    };

    private final OnCategoryChosen onCategoryChosen = new OnCategoryChosen() {
        @Override
        public void onCategoryChosen(@NonNull Category category) {
            // Old rows are cleared before page 0 of the new category is requested, so results of
            // two categories never mix.
            vodList.clearData();
            vodCategory.requestFocus();
            vodPresenter.loadMediaItems(category.getId(), 0);
            titleFragmentView.showSearchButtonAsMagnifier(false);
        }
    };

    private TitleFragmentView.KeyBoardSearchButtonListener keyBoardSearchButtonListener = new TitleFragmentView.KeyBoardSearchButtonListener() {
        @Override
        public void onKey(String searchingText) {
            // Null or empty text falls back to category id 0 through the long overload; any other
            // text loads page 0 of that search.
            if (searchingText == null || searchingText.isEmpty()) {
                vodList.clearData();
                vodCategory.requestFocus();
                vodPresenter.loadMediaItems((long) 0, 0);
            } else {
                vodList.clearData();
                vodCategory.requestFocus();
                vodPresenter.loadMediaItems(searchingText, 0);
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isManaged = false;
        // BACK is offered to the title bar first and reaches the activity only if the title bar
        // did not consume it; BACK is never blocked by firstBootFinished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (titleFragmentView != null) {
                isManaged = titleFragmentView.dispatchKeyEvent (event);
            }
            if (!isManaged) {
                isManaged = super.dispatchKeyEvent(event);
            }
        } else {
            // until categories have come or failed all other keys are swallowed
            if (firstBootFinished) {
                isManaged = super.dispatchKeyEvent(event);
            } else {
                isManaged = true;
            }
        }
        return isManaged;
    }

    @Override
    public void categoriesLoaded(List<Category> categories) {
        vodCategoriesAdapter.setCategoriesList(categories);
        vodCategory.requestFocus();
        firstBootFinished = true;
        selectLastSavedCategory();
        // The rows show the search or category chosen last ("All" at first).
        String search = UtilsCore.getCurrentVodSearch(this);
        if (search != null && !search.isEmpty()) {
            vodPresenter.loadMediaItems(search, 0);
        } else {
            vodPresenter.loadMediaItems(UtilsCore.getCurrentVodCategory(this), 0);
        }
    }

    /**
     * If the saved category id is not in the loaded list, no category is marked as chosen.
     */
    private void selectLastSavedCategory(){
        Category category = vodCategoriesAdapter.getCategoryById(UtilsCore.getCurrentVodCategory(this));
        if (category != null) {
            vodCategoriesAdapter.setChooseCategory(category);
            vodCategoriesAdapter.refreshSelectedCategory();
        }
    }

    @Override
    public void onEmptyResponse(boolean searchRequest) {
        // Reads the first ListRow of the list; its title is replaced only when that row has no
        // items, for example a search returning nothing shows noVideoFoundText.
        ListRow listRow = (ListRow) vodList.getAdapter().get(0);
        int rowsCount = listRow.getAdapter().size();
        if (rowsCount == 0) {
            if(searchRequest){
                vodList.setTitleForFirstRow(noVideoFoundText);
            }else  vodList.setTitleForFirstRow(noVideoText);
        }
    }

    @Override
    public void onMediaObjectsLoaded() {

    }

    @Override
    public void startedPagination(int pageNumber) {
        vodList.clearMainData();
        String search = UtilsCore.getCurrentVodSearch(this);
        if(search==null || search.isEmpty()) {
            Category category = vodCategoriesAdapter.getCategoryById(UtilsCore.getCurrentVodCategory(this));
            vodList.setTitleForFirstRow(category !=null?category.getName():"");
            vodPagePresenter.loadPopularVod(category !=null? category.getId(): 0);
        }else {
            vodList.setTitleForFirstRow(getString(R.string.stb_vod_search_result, search));
            vodPagePresenter.loadPopularVod();
        }
    }


    @Override
    public void onSearchChanged(String searchingTaxt) {
    }

    @Override
    public void onEmptyVods() {
        // Empty, error and unsuccessful responses all hand null to setPopularVod; only
        // popularVodsLoaded passes a list.
        vodList.setPopularVod(null);
    }

    @Override
    public void onEmptyCategories() {

    }

    @Override
    public void popularVodsLoaded(List<Vod> vods) {
        vodList.setPopularVod(vods);
    }

    @Override
    public void popularCategoryLoaded(List<Category> categories) {

    }

    @Override
    public void onVodsError(Throwable throwable) {
        vodList.setPopularVod(null);

    }

    @Override
    public void onVodsUnsuccessful(Response response) {
        vodList.setPopularVod(null);

    }

    @Override
    public void onCategoriesError(Throwable e) {
        // The keys are let through, so the strip's "All" can be chosen again.
        firstBootFinished = true;
        onError(e);
    }

    @Override
    public void onCategoriesUnsuccessful(Response response) {
        // Same unlocking as onCategoriesError, so the keys are not swallowed forever after a
        // failed response.
        firstBootFinished = true;
        onUnsuccessful(response);
    }

    /**
     * Called by VodCategoriesRecyclerView with a View.FOCUS_* constant when a vertical key leaves
     * the strip.
     */
    public interface OnChangeFocus {
        void onChangeFocus(int focusDirection);
    }

    /**
     * Called by VodCategoriesRecyclerView with the leaf category or subcategory the user chose.
     */
    public interface OnCategoryChosen {
        void onCategoryChosen(Category category);
    }
}
