package com.tordanor.android.core.ui.common.announcement;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that shows the account's announcements; each front-end has its own.
 */
public abstract class AnnounceActivity extends AppCompatActivity {
}
