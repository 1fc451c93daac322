/*
 * Keeps catch-up recordings in a SQLite table named catchup, each row tied to a channel row and
 * flagged as watched or not. insertCatchUp writes the channel and then the catch-up; updateCatchUp
 * and deleteCatchUp act on one row by id. clearOldCatchUps removes rows whose start is older than
 * the lifetime, and getLastWatchedCatchUp joins watched rows with their channels into models. Each
 * method gets a database from the DBHelper, runs one statement or query, and closes that database
 * before returning.
 */
package com.tordanor.android.core.db.catchup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBCatchUpUtils {
    /**
     * days of catchup lifetime. Method {@link #clearOldCatchUps(DBHelper) clearOldCatchUps}
     * use this value.
     */
    private final static int DAYS_COUNT_FOR_CATCHUP_LIFE = 10;

    //db_table
    private final static String DB_TABLE_CATCHUP = "catchup";

    //db_fields
    private final static String DB_CATCHUP_TABLE_FIELD_ID = "id";
    /**
     * Each column has an alias for the joined query, because channel.* also supplies an id column;
     * the aliases let getLastWatchedCatchUp read catch-up values without mixing them up with
     * channel ones.
     */
    private final static String DB_CATCHUP_TABLE_FIELD_ID_ALIAS = "catch_up_id";
    private final static String DB_CATCHUP_TABLE_FIELD_NAME = "name";
    private final static String DB_CATCHUP_TABLE_FIELD_NAME_ALIAS = "catch_up_name";
    private final static String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID = "channel_id";
    private final static String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS = "catch_up_channel_id";
    private final static String DB_CATCHUP_TABLE_FIELD_VIDEO_URL = "video_url";
    private final static String DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS = "catch_up_video_url";
    /**
     * Start and end hold epoch milliseconds from Date.getTime, so they compare directly with the
     * millisecond cutoff in clearOldCatchUps.
     */
    private final static String DB_CATCHUP_TABLE_FIELD_START_DATE = "start";
    private final static String DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS = "catch_up_start";
    private final static String DB_CATCHUP_TABLE_FIELD_END_DATE = "end";
    private final static String DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS = "catch_up_end";
    private final static String DB_CATCHUP_TABLE_FIELD_WATCHED = "watched";
    private final static String DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS = "catch_up_watched";
    /**
     * id is an INTEGER PRIMARY KEY, so a second row with the same id conflicts. Deleting or
     * renumbering a channel cascades to its catch-ups when SQLite foreign key enforcement is on
     * for the connection.
     */
    public final static String DB_SQL_CREATE_CATCHUP_TABLE = "CREATE TABLE " +
            DB_TABLE_CATCHUP +
            "(" +
            DB_CATCHUP_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, " +
            DB_CATCHUP_TABLE_FIELD_NAME + " TEXT, " +
            DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " INTEGER, " +
            DB_CATCHUP_TABLE_FIELD_VIDEO_URL + " TEXT, " +
            DB_CATCHUP_TABLE_FIELD_START_DATE + " INTEGER, " +
            DB_CATCHUP_TABLE_FIELD_END_DATE + " INTEGER, " +
            DB_CATCHUP_TABLE_FIELD_WATCHED + " INTEGER,  " +
            "FOREIGN KEY (" +
            DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + ") " +
            "REFERENCES channel(id) " +
            "ON UPDATE CASCADE " +
            "ON DELETE CASCADE " +
            ")";
    public final static String DB_SQL_DROP_CATCHUP_TABLE = " DROP TABLE IF EXISTS " + DB_TABLE_CATCHUP;

    //indexes
    private static final String DB_CATCH_UP_INDEX_START_DATE_NAME = "start_date_index";
    /**
     * Indexes start, the column that clearOldCatchUps filters on and the watched query sorts by.
     */
    public static final String DB_SQL_CREATE_CATCHUP_START_DATE_INDEX = "CREATE INDEX " +
            DB_CATCH_UP_INDEX_START_DATE_NAME +
            " ON " +
            DB_TABLE_CATCHUP +
            " ( " +
            DB_CATCHUP_TABLE_FIELD_START_DATE +
            " )";

    /**
     * Reuses the lifetime constant as the row limit, so changing DAYS_COUNT_FOR_CATCHUP_LIFE also
     * changes how many watched catch-ups are returned, ten at present.
     */
    private static final String DB_SELECT_WATCHED_CATCHUPS_LIMIT = " " + DAYS_COUNT_FOR_CATCHUP_LIFE + " ";
    /**
     * Newest start comes first; the INNER JOIN leaves out any watched catch-up whose channel row
     * is missing.
     */
    private final static String DB_SQL_SELECT_WATCHED_CATCHUPS = "SELECT channel.*, " +
            "catchup.id AS " + DB_CATCHUP_TABLE_FIELD_ID_ALIAS +
            ", catchup.name AS " + DB_CATCHUP_TABLE_FIELD_NAME_ALIAS +
            ", catchup.channel_id AS " + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS +
            ", catchup.video_url AS " + DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS +
            ", catchup.start AS " + DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS +
            ", catchup.end AS " + DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS +
            ", catchup.watched AS " + DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS +
            " FROM " + DB_TABLE_CATCHUP +
            " INNER JOIN channel ON channel.id=catchup.channel_id" +
            " WHERE watched = 1 " +
            " ORDER BY start DESC " +
            " LIMIT " + DB_SELECT_WATCHED_CATCHUPS_LIMIT;

    /**
     * Builds a full row from the helper; getStartDate and getEndDate must be non-null because
     * their getTime is called. Both insert and update use it, so an update rewrites every column.
     */
    private static ContentValues createCatchUpContentValues(Date calendarDate, CatchupHelper catchup, boolean isWatched) {
        ContentValues catchUpCV = new ContentValues();
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_ID, catchup.getId());
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_NAME, catchup.getName());
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_CHANNEL_ID, catchup.getChannelId());
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_VIDEO_URL, catchup.getVideoUrl());
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_START_DATE, catchup.getStartDate().getTime());
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_END_DATE, catchup.getEndDate().getTime());
        // The boolean is stored as 1 or 0, which matches the watched = 1 filter in the select
        // query.
        catchUpCV.put(DB_CATCHUP_TABLE_FIELD_WATCHED, isWatched);
        return catchUpCV;
    }

    public static void insertCatchUp(DBHelper catchUpDBHelper, TVChannel channel, Date calendarDate, CatchupHelper catchup, boolean isWatched) {
        SQLiteDatabase writableDb = catchUpDBHelper.getWritableDatabase();
        // The channel row is written first so that channel_id has a matching channel, which both
        // the foreign key and the INNER JOIN in the watched query rely on.
        DBChannelModel currentDbChannel = new DBChannelModel(channel);
        DBChannelUtils.insertIntoOpenedDBChannel(writableDb, currentDbChannel);
        ContentValues catchUpCV = createCatchUpContentValues(calendarDate, catchup, isWatched);
        Log.d("DBCatchUpUtils", "insertCatchUp contentValues = " + catchUpCV);
        // CONFLICT_IGNORE leaves an existing row with the same id untouched, so a repeat insert
        // cannot flip watched; updateCatchUp is needed for that.
        writableDb.insertWithOnConflict(DB_TABLE_CATCHUP, null, catchUpCV, SQLiteDatabase.CONFLICT_IGNORE);
        writableDb.close();
    }


    /**
     * Rewrites the row whose id equals catchup.getId(); if no such row exists, nothing is written,
     * since update does not insert.
     */
    public static void updateCatchUp(DBHelper catchUpDBHelper, Date calendarDate, CatchupHelper catchup, boolean isWatched) {
        SQLiteDatabase writableDb = catchUpDBHelper.getWritableDatabase();
        ContentValues catchUpCV = createCatchUpContentValues(calendarDate, catchup, isWatched);
        String whereClause = DB_CATCHUP_TABLE_FIELD_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(catchup.getId())};
        writableDb.update(DB_TABLE_CATCHUP, catchUpCV, whereClause, whereArgs);
        writableDb.close();
    }

    /**
     * An id that is absent deletes nothing and raises no error.
     */
    public static void deleteCatchUp(DBHelper catchUpDBHelper, long catchUpId) {
        SQLiteDatabase writableDb = catchUpDBHelper.getWritableDatabase();
        String whereClause = DB_CATCHUP_TABLE_FIELD_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(catchUpId)};
        writableDb.delete(DB_TABLE_CATCHUP, whereClause, whereArgs);
        writableDb.close();
    }

    public static void clearOldCatchUps(DBHelper catchUpDBHelper) {
        SQLiteDatabase writableDb = catchUpDBHelper.getWritableDatabase();
        String whereClause = DB_CATCHUP_TABLE_FIELD_START_DATE + " < ?";
        // The cutoff is now minus 1000*3600*24*10 = 864,000,000 ms, so at now = 1,000,000,000,000
        // every row with a start before 999,136,000,000 is deleted, watched or not. The long
        // literals keep the product in long arithmetic, which matters once the day count exceeds
        // 24.
        long lastTimeForCatchUpClear = DateFormatUtils.getCurrentTimeMillis() - 1000L * 3600L * 24L * DAYS_COUNT_FOR_CATCHUP_LIFE;// days
        String[] whereArgs = new String[]{String.valueOf(lastTimeForCatchUpClear)};
        int count = writableDb.delete(DB_TABLE_CATCHUP, whereClause, whereArgs);
        Log.d("DB", " CatchUps deleted " + count);
        writableDb.close();
    }

    /**
     * Returns an empty list, never null, when no row matches; each element pairs a channel model,
     * read by DBChannelUtils.fillDBChannelModel from the same cursor row, with a CatchupHelper
     * filled from the aliased columns.
     */
    public static List<DBChannelCatchUpModel> getLastWatchedCatchUp(DBHelper catchUpDBHelper) {
        List<DBChannelCatchUpModel> allCatchUpModels = new ArrayList<>();
        SQLiteDatabase readableDb = catchUpDBHelper.getReadableDatabase();
        Cursor fullCatchUpCursor = readableDb.rawQuery(DB_SQL_SELECT_WATCHED_CATCHUPS, null);
        Log.d("DBCatchUpUtils", "getLastWatchedCatchUp cursor = " + fullCatchUpCursor.toString() + " " + fullCatchUpCursor.getCount());
        // moveToFirst is false on an empty cursor, so the do-while body runs only when at least
        // one row exists.
        if (fullCatchUpCursor.moveToFirst()) {
            do {
                DBChannelModel channelModel = DBChannelUtils.fillDBChannelModel(fullCatchUpCursor);
                CatchupHelper catchup = new CatchupHelper();
                catchup.setId(fullCatchUpCursor.getLong(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_ID_ALIAS)));
                catchup.setName(fullCatchUpCursor.getString(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_NAME_ALIAS)));
                catchup.setChannelId(fullCatchUpCursor.getLong(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS)));
                catchup.setVideoUrl(fullCatchUpCursor.getString(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS)));
                catchup.setStartDate(new Date(fullCatchUpCursor.getLong(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS))));
                catchup.setEndDate(new Date(fullCatchUpCursor.getLong(fullCatchUpCursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS))));
                DBChannelCatchUpModel fullDBCatchUpModel = new DBChannelCatchUpModel();
                fullDBCatchUpModel.setCatchupHelper(catchup);
                fullDBCatchUpModel.setChannel(channelModel);
                Log.d("DBCatchUpUtils", "getLastWatchedCatchUp catchupHelper = " + catchup);
                allCatchUpModels.add(fullDBCatchUpModel);
            } while (fullCatchUpCursor.moveToNext());
        }
        // Cursor and database are closed only after every row has been copied into plain objects,
        // so the returned list stays usable.
        fullCatchUpCursor.close();
        readableDb.close();
        return allCatchUpModels;
    }
}
