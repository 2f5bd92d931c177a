package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Opens the invitations, or the meetings when the action mode is MeetingsFragment.IDENTIFIER.
 */
public class AppointmentsModule extends BaseModule {

    public static final String TAG = "appointments";

    public AppointmentsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule(String mode) {
    }

    @Override
    protected void prepareModule() {
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        Fragment fragment = MeetingsFragment.IDENTIFIER.equals(getActionMode()) ? new MeetingsFragment() : new InvitationsFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", id);
        args.putIntegerArrayList("features", features);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
