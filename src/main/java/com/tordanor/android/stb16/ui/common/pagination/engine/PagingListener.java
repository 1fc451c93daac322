package com.tordanor.android.stb16.ui.common.pagination.engine;

import rx.Observable;

/**
 * Loads the page that starts at the given offset.
 */
public interface PagingListener<T> {
    Observable<T> onNextPage(int offset);
}
