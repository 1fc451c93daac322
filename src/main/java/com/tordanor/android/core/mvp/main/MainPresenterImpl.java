package com.tordanor.android.core.mvp.main;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.mvp.ViewPresenter;
import com.tordanor.android.core.network.RequestEngine;

/**
 * Fetches the account for the main screen. On the first creation of the screen it then opens the
 * page its caller asked for, or else the account's start page; later fetches (after recreation)
 * only refresh the account.
 */
public class MainPresenterImpl extends ViewPresenter<MainView> implements MainPresenter {

    public MainPresenterImpl(AppTordanor appTordanor, MainView view) {
        super(appTordanor, view);
    }

    @Override
    public void getAccount() {
        RequestEngine.getInstance(appTordanor).getAccount(new Callback<UserAccount>() {
            @Override
            protected void loaded(UserAccount account) {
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
}
