/*
 * Fetches the account for the main screen, until onDestroy is called.
 */
package com.tordanor.android.core.mvp.main;

public interface MainPresenter {
    void getAccount();

    void onDestroy();
}
