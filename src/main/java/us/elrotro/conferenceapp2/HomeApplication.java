/*
 * Sets up process-wide services once at start. It keeps the application context in a static field
 * for code that has no Context, then initialises the database, the image loader's default
 * configuration and Parse, in that order.
 */
package us.elrotro.conferenceapp2;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceappdemo.BuildConfig;

public class HomeApplication extends Application {

    private static Context context;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Database.initialize(context);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
        // Push goes through Parse, pointed at the conference server (the push server is not rebuilt).
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId("conferenceapp")
                .server(BuildConfig.SERVER_URL + "parse/")
                .build());
    }
}
