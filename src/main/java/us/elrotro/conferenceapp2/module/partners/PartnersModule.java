package us.elrotro.conferenceapp2.module.partners;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Launches the partners list (sponsors or exhibitors layout) of a partners module.
 */
public class PartnersModule extends BaseModule {

	public static final String TAG = "partners";

	public PartnersModule(String id, Map<String, String> actionParams) {
		super(TAG, id, actionParams);
	}

	@Override
	protected void prepareModule(String moduleActionMode) {
	}

	@Override
	protected void prepareModule() {
	}

	@Override
	public boolean launch() throws ModuleNotPreparedException {
		PartnersListFragment fragment = new PartnersListFragment();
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
