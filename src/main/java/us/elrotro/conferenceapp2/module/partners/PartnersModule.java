package us.elrotro.conferenceapp2.module.partners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * Launches the partners list (sponsors or exhibitors layout) of a partners module.
 */
public class PartnersModule extends ScreenModule {

	public static final String TAG = "partners";

	public PartnersModule(String id, Map<String, String> actionParams) {
		super(TAG, id, actionParams);
	}

	@Override
	protected Fragment newFragment(Bundle args) {
		return new PartnersListFragment();
	}
}
