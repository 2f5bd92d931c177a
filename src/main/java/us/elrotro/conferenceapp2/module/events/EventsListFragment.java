/*
 * Fills the list inherited from ItemsListFragment with either the main user's favourites or the
 * events of the inherited mModuleId. Tapping a row opens EventDetailsFragment on the back stack.
 * showList returns the number of events it shows.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFavoritesListAdapter;
import us.elrotro.conferenceapp2.module.products.ItemsListFragment;

/**
 * The events of a timetable module, or the main user's favourite events when the argument
 * "favourites" is true. A tap opens the event's details.
 */
public class EventsListFragment extends ItemsListFragment {

    public static final String EXTRA_FAVOURITES = "favourites";

    @Override
    protected int showList() {
        // getArguments() must not be null here. A missing favourites key reads as false, so the
        // module's events are listed.
        List<EventModel> events = getArguments().getBoolean(EXTRA_FAVOURITES)
                ? MainUserModel.getInstance().getFavourites() : EventModel.getByModuleId(mModuleId);
        final UserProfileFavoritesListAdapter adapter = new UserProfileFavoritesListAdapter(getActivity(), events);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is final so the click listener can take the tapped event from the
                // same list it displays.
                EventModel e = adapter.getItem(position);
                EventDetailsFragment fragment = new EventDetailsFragment();
                Bundle args = new Bundle();
                // EventDetailsFragment receives the event through the keys moduleId and event_id.
                args.putString("moduleId", e.getModuleId());
                args.putString("event_id", e.getId());
                fragment.setArguments(args);
                CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
            }
        });
        return events.size();
    }
}
