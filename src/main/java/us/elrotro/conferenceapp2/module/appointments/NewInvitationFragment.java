/*
 * Collects an invitation for one user and sends it to the server. onCreate loads the target user
 * from the EXTRA_USER_ID argument, and onCreateView binds the form and the send button. send()
 * turns the picked date and time into a UTC timestamp, wraps the fields with
 * ServerManager.prepareJSONDataString and posts them through SendAppointmentAsyncTask. A failed
 * request leaves the form open and shows the internet error.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * A new invitation to the user picked in the attendees list: message, room and time, sent to the
 * server. Once sent, the screen from which the user was picked shows again.
 */
public class NewInvitationFragment extends BaseNormalFragment {
    public static final String TAG = NewInvitationFragment.class.getName();
    public static final String EXTRA_USER_ID = "user_id";

    private UserModel user;
    private EditText messageEt;
    private EditText roomEt;
    private DatePicker datePicker;
    private TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        actionBarHelper.setLeftFlag(1);
        // The user is looked up once here. onCreateView then calls user.getName(), so the argument
        // must name a stored user.
        user = UserModel.get(getArguments().getString(EXTRA_USER_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.appointments_new_invitation_fragment, container, false);
        ((TextView) view.findViewById(R.id.new_invitation_user_name)).setText(user.getName());
        messageEt = (EditText) view.findViewById(R.id.new_invitation_message);
        roomEt = (EditText) view.findViewById(R.id.new_invitation_room);
        datePicker = (DatePicker) view.findViewById(R.id.new_invitation_date);
        timePicker = (TimePicker) view.findViewById(R.id.new_invitation_time);
        view.findViewById(R.id.new_invitation_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        Calendar date = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the picked time is read as
        // local time. DatePicker and Calendar both count months from zero, so the month passes
        // straight through. Seconds are set to 0 here and milliseconds on the next line, so the
        // sent value always ends in ":00.000Z".
        date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        date.set(Calendar.MILLISECOND, 0);
        // The formatter runs in UTC. For example, 14:30 picked on a device two hours ahead of UTC
        // is sent as 12:30:00.000Z on that day.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String json;
        try {
            JSONObject data = new JSONObject();
            data.put("app_id", String.valueOf(Constant.APP_ID));
            data.put("component_id", mModuleId);
            data.put("source_user_id", MainUserModel.getInstance().getId());
            data.put("target_user_id", user.getId());
            data.put("message", messageEt.getText().toString());
            data.put("room", roomEt.getText().toString());
            data.put("date", utc.format(date.getTime()));
            // mModuleId comes from BaseNormalFragment and sends the appointments module's id as
            // component_id.
            json = ServerManager.prepareJSONDataString(data);
        } catch (JSONException e) {
            // On a JSONException nothing is sent and no message is shown.
            return;
        }
        // The last argument false makes the task POST to the appointments endpoint.
        new SendAppointmentAsyncTask(Constant.CONFIGURATION_DOMAIN + "appointments", json, false).executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task may finish after the screen has been left; this guard skips all UI work
                // then.
                if (!isFragmentVisible()) {
                    return;
                }
                if ((Boolean) result) {
                    // POP_BACK_STACK_INCLUSIVE removes the entry named UsersListFragment.TAG and
                    // everything above it, closing both the list and this form. This needs a
                    // back-stack entry with that name.
                    getFragmentManager().popBackStack(UsersListFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    Toast.makeText(getActivity(), StringUtils.getInternetError(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
