/*
 * Implements DataLoader on a RecyclerView. A scroll and a finished load both lead to
 * reportVisiblePositions. That method sends each registered listener the first and then the last
 * visible adapter position as offsets.
 */
package com.tordanor.android.core.ui.common.pagination.grids;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that reports its first and last visible adapter positions whenever it scrolls or
 * lays out, and again when a page has been loaded, so that a presenter can request the pages
 * those positions fall on.
 */
public class RecyclerViewDataLoader extends RecyclerView implements DataLoader {
    /**
     * Listeners in the order added; a listener added twice is called twice, and remove drops only
     * its first copy.
     */
    private final List<OnLoadListener> onLoadListeners = new ArrayList<>();

    public RecyclerViewDataLoader(Context context) {
        super(context);
    }

    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewDataLoader(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        reportVisiblePositions();
    }

    @Override
    public void loadFinish() {
        // After a page arrives the same positions are sent again, so a listener that ignored them
        // during a load can act on them without another scroll.
        reportVisiblePositions();
    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.add(onLoadListener);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadListener) {
        onLoadListeners.remove(onLoadListener);
    }

    private void reportVisiblePositions() {
        // Only a LinearLayoutManager (GridLayoutManager extends it) can report visible positions;
        // with any other manager, or none, nothing is sent.
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION comes when nothing is laid out yet or the adapter is empty; then no listener
        // is called.
        if (first == NO_POSITION) {
            return;
        }
        // A copy is iterated, so a listener may add or remove itself inside OnLoadEvent without a
        // ConcurrentModificationException.
        for (OnLoadListener listener : new ArrayList<>(onLoadListeners)) {
            listener.OnLoadEvent(first);
            // With one visible item only one event is sent; with first 20 and last 27, each
            // listener gets 20 and then 27.
            if (last != first) {
                listener.OnLoadEvent(last);
            }
        }
    }
}
