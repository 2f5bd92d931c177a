/*
 * Shows one received appointment and sends the user's answer. The appointment field must be set
 * before the view is created, since onCreateView uses it without a null check. Its venue and
 * source user are looked up from their tables. Accept and decline both go through answer(), which
 * PUTs an empty data object and, on success, stores the new status locally and closes the screen.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * A received invitation: who, the message, room and time, to accept or decline.
 */
public class PreviewInvitationFragment extends BaseNormalFragment {

    /**
     * Package-private and not read from arguments; the code that opens this screen assigns it.
     */
    AppointmentModel appointment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        actionBarHelper.setLeftFlag(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointments_preview_invitation_fragment, container, false);
        // The venue is the first id in the appointment's venue list and must exist, because its
        // getters are called next.
        AppointmentVenueModel venue = appointment.getAppointmentVenue();
        ((TextView) view.findViewById(R.id.preview_user_name)).setText(appointment.getSourceUser().getName());
        ((TextView) view.findViewById(R.id.preview_message)).setText(appointment.getMessage());
        ((TextView) view.findViewById(R.id.preview_place)).setText(venue.getPlaceName());
        ((TextView) view.findViewById(R.id.preview_date_time)).setText(venue.getDateTime());
        view.findViewById(R.id.preview_accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("accept", AppointmentModel.STATUS_ACCEPTED);
            }
        });
        view.findViewById(R.id.preview_decline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer("decline", "declined");
            }
        });
        return view;
    }

    private void answer(String action, final String status) {
        // For example, id "42" with the accept action gives CONFIGURATION_DOMAIN +
        // "appointments/42/accept".
        String url = Constant.CONFIGURATION_DOMAIN + "appointments/" + appointment.getId() + "/" + action;
        new SendAppointmentAsyncTask(url, "{\"data\":{}}", true).executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The local status is saved even if the screen has gone. An answered invitation
                // then has status accepted or declined, so it leaves the sent lists. Only the UI
                // steps are guarded by isFragmentVisible().
                if ((Boolean) result) {
                    appointment.setStatus(status);
                    appointment.save();
                    if (isFragmentVisible()) {
                        getFragmentManager().popBackStack();
                    }
                } else if (isFragmentVisible()) {
                    Toast.makeText(getActivity(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
