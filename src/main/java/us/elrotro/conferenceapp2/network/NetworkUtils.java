/*
 * Reports whether the device has a connected network, using the application context's
 * ConnectivityManager.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import us.elrotro.conferenceapp2.HomeApplication;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) HomeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; a network that exists but is
        // not yet connected also returns false.
        return info != null && info.isConnected();
    }
}
