/*
 * Gives the localised "no internet" message from the app's resources, for callers without a
 * Context.
 */
package us.elrotro.conferenceapp2.utils;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceappdemo.R;

public class StringUtils {

    public static String getInternetError() {
        return HomeApplication.getContext().getString(R.string.common_internet_error);
    }
}
