package com.tordanor.android.core.data;

import java.util.List;

/**
 * An item with children (a channel with its programmes or catch-ups) that shows only the children
 * inside the bounds last set.
 */
public interface ParentItem<C> {

    List<C> getChildItems();

    int getItemCount();

    void setBounds(long start, long end);
}
