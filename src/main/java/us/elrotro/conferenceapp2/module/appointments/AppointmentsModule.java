package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * Opens the invitations, or the meetings when the action mode is MeetingsFragment.IDENTIFIER.
 */
public class AppointmentsModule extends ScreenModule {

    public static final String TAG = "appointments";

    public AppointmentsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return MeetingsFragment.IDENTIFIER.equals(getActionMode()) ? new MeetingsFragment() : new InvitationsFragment();
    }
}
