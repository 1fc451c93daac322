package com.tordanor.android.core.data;

/**
 * An entry of a filter or sort drop-down.
 */
public interface FilterItem {

    CharSequence getItemName();

    long getItemId();
}
