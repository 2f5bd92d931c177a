/*
 * A screen module tagged "favorites" that reuses EventsListFragment and switches it to the main
 * user's favourite events.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;
import us.elrotro.conferenceapp2.module.events.EventsListFragment;

/**
 * Opens the main user's favourite events as a list.
 */
public final class FavoritesModule extends ScreenModule {

    public static final String TAG = "favorites";

    public FavoritesModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        // The flag goes into the bundle handed to newFragment. EventsListFragment reads this key
        // from its arguments to pick the favourites list.
        args.putBoolean(EventsListFragment.EXTRA_FAVOURITES, true);
        return new EventsListFragment();
    }
}
