/*
 * Shows one stored event and ties a checkbox to the favourite table. onCreateView loads the event
 * and fills in name, time range, place and note. It then adds one text line per speaker linked to
 * the event. The checkbox starts checked when a FavouriteModel row exists for the main user and
 * the event. Each toggle creates or deletes that row.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.speakers.SpeakerModel;
import us.elrotro.conferenceapp2.utils.DateUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * One event (argument "event_id"): name, time, place, note and speakers, with a toggle that marks
 * it as the main user's favourite.
 */
public class EventDetailsFragment extends BaseNormalFragment {

    public static final String TAG = EventDetailsFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        actionBarHelper.setLeftFlag(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_details_layout, container, false);
        // The event must exist, since its fields are read below without a null check. The start is
        // shown with its full date and the end only as a time, for example "03 Mar 2025 09:00 -
        // 10:30", so an end on a later day shows no date.
        final EventModel event = EventModel.get(getArguments().getString("event_id"));

        ((TextView) view.findViewById(R.id.event_name)).setText(event.getName());
        ((TextView) view.findViewById(R.id.event_time)).setText(
                DateUtils.longToDateString(getActivity(), event.getStart(), "dd MMM yyyy HH:mm") + " - "
                        + DateUtils.longToDateString(getActivity(), event.getEnd(), "HH:mm"));
        ((TextView) view.findViewById(R.id.event_place)).setText(event.getPlace() != null ? event.getPlace().getName() : "");
        ((TextView) view.findViewById(R.id.event_note)).setText(event.getNote());

        LinearLayout speakers = (LinearLayout) view.findViewById(R.id.event_speakers);
        for (SpeakerModel speaker : SpeakerModel.getAllForEvent(event.getId())) {
            TextView speakerView = new TextView(getActivity());
            // Each speaker becomes one line of the form "name (role, organization)", in the order
            // getAllForEvent returns them.
            speakerView.setText(speaker.getName() + " (" + speaker.getRole() + ", " + speaker.getOrganization() + ")");
            speakers.addView(speakerView);
        }

        final String userId = MainUserModel.getInstance().getId();
        CheckBox favourite = (CheckBox) view.findViewById(R.id.event_favourite);
        // The initial state is set before the listener is attached, so showing the screen does not
        // create or delete a favourite.
        favourite.setChecked(FavouriteModel.get(userId, event.getId()) != null);
        favourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // The row is read again on each toggle. Checking when a row already exists, or
                // unchecking when none does, changes nothing, so no duplicate favourite is
                // created.
                FavouriteModel current = FavouriteModel.get(userId, event.getId());
                if (isChecked && current == null) {
                    FavouriteModel.create(userId, event.getId());
                } else if (!isChecked && current != null) {
                    current.delete();
                }
            }
        });
        return view;
    }
}
