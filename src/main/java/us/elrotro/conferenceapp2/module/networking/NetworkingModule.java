package us.elrotro.conferenceapp2.module.networking;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;

/**
 * Opens the attendees list; the first time, the networking tutorial is shown over it.
 */
public class NetworkingModule extends BaseModule {

    public static final String TAG = "networking";

    public NetworkingModule(String id, Map<String, String> actionParams) {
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
        UsersListFragment fragment = new UsersListFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", id);
        args.putIntegerArrayList("features", features);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, tag, id);
        if (MainUserModel.getInstance().showNetworkingTutorial()) {
            TutorialDialog.newInstance(TutorialDialog.NETWORKING_TUTORIAL_TYPE)
                    .show(MainFragmentActivity.getActivity().getSupportFragmentManager(), TutorialDialog.TAG);
        }
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
