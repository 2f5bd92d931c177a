/*
 * A screen module whose fragment is the venues map; its tag, id and action parameters go to
 * ScreenModule.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * Launches the venues map of a venues module.
 */
public class VenuesModule extends ScreenModule {

	public static final String TAG = "venues";

	public VenuesModule(String id, Map<String, String> actionParams) {
		super(TAG, id, actionParams);
	}

	@Override
	protected Fragment newFragment(Bundle args) {
		// A new fragment on each call; args is not read here.
		return new VenuesFragment();
	}
}
