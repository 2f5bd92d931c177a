package us.elrotro.conferenceapp2.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are epoch milliseconds; callers holding text parse it with Long.parseLong first.
 */
public class DateUtils {

    public static String longToDateString(Context context, long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "5 minutes ago", "2 days ago"... relative to now. */
    public static String getTimeAgo(Context context, long time) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
