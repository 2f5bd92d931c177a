package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * The social feed module: opens the news list of the module.
 */
public class NewsModule extends BaseModule {

    public static final String TAG = "social_feed";

    public NewsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule(String moduleActionMode) {
    }

    @Override
    protected void prepareModule() {
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (id == null || id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("features", features);
        args.putString("moduleId", id);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
