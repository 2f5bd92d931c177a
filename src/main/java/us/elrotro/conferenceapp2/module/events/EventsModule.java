/*
 * A screen module tagged "timetables" whose fragment is an EventsListFragment. It leaves args
 * unchanged, so the list shows the module's events and not the favourites.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * Opens the timetable: the module's events as a list.
 */
public final class EventsModule extends ScreenModule {

    public static final String TAG = "timetables";

    public EventsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new EventsListFragment();
    }
}
