/*
 * Gates a module's content behind login. Construction subscribes the module to
 * AuthorisationObserver and the default EventBus. launch() stores an optional menu row position
 * and checks MainUserModel: a user who is not both logged in and authorised is sent to
 * AccountActivity (not skippable, notify set), otherwise the fragment stack is cleared and the
 * module's listener runs. Each AuthorisationObserver notification repeats that check, so a later
 * successful authorisation opens the content. Both subscriptions end once the content runs or a
 * LoginStatusEvent arrives.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import de.greenrobot.event.EventBus;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.menu.MenuManager;

public class AuthorisationModule extends BaseModule implements Observer
{
	public static final String TAG = "AuthorisationModule";
	public static final int FEATURE_SAMPLE = 100;
	public static final String IS_MENU_TYPE = "is_menu_type";

	public static final String IS_MODULE = "is_module";

	//<editor-fold desc="selectAuthorizationMode">
	public static final int AUTHORIZATION_SUCCESS = 1;
	public static final int AUTHORIZATION_FAILED = 2;
	public static final int AUTHORIZATION_NOT_ON_WHITELIST = 3;
	public static final int AUTHORIZATION_USER_EXISTS = 4;
	
	/**
	 * Parsed from the "menu_row_position" action parameter and handed to MenuManager when the
	 * content opens; it stays 0 when the parameter is absent.
	 */
	private int menuRowPosition;

	// </editor-fold>


	public static final Map<String, Integer> ALLOWED_ACTION_MODES;
	public static final List<Integer> ALLOWED_FEATURES;

	static
	{
		Map<String, Integer> aMap = new HashMap<String, Integer>();
		aMap.put("default", 0);
		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(aMap);

		List<Integer> feList = new ArrayList<Integer>();
		ALLOWED_FEATURES = Collections.unmodifiableList(feList);

	}


	// The passed tag is ignored; the module always registers under TAG.
	public AuthorisationModule(String tag, String id, Map<String, String> actionParams)
	{
		super(TAG, id, actionParams);
		AuthorisationObserver.getInstance().addObserver(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void prepareModule(ModuleListener listener)
	{
		// The listener is kept on the instance before preparation, so runContent can run it later,
		// possibly after an observer callback.
		this.mlistener = listener;
		prepareModule();
	}

	@Override
	protected void prepareModule()
	{
		if (id.equals("") || id == null)
			throw new NullPointerException("id cannot be null");
		
		// Preparation always enables FEATURE_SAMPLE.
		setSampleFeature();
		
	}

	@Override
	public boolean launch() throws ModuleNotPreparedException
	{
		String actionType = actionParams.get("actionType");
		
		if (actionType != null && ALLOWED_ACTION_MODES.get(actionType) != null)
			ALLOWED_ACTION_MODES.get(actionType).intValue();
		
		// An empty id stops launch with ModuleNotPreparedException.
		if (id == null || id.equals(""))
			throw new ModuleNotPreparedException("id cannot be null");

		//save selected menu row position if is from menu
		if (actionParams.get("menu_row_position") != null)
		{
			// A non-numeric value such as "abc" makes Integer.parseInt throw NumberFormatException
			// out of launch.
			menuRowPosition = Integer.parseInt(actionParams.get("menu_row_position"));
		}		

		authorisationModeStart();

		// launched is set whichever branch runs, even while the login screen is still open.
		launched = true;
		return true;
	} 
	
	private void authorisationModeStart(){
		if (isLoginNecessary()){
			runLogin();
		} else {
			// The back stack is emptied before the content is shown, so it opens on a clear stack.
			CustomFragmentManager.getInstance().clearStack();
			runContent();		
		}
	}
	
	private boolean isLoginNecessary(){
		
		// Login is needed unless both flags are true. Being logged in but not authorised gives
		// !(true & false), which is true. The & evaluates both getters.
		return !(MainUserModel.getInstance().isLogged() & MainUserModel.getInstance().isAuthorised());
	}
	
	private void runLogin(){
		Intent loginIntent = new Intent(MainFragmentActivity.getActivity(), AccountActivity.class);
		// Not skippable, so pressing back on that screen posts LoginStatusEvent, which ends this
		// module's gate in onEvent.
		loginIntent.putExtra(AccountActivity.EXTRA_IS_SKIPPABLE, false);
		loginIntent.putExtra(AccountActivity.EXTRA_NOTIFY, true);
		MainFragmentActivity.getActivity().startActivity(loginIntent);
	}
	
	/**
	 * This lets other code open the same account screen with its own flags without needing a
	 * module instance.
	 */
	public static void startLogin(Activity activity, boolean isSkippable, boolean notify){
		Intent loginIntent = new Intent(activity, AccountActivity.class);
		loginIntent.putExtra(AccountActivity.EXTRA_IS_SKIPPABLE, isSkippable);
		loginIntent.putExtra(AccountActivity.EXTRA_NOTIFY, notify);
		activity.startActivity(loginIntent);
	}
	
	private void runContent(){
		// The gate has done its job: a later login must not run it again.
		EventBus.getDefault().unregister(this);
		AuthorisationObserver.getInstance().deleteObserver(this);
		// The stored row is selected only now, once the content actually opens.
		MenuManager.getInstance().setSelectedMenuRowPosition(menuRowPosition);
		runListener();
	}

	@Override
	public boolean setFeature(int feature)
	{

		boolean result = false;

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
		getFeatures().add(FEATURE_SAMPLE);
		return true;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only AuthorisationObserver triggers a new check; notifications from any other Observable
		// are ignored.
		if (observable instanceof AuthorisationObserver)
			authorisationModeStart();
	}

	/**
	 * The account screen was left without a login: the gate ends, and the default screen opens
	 * when nothing is shown.
	 */
	public void onEvent(LoginStatusEvent event)
	{
		// Unlike runContent, this path neither selects the menu row nor runs the listener.
		EventBus.getDefault().unregister(this);
		AuthorisationObserver.getInstance().deleteObserver(this);
		ConfigurationManager.getInstance().launchDefaultMenuRowIfNothingShown();
	}

	@Override
	protected void prepareModule(String mode)
	{
		// The mode is ignored; this behaves exactly like prepareModule().
		prepareModule();
	}

}
