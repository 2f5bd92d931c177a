/*
 * Registers an inbox as a launchable module: once built with an id, launch() creates an
 * InboxFragment whose arguments carry that id and a flag marking it as opened as a module, then
 * hands it to the shared CustomFragmentManager, which swaps it in with an animation and adds it to
 * the back stack. prepareModule() rejects an empty id, and setFeature accepts only FEATURE_SAMPLE.
 * ALLOWED_ACTION_MODES and ALLOWED_FEATURES are read-only tables built once in the static block.
 */
package us.elrotro.conferenceapp2.module.inbox;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;

public class InboxModule extends BaseModule
{

	public static final String TAG                     = "inbox";
	public static final int FEATURE_SAMPLE         = 100;

	public static final Map<String, Integer> ALLOWED_ACTION_MODES;
	public static final List<String> ALLOWED_FEATURES;

	/**
	 * Both tables are wrapped in unmodifiable views, so callers can read them but not change them;
	 * ALLOWED_FEATURES stays empty.
	 */
	static
	{
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("default", 0);
		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);

		List<String> feList = new ArrayList<String>();
		ALLOWED_FEATURES = Collections.unmodifiableList(feList);

	}


	public InboxModule(String id, Map<String, String> actionParams)
	{
		super(TAG, id, actionParams);
	}


	public InboxModule(String className, String id, Map<String, String> actionParams)
	{
		super(className, id, actionParams);
	}

	@Override
	protected void prepareModule(String mode)
	{

	}

	@Override
	protected void prepareModule()
	{
		// An empty id stops preparation with a NullPointerException before launch can pass it on.
		if (id.equals("") || id == null)
			throw new NullPointerException("id cannot be null");
	}

	@Override
	public boolean launch() throws ModuleNotPreparedException
	{
		InboxFragment mFrag = new InboxFragment();
		Bundle args = new Bundle();
		// InboxFragment reads the module id and the module flag from its arguments under these two
		// keys.
		args.putString("moduleId", id);
		args.putBoolean("inboxAsModule", true);
		mFrag.setArguments(args);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, InboxFragment.TAG, InboxFragment.TAG);
		return true;
	}


	@Override
	public boolean setFeature(int feature)
	{

		boolean result = false;

		// Only FEATURE_SAMPLE (100) is recognised; any other value, such as 5, reaches default and
		// returns false without touching the features.
		switch (feature)
		{
		case FEATURE_SAMPLE:
			result = setSampleFeature();
			break;
		default:
			break;
		}

		return result;
	}

	private boolean setSampleFeature()
	{
		// Records FEATURE_SAMPLE in the base module's feature collection and reports success.
		getFeatures().add(FEATURE_SAMPLE);
		return true;
	}


}
