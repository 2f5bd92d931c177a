package us.elrotro.conferenceapp2.managers;

import android.content.Context;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Analytics is not rebuilt here: screens and events go to the log.
 */
public class GoogleAnalyticsManager {

    private static final String TAG = "Analytics";

    public static void logScreen(Context context, String screenName) {
        CustomLog.debug(TAG, "screen: " + screenName);
    }

    public static void logEvent(Context context, String action, String label) {
        CustomLog.debug(TAG, "event: " + action + (label != null ? " (" + label + ")" : ""));
    }
}
