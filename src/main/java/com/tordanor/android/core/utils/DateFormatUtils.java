package com.tordanor.android.core.utils;

import android.content.Context;
import android.support.v4.util.Pair;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and time texts of the EPG, catch-up and player screens, in the default time zone (which
 * the login sets to the user's).
 */
public class DateFormatUtils {
    /**
     * Length of one EPG time block.
     */
    private static final long PERIOD_LENGTH = TimeUnit.HOURS.toMillis(2);

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date getCurrentTime() {
        return new Date(getCurrentTimeMillis());
    }

    /**
     * Midnight at the start of the day holding the given time.
     */
    public static Date getDatePartAsDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addLong(Date date, long millis) {
        return new Date(date.getTime() + millis);
    }

    /**
     * The two-hour block (starting at an even hour) that holds the given time, as start and end.
     */
    public static Pair<Long, Long> getPeriod(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) / 2 * 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        return new Pair<>(start, start + PERIOD_LENGTH);
    }

    /**
     * "12:05 / 1:30:00": played time and length of a video.
     */
    public static String formProgrammeTimeString(long current, long length) {
        return formProgrammeTimeString(current) + " / " + formProgrammeTimeString(length);
    }

    /**
     * A duration as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formProgrammeTimeString(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formProgrammeTimeString(Context context, Programme programme) {
        return formCurrProgrammeDateString(context, programme.getStart()) + " - "
                + formCurrProgrammeDateString(context, programme.getStop());
    }

    /**
     * The time of day, in the device's 12 or 24 hour format.
     */
    public static String formCurrProgrammeDateString(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public static String formEpgDateString(Context context, Date date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }

    public static String formCatchUpTimeString(Context context, CatchupHelper catchup) {
        return formCurrProgrammeDateString(context, catchup.getStartDate()) + " - "
                + formCurrProgrammeDateString(context, catchup.getEndDate());
    }

    /**
     * The day on the first line, the time span on the second.
     */
    public static String formCatchUpTwoLineTimeString(Context context, CatchupHelper catchup) {
        return getDay(catchup.getStartDate()) + "\n" + formCatchUpTimeString(context, catchup);
    }

    /**
     * "16 Dec".
     */
    public static String getDay(Date date) {
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
    }

    /**
     * "16.12".
     */
    public static String getDayStr(Date date) {
        return new SimpleDateFormat("dd.MM", Locale.getDefault()).format(date);
    }

    /**
     * "Wed".
     */
    public static String getDayOfWeekString(Date date) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
    }

    /**
     * "16.12.2026".
     */
    public static String getExpirationDateFormat(long timeMillis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * The announcement token $expirationDate comes from the server as epoch milliseconds or as
     * "yyyy-MM-dd..."; it is shown like the account's expiration date. Any other text is kept.
     */
    public static String reformatAnnouncementDateToken(String date) {
        try {
            return getExpirationDateFormat(Long.parseLong(date.trim()));
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                serverFormat.setLenient(false);
                return getExpirationDateFormat(serverFormat.parse(date.trim()).getTime());
            } catch (ParseException notADate) {
                return date;
            }
        }
    }
}
