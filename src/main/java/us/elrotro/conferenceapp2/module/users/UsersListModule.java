/*
 * Opens the attendees list under the users_list tag. The screen is a new UsersListFragment from
 * the networking package, and the args Bundle is not used for it.
 */
package us.elrotro.conferenceapp2.module.users;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;

/**
 * Opens the attendees list.
 */
public class UsersListModule extends ScreenModule {

    public static final String TAG = "users_list";

    public UsersListModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new UsersListFragment();
    }
}
