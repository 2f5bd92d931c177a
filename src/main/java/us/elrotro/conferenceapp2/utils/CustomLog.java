/*
 * Writes debug logs only in debug builds; in release builds each call does nothing.
 */
package us.elrotro.conferenceapp2.utils;

import android.util.Log;

import us.elrotro.conferenceappdemo.BuildConfig;

public class CustomLog {

    public static void debug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }
}
