/*
 * Opens the users list fragment through ScreenModule and, when MainUserModel asks for it, shows
 * the networking tutorial dialog on top of the list.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ScreenModule;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;

/**
 * Opens the attendees list; the first time, the networking tutorial is shown over it.
 */
public class NetworkingModule extends ScreenModule {

    public static final String TAG = "networking";

    public NetworkingModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new UsersListFragment();
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        // The list is launched first so the dialog appears over it; if super.launch throws, no
        // tutorial is shown.
        boolean opened = super.launch();
        if (MainUserModel.getInstance().showNetworkingTutorial()) {
            TutorialDialog.newInstance(TutorialDialog.NETWORKING_TUTORIAL_TYPE)
                    .show(MainFragmentActivity.getActivity().getSupportFragmentManager(), TutorialDialog.TAG);
        }
        // The return value comes from super.launch alone; showing the tutorial does not change it.
        return opened;
    }
}
