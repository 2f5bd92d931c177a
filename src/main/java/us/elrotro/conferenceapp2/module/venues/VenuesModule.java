package us.elrotro.conferenceapp2.module.venues;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Launches the venues map of a venues module.
 */
public class VenuesModule extends BaseModule {

	public static final String TAG = "venues";

	public VenuesModule(String id, Map<String, String> actionParams) {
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
		VenuesFragment fragment = new VenuesFragment();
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
