package com.tordanor.android.core.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;

import retrofit2.Response;

/**
 * A presenter that holds its view until onDestroy; the answers of its requests reach the view only
 * while it is held.
 */
public abstract class ViewPresenter<V extends GlobView> {
    protected final AppTordanor appTordanor;
    @Nullable
    protected V view;

    protected ViewPresenter(AppTordanor appTordanor, V view) {
        this.appTordanor = appTordanor;
        this.view = view;
    }

    public void onDestroy() {
        view = null;
    }

    /**
     * Passes a successful answer to loaded while the view is held, and drops it after onDestroy.
     */
    protected abstract class Callback<T> extends ViewCallback<T> {
        @Override
        protected GlobView view() {
            return view;
        }

        @Override
        public void success(T result, Response response) {
            if (view != null) {
                loaded(result);
            }
        }

        protected abstract void loaded(T result);
    }
}
