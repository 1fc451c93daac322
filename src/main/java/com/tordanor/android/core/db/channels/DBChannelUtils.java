/*
 * Holds the SQL for two tables, one for channels keyed by channel id and one for watch spans that
 * point at them, along with the helpers that write to and read from them. addInWatchedList upserts
 * the channel and then appends a span whose two times are epoch milliseconds.
 * getMostWatchedChannels sums span lengths per channel and returns at most ten. fillDBChannelModel
 * turns a cursor row into a TVChannel-backed model and is public so that other queries over joined
 * rows can reuse it. Both entry points open the database from the DBHelper and close it
 * themselves.
 */
package com.tordanor.android.core.db.channels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel table and the table of watched spans behind the most-watched list.
 */
public class DBChannelUtils {
    private static final int MOST_WATCHED_CHANNELS_COUNT = 10;

    private static final String DB_TABLE_CHANNEL = "channel";
    private static final String DB_TABLE_CHANNEL_WATCH = "channel_watch";

    private static final String DB_CHANNEL_FIELD_ID = "id";
    private static final String DB_CHANNEL_FIELD_NAME = "name";
    private static final String DB_CHANNEL_FIELD_NUMBER = "channel_number";
    private static final String DB_CHANNEL_FIELD_EPG_ID = "epg_id";
    private static final String DB_CHANNEL_FIELD_LOCKED = "locked";
    private static final String DB_CHANNEL_FIELD_LOGO_URL = "logo_url";

    private static final String DB_WATCH_FIELD_CHANNEL_ID = "channel_id";
    private static final String DB_WATCH_FIELD_FROM = "watched_from";
    private static final String DB_WATCH_FIELD_TO = "watched_to";

    /**
     * No column may be named like a catch-up column the catch-up query reads unqualified
     * (watched, start).
     */
    public static final String DB_SQL_CREATE_CHANNEL_TABLE = "CREATE TABLE " + DB_TABLE_CHANNEL + "("
            + DB_CHANNEL_FIELD_ID + " INTEGER PRIMARY KEY, "
            + DB_CHANNEL_FIELD_NAME + " TEXT, "
            + DB_CHANNEL_FIELD_NUMBER + " INTEGER, "
            + DB_CHANNEL_FIELD_EPG_ID + " TEXT, "
            + DB_CHANNEL_FIELD_LOCKED + " INTEGER, "
            + DB_CHANNEL_FIELD_LOGO_URL + " TEXT)";
    /**
     * The table has no primary key, so storing the same span twice gives two rows, and that span
     * counts twice in the total.
     */
    public static final String DB_SQL_CREATE_CHANNEL_WATCH_TABLE = "CREATE TABLE " + DB_TABLE_CHANNEL_WATCH + "("
            + DB_WATCH_FIELD_CHANNEL_ID + " INTEGER REFERENCES " + DB_TABLE_CHANNEL + "(" + DB_CHANNEL_FIELD_ID + ") "
            + "ON UPDATE CASCADE ON DELETE CASCADE, "
            + DB_WATCH_FIELD_FROM + " INTEGER, "
            + DB_WATCH_FIELD_TO + " INTEGER)";
    public static final String DB_SQL_DROP_CHANNEL_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_CHANNEL;
    public static final String DB_SQL_DROP_CHANNEL_WATCH_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE_CHANNEL_WATCH;

    /**
     * Each span adds its end minus its start; for example, spans of 30 and 15 minutes give a total
     * of 2,700,000 ms. The inner join leaves out channels that were never watched.
     */
    private static final String DB_SQL_SELECT_MOST_WATCHED = "SELECT channel.*, SUM("
            + DB_WATCH_FIELD_TO + " - " + DB_WATCH_FIELD_FROM + ") AS total FROM " + DB_TABLE_CHANNEL
            + " INNER JOIN " + DB_TABLE_CHANNEL_WATCH + " ON channel.id = channel_watch.channel_id"
            + " GROUP BY channel.id ORDER BY total DESC LIMIT " + MOST_WATCHED_CHANNELS_COUNT;

    /**
     * Adds the channel row, or refreshes it when the channel is already there. The row is never
     * replaced, since that would delete its history through the cascades.
     */
    public static void insertIntoOpenedDBChannel(SQLiteDatabase db, DBChannelModel model) {
        Channel channel = model.getChannel();
        ContentValues values = new ContentValues();
        values.put(DB_CHANNEL_FIELD_ID, channel.getId());
        values.put(DB_CHANNEL_FIELD_NAME, channel.getName());
        values.put(DB_CHANNEL_FIELD_NUMBER, channel.getChannelNumber());
        values.put(DB_CHANNEL_FIELD_EPG_ID, channel.getEpgId());
        // The boolean is stored as 1 or 0, which fillDBChannelModel reads back as an int compared
        // with 0.
        values.put(DB_CHANNEL_FIELD_LOCKED, channel.isLocked());
        values.put(DB_CHANNEL_FIELD_LOGO_URL, channel.getLogoUrl());
        // With CONFLICT_IGNORE an existing id makes the insert return -1, and only then is the row
        // updated in place by id.
        if (db.insertWithOnConflict(DB_TABLE_CHANNEL, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            db.update(DB_TABLE_CHANNEL, values, DB_CHANNEL_FIELD_ID + " = ?", new String[]{String.valueOf(channel.getId())});
        }
    }

    /**
     * Reads the channel columns of the cursor's current row, which may be a joined one.
     */
    public static DBChannelModel fillDBChannelModel(Cursor cursor) {
        TVChannel channel = new TVChannel();
        // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail at once; a
        // joined cursor should expose each of these names only once.
        channel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_ID)));
        channel.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_NAME)));
        channel.setChannelNumber(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_NUMBER)));
        channel.setEpgId(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_EPG_ID)));
        channel.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_LOCKED)) != 0);
        channel.setLogoUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_FIELD_LOGO_URL)));
        // A model built here carries no watch span.
        return new DBChannelModel(channel);
    }

    /**
     * Stores the channel and the span it was watched.
     */
    public static void addInWatchedList(DBHelper dbHelper, DBChannelModel model) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The channel row is written first so that the span's foreign key has a row to point at.
        insertIntoOpenedDBChannel(db, model);
        ContentValues values = new ContentValues();
        values.put(DB_WATCH_FIELD_CHANNEL_ID, model.getChannel().getId());
        // Both watch times must be set, as they are by the three-argument constructor, because
        // getTime is called on each; storing milliseconds lets the query's subtraction yield a
        // duration.
        values.put(DB_WATCH_FIELD_FROM, model.getWatchedFrom().getTime());
        values.put(DB_WATCH_FIELD_TO, model.getWatchedTo().getTime());
        db.insert(DB_TABLE_CHANNEL_WATCH, null, values);
        // This closes the instance obtained from the helper, so the next call opens it again.
        db.close();
    }

    /**
     * The channels watched longest in total, longest first.
     */
    public static List<DBChannelModel> getMostWatchedChannels(DBHelper dbHelper) {
        List<DBChannelModel> channels = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DB_SQL_SELECT_MOST_WATCHED, null);
        // moveToNext starts before the first row and walks every result; an empty history gives an
        // empty list.
        while (cursor.moveToNext()) {
            channels.add(fillDBChannelModel(cursor));
        }
        cursor.close();
        db.close();
        return channels;
    }
}
