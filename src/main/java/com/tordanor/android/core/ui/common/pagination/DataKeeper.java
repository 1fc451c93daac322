package com.tordanor.android.core.ui.common.pagination;

/**
 * Takes in each page of data a pagination engine loaded.
 */
public interface DataKeeper<T> {
    void addMediaData(T data);
}
