package com.tordanor.android.stb.ui.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.TitleViewAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;

/**
 * Title bar of the stb browse screens with a search orb. The orb opens a search box; sending its
 * text hands it to the KeyBoardSearchButtonListener. Back while the box is open closes it and
 * clears the search (the listener gets null).
 */
public class TitleFragmentView extends FrameLayout {
    private SearchOrbView searchOrb;
    private EditText searchEdit;
    private KeyBoardSearchButtonListener keyBoardSearchButtonListener;

    private final TitleViewAdapter titleViewAdapter = new TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return searchOrb;
        }
    };

    public interface KeyBoardSearchButtonListener {
        /**
         * @param text the text to search for; null or empty clears the search
         */
        void onKey(String text);
    }

    public TitleFragmentView(Context context) {
        super(context);
        initComponent(context);
    }

    public TitleFragmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public TitleFragmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    private void initComponent(Context context) {
        LayoutInflater.from(context).inflate(R.layout.stb_title_view, this);
        searchOrb = (SearchOrbView) findViewById(R.id.stb_title_search_orb);
        searchEdit = (EditText) findViewById(R.id.stb_title_search_edit);
        searchOrb.setOnOrbClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEdit();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_UP)) {
                    sendSearch();
                }
                return true;
            }
        });
    }

    public void setKeyBoardSearchButtonListener(KeyBoardSearchButtonListener keyBoardSearchButtonListener) {
        this.keyBoardSearchButtonListener = keyBoardSearchButtonListener;
    }

    /**
     * The orb holds the focus in the bar, so it takes the view below too.
     */
    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        super.setNextFocusDownId(nextFocusDownId);
        searchOrb.setNextFocusDownId(nextFocusDownId);
    }

    public TitleViewAdapter getTitleViewAdapter() {
        return titleViewAdapter;
    }

    /**
     * True while a search is on: the box shows its text next to the orb. False drops the search
     * box and its text (a category was chosen instead).
     */
    public void showSearchButtonAsMagnifier(boolean isSearching) {
        if (!isSearching) {
            searchEdit.setText("");
        }
        searchEdit.setVisibility(isSearching ? VISIBLE : GONE);
    }

    private void showSearchEdit() {
        searchEdit.setVisibility(VISIBLE);
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEdit, 0);
        }
    }

    private void sendSearch() {
        UtilsCore.hideKeyboard(searchEdit);
        String text = searchEdit.getText().toString();
        showSearchButtonAsMagnifier(!text.isEmpty());
        if (keyBoardSearchButtonListener != null) {
            keyBoardSearchButtonListener.onKey(text);
        }
    }

    /**
     * Consumes Back (down and up) while the search box is open; the up event closes it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && searchEdit.getVisibility() == VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                UtilsCore.hideKeyboard(searchEdit);
                showSearchButtonAsMagnifier(false);
                searchOrb.requestFocus();
                if (keyBoardSearchButtonListener != null) {
                    keyBoardSearchButtonListener.onKey(null);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
