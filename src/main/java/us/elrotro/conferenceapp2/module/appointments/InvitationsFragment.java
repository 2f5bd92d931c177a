/*
 * Shows two lists of appointment invitations, those the current user received and those they sent,
 * read from AppointmentModel for the current user's id. onCreateView starts a server fetch and
 * fills both lists from local data right away. When the fetch finishes, the callback reloads both
 * lists, updates which sections are visible and pushes the new lists into the adapters. Tapping a
 * received invitation whose status is sent opens PreviewInvitationFragment, and the floating
 * button opens the users list flagged as coming from appointments.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceappdemo.R;

public class InvitationsFragment extends BaseNormalFragment {
    public static final String TAG = InvitationsFragment.class.getName();
    public static final String IDENTIFIER = "APPOINTMENTS_INVITATIONS";

    private List<AppointmentModel> invitationsSentByMe;
    private List<AppointmentModel> invitationsSentToMe;

    ListView contentToMeView;
    ListView contentByMeView;
    LinearLayout introView;
    LinearLayout mainContainer;
    LinearLayout ingoingContainer;
    LinearLayout outgoingContainer;

    private AppointmentsListAdapter listToMeAdapter;
    private AppointmentsListAdapter listByMeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fetch starts before the adapters exist; its callback uses both adapters, so it must
        // only run after this method has assigned them.
        fetchAllAppointments();

        setHasOptionsMenu(true);

        String myId = MainUserModel.getInstance().getUser().getId();

        // Local rows are shown immediately, so the screen is not empty while the fetch is in
        // flight.
        invitationsSentToMe = AppointmentModel.getAllSentToMe(myId);
        invitationsSentByMe = AppointmentModel.getAllSentByMe(myId);

        View view = inflater.inflate(R.layout.appointments_invitations_fragment, container, false);
        introView = (LinearLayout) view.findViewById(R.id.appointments_invitations_intro);
        contentToMeView = (ListView) view.findViewById(R.id.appointments_invitations_to_me_list);
        contentByMeView = (ListView) view.findViewById(R.id.appointments_invitations_by_me_list);

        // Sent invitations show the invitee (OUTGOING) and received ones the sender (INGOING).
        listByMeAdapter = new AppointmentsListAdapter(getActivity(), invitationsSentByMe, imageLoader, AppointmentsListAdapter.AdapterType.OUTGOING);
        // Each list gets its own listener that pauses image loading during scrolling and flinging.
        PauseOnScrollListener listenerByMe = new PauseOnScrollListener(imageLoader, true, true);
        contentByMeView.setOnScrollListener(listenerByMe);
        contentByMeView.setAdapter(listByMeAdapter);

        listToMeAdapter = new AppointmentsListAdapter(getActivity(), invitationsSentToMe, imageLoader, AppointmentsListAdapter.AdapterType.INGOING);
        PauseOnScrollListener listenerToMe = new PauseOnScrollListener(imageLoader, true, true);
        contentToMeView.setOnScrollListener(listenerToMe);
        contentToMeView.setAdapter(listToMeAdapter);

        contentToMeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AppointmentModel appointmentModel = listToMeAdapter.getItem(position);
                // Only invitations with status sent, compared ignoring case, open the preview;
                // other statuses ignore the tap. The model is assigned directly to the new
                // fragment's field rather than passed through arguments.
                if (appointmentModel != null && appointmentModel.getStatus().equalsIgnoreCase("sent")) {
                    PreviewInvitationFragment mFrag = new PreviewInvitationFragment();
                    mFrag.appointment = appointmentModel;
                    CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, PreviewInvitationFragment.class.getName(), PreviewInvitationFragment.class.getName());

                }

            }
        });

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.appointments_invitations_fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UsersListFragment mFrag = new UsersListFragment();
                Bundle args = new Bundle();
                // The users list receives this module's id and the is_from_appointments flag in
                // its arguments.
                args.putString("moduleId", mModuleId);
                args.putBoolean("is_from_appointments", true);
                mFrag.setArguments(args);
                CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, UsersListFragment.TAG, UsersListFragment.TAG);
            }
        });

        mainContainer = (LinearLayout) view.findViewById(R.id.appointments_main_container);
        ingoingContainer = (LinearLayout) view.findViewById(R.id.appointments_ingoing_container);
        outgoingContainer = (LinearLayout) view.findViewById(R.id.appointments_outgoing_container);

        // Runs after all container views are looked up, since it sets their visibility.
        setupViewsVisibility();

        return view;
    }

    /**
     * With both lists empty, only the intro is shown; otherwise the main container is shown and
     * each section appears only when its list has entries, so 0 received and 2 sent shows just the
     * outgoing section.
     */
    void setupViewsVisibility() {
        if (invitationsSentToMe.size() <= 0 && invitationsSentByMe.size() <= 0) {
            introView.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
        } else {
            introView.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            if (invitationsSentByMe.size() > 0) {
                outgoingContainer.setVisibility(View.VISIBLE);
            } else {
                outgoingContainer.setVisibility(View.GONE);
            }
            if (invitationsSentToMe.size() > 0) {
                ingoingContainer.setVisibility(View.VISIBLE);
            } else {
                ingoingContainer.setVisibility(View.GONE);
            }
        }
    }

    void fetchAllAppointments() {
        GetAppointmentsAsyncTask getAppointmentsAsyncTask = new GetAppointmentsAsyncTask();
        getAppointmentsAsyncTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The result is not checked: the lists are re-read from local data whether the
                // fetch succeeded or not, and visibility is updated before the adapters get the
                // new lists.
                String myId = MainUserModel.getInstance().getUser().getId();
                invitationsSentToMe = AppointmentModel.getAllSentToMe(myId);
                invitationsSentByMe = AppointmentModel.getAllSentByMe(myId);
                setupViewsVisibility();
                listByMeAdapter.setAppointments(invitationsSentByMe);
                listToMeAdapter.setAppointments(invitationsSentToMe);

            }
        });
    }
}
