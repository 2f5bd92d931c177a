package us.elrotro.conferenceapp2.module.users;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

/**
 * Opens the attendees list.
 */
public class UsersListModule extends BaseModule {

    public static final String TAG = "users_list";

    public UsersListModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule(String mode) {
    }

    @Override
    protected void prepareModule() {
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", id);
        args.putIntegerArrayList("features", features);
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
