package com.tordanor.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.db.channels.DBChannelUtils;

/**
 * The local history database: the channels seen, the times they were watched, and the catch-ups
 * played. Foreign keys are on, so deleting or re-keying a channel carries over to its rows.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tordanor.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBChannelUtils.DB_SQL_CREATE_CHANNEL_TABLE);
        db.execSQL(DBChannelUtils.DB_SQL_CREATE_CHANNEL_WATCH_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_CREATE_CATCHUP_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_CREATE_CATCHUP_START_DATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DBCatchUpUtils.DB_SQL_DROP_CATCHUP_TABLE);
        db.execSQL(DBChannelUtils.DB_SQL_DROP_CHANNEL_WATCH_TABLE);
        db.execSQL(DBChannelUtils.DB_SQL_DROP_CHANNEL_TABLE);
        onCreate(db);
    }

    /**
     * Called at start-up: creates the database when needed and drops the catch-ups that are past
     * their lifetime.
     */
    public void prepare() {
        DBCatchUpUtils.clearOldCatchUps(this);
    }
}
