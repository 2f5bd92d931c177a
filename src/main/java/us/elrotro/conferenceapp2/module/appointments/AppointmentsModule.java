package us.elrotro.conferenceapp2.module.appointments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ScreenModule;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.menu.MenuModel;

/**
 * Opens the invitations, or the meetings when the action mode is MeetingsFragment.IDENTIFIER.
 * Both need a user: logged out, the login gate opens first and the screen follows the login.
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

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (MainUserModel.getInstance().isLogged()) {
            return super.launch();
        }
        Map<String, String> map = new HashMap<String, String>();
        MenuModel row = MenuModel.getByModuleId(id);
        if (row != null) {
            // The gate selects this row again when it opens the screen.
            map.put("menu_row_position", String.valueOf(row.getId() - 1));
        }
        AuthorisationModule authMod = new AuthorisationModule(TAG, id, map);
        authMod.prepareModule(new ModuleListener() {
            @Override
            public void onModuleActionFinished() {
                try {
                    AppointmentsModule.super.launch();
                } catch (ModuleNotPreparedException e) {
                    e.printStackTrace();
                }
            }
        });
        return authMod.launch();
    }
}
