package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * The social feed module: opens the news list of the module.
 */
public class NewsModule extends ScreenModule {

    public static final String TAG = "social_feed";

    public NewsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new NewsListFragment();
    }
}
