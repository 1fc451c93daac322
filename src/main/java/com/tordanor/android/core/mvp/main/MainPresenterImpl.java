package com.tordanor.android.core.mvp.main;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;

import retrofit2.Response;

/**
 * Fetches the account for the main screen. On the first creation of the screen it then opens the
 * page its caller asked for, or else the account's start page; later fetches (after recreation)
 * only refresh the account.
 */
public class MainPresenterImpl implements MainPresenter {
    private final AppTordanor appTordanor;
    @Nullable
    private MainView view;

    public MainPresenterImpl(AppTordanor appTordanor, MainView view) {
        this.appTordanor = appTordanor;
        this.view = view;
    }

    @Override
    public void getAccount() {
        RequestEngine.getInstance(appTordanor).getAccount(new ViewCallback<UserAccount>() {
            @Override
            protected GlobView view() {
                return view;
            }

            @Override
            public void success(UserAccount account, Response response) {
                if (view == null) {
                    return;
                }
                view.setUserAccount(account);
                if (view.isFirstActivityCreated()) {
                    view.setFirstActivityCreated(false);
                    if (!view.redirectToPage()) {
                        view.redirectToStartPage(account);
                    }
                }
                if (view.switchOnVideoBox(account)) {
                    view.startVideo(account);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
