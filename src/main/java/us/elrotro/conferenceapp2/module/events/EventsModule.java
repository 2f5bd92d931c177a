package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.products.ItemsListModule;

/**
 * Opens the timetable: the module's events as a list.
 */
public final class EventsModule extends ItemsListModule {

    public static final String TAG = "timetables";

    public EventsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams, EventModel.TABLE_NAME);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new EventsListFragment();
    }
}
