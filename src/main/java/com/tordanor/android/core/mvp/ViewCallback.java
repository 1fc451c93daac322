package com.tordanor.android.core.mvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RetrofitMigrationCallback;

import retrofit2.Response;

/**
 * A presenter's answer to an asynchronous request: an announcement flag asks the view to fetch the
 * announcements, and a failure reaches the view as an error or an unsuccessful response. Nothing
 * is passed on once the presenter has dropped its view.
 */
public abstract class ViewCallback<T> implements RetrofitMigrationCallback<T> {

    /**
     * The presenter's view at the time the answer comes, or null after onDestroy.
     */
    @Nullable
    protected abstract GlobView view();

    private final OnResponseListener onResponseListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            GlobView view = view();
            if (view != null) {
                view.getAnnouncement();
            }
        }
    };

    @Nullable
    @Override
    public OnResponseListener getOnResponseListener() {
        return onResponseListener;
    }

    @Override
    public void failure(@Nullable Throwable throwable, @Nullable Response response) {
        GlobView view = view();
        if (view == null) {
            return;
        }
        if (throwable != null) {
            view.onError(throwable);
        } else {
            view.onUnsuccessful(response);
        }
    }
}
