/*
 * Shows the current user's meetings in one list built from AppointmentModel.getAllMeetings, with
 * an intro view in place of the list when there are none. Local rows are displayed first, then a
 * server fetch runs and its callback reloads the meetings, updates visibility and hands the new
 * list to the adapter. The floating button opens the users list with this module's id and the
 * is_from_appointments flag.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceappdemo.R;

public class MeetingsFragment extends BaseNormalFragment {
    public static final String TAG = MeetingsFragment.class.getName();
    public static final String IDENTIFIER = "APPOINTMENTS_MEETINGS";

    private List<AppointmentModel> meetings;

    private ListView contentView;
    private LinearLayout introView;

    private AppointmentsListAdapter meetingsListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        meetings = new ArrayList<>();

        // The local list is shown before the fetch, so the screen reflects stored meetings at
        // once.
        meetings = AppointmentModel.getAllMeetings();

        View view = inflater.inflate(R.layout.appointments_meetings_fragment, container, false);
        introView = (LinearLayout) view.findViewById(R.id.appointments_meetings_intro);
        contentView = (ListView) view.findViewById(R.id.appointments_meetings_list);

        // MEETINGS mode shows, for each row, whichever party is not the current user.
        meetingsListAdapter = new AppointmentsListAdapter(getActivity(), meetings, imageLoader, AppointmentsListAdapter.AdapterType.MEETINGS);
        PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
        contentView.setOnScrollListener(listener);
        contentView.setAdapter(meetingsListAdapter);

        // Needs the meetings list and both views assigned first, since it reads the size and
        // toggles the views.
        setupViewsVisibility();

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.appointments_meetings_fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UsersListFragment mFrag = new UsersListFragment();
                Bundle args = new Bundle();
                args.putString("moduleId", mModuleId);
                args.putBoolean("is_from_appointments", true);
                mFrag.setArguments(args);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, UsersListFragment.TAG, UsersListFragment.TAG);
            }
        });

        // Started last, after the adapter is assigned, which the fetch callback relies on.
        fetchAllMeetings();

        return view;
    }

    void fetchAllMeetings() {
        GetAppointmentsAsyncTask getAppointmentsAsyncTask = new GetAppointmentsAsyncTask();
        getAppointmentsAsyncTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The fetch result is ignored; meetings are re-read locally on success and failure
                // alike.
                meetings = AppointmentModel.getAllMeetings();
                setupViewsVisibility();
                meetingsListAdapter.setAppointments(meetings);

            }
        });
    }

    /**
     * Exactly one of the intro and the list is visible: the list when there is at least one
     * meeting, the intro when there are none.
     */
    void setupViewsVisibility() {
        if (meetings.size() > 0) {
            introView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            introView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }
}
