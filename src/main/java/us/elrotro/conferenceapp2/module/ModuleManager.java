/*
 * A lazily created singleton, also registered as a Router callback, that launches modules and
 * highlights the matching drawer menu row. Every launch path ends in the private launch method,
 * which gets a module from ModuleFactory, prepares it and launches it. The AndFindSelection
 * variants then find the MenuModel whose action matches and select that row through MenuManager.
 * The String overloads first resolve a URL-like action into parameters through Router, and run()
 * is the entry point when the router dispatches.
 */
package us.elrotro.conferenceapp2.module;

import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

public final class ModuleManager extends Router.RouterCallback {

	private static final String LOG_TAG = ModuleManager.class
			.getCanonicalName();
	private static ModuleManager instance = null;
	/**
	 * launch skips building a module when the incoming action_id equals this value.
	 */
	private String launchedId;

	private ModuleManager() {

	}

	private static void initialize() {
		if (instance == null) {
			instance = new ModuleManager();
			CustomLog.debug(LOG_TAG, "Initialized.");
		} else
			CustomLog.debug(LOG_TAG, "Already initialized.");
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static ModuleManager getInstance() {
		if (instance == null) {
			initialize();
		}

		return instance;
	}

	public boolean launchModule(Map<String, String> params) {
		return launch(params);
	}

	public boolean launchModuleAndFindSelection(Map<String, String> params) {
		boolean launched = launch(params);
		if (launched) {

		String action = "";

		if (params.containsKey("action_id")) {
				action = params.get("action_id");
			} else {
				// The fallback key joins every entry as "key/value/" in the map's iteration order.
				// For example, {moduleType=5} gives "moduleType/5/".
				for (Map.Entry<String, String> pair : params.entrySet()) {
					action += pair.getKey() + "/" + pair.getValue() + "/";
				}
			}
			CustomLog.debug(LOG_TAG, "Created action: " + action);
			List<MenuModel> list = MenuModel.getByAction(action);
			// Rows whose action contains "networking" are never selected.
			if (list.size() > 0
					&& !(list.get(0).getAction().contains("networking"))) {
				// The menu id minus one gives the row position, so id 3 selects row 2.
				MenuManager.getInstance().setSelectedMenuRowPosition(
						list.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter()
						.notifyDataSetChanged();
			}
		}
		return launched;
	}

	public boolean launchExternallyModuleAndFindSelection(
			Map<String, String> params) {
		// The back stack is cleared before launching, whatever the result.
		CustomFragmentManager.getInstance().clearStack();
		boolean launched = launch(params);
		if (launched) {

			// Only action_id is used here. If it is absent, null is passed to getByAction.
			String action = params.get("action_id");

			List<MenuModel> list = MenuModel.getByAction(action);
			if (list.size() > 0) {
				MenuManager.getInstance().setSelectedMenuRowPosition(
						list.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter()
						.notifyDataSetChanged();
			}

		}
		return launched;
	}

	/**
	 * Returns false only when no route matches. Otherwise it returns the result of launch.
	 */
	public boolean launchModule(String action) {
		boolean launched = true;
		try {
			Router.RouterParams params = Router.sharedRouter().paramsForUrl(action);
			Map<String, String> moduleParams = params.openParams;

			launched = launchModule(moduleParams);
		} catch (Router.RouteNotFoundException e) {
			e.printStackTrace();
			launched = false;
		}
		return launched;
	}

	public boolean launchModuleAndFindSelection(String action) {
		Router.RouterParams params = null;
		boolean moduleState = true;
		try {
			params = Router.sharedRouter().paramsForUrl(action);
			Map<String, String> moduleParams = params.openParams;
			// The menu lookup uses the raw action string, not the resolved parameters.
			List<MenuModel> list = MenuModel.getByAction(action);
			// The stack is cleared unless the first match is a networking row, so networking
			// screens open on top of the current one.
			if (list.isEmpty() || !list.get(0).getAction().contains("networking")) {
				CustomFragmentManager.getInstance().clearStack();
			}

			moduleState = launchModule(moduleParams);
			if (moduleState && list.size() > 0
					&& !(list.get(0).getAction().contains("networking"))) {
				MenuManager.getInstance().setSelectedMenuRowPosition(
						list.get(0).getId() - 1);
				MenuManager.getInstance().getListAdapter()
						.notifyDataSetChanged();
			}

		} catch (Router.RouteNotFoundException e) {
			e.printStackTrace();
			moduleState = false;
		}
		return moduleState;
	}

	private boolean launch(Map<String, String> params) {
		boolean launched = false;
		String id = params.get("action_id");
		// Proceeds when there is no action_id, nothing is recorded yet, or the id differs from the
		// recorded one.
		if (id == null || launchedId == null || !launchedId.equals(id)) {
			BaseModule module;
			module = ModuleFactory.getModule(params);
			if (module != null) {
				try {
					// prepareModule must succeed before launch. ModuleNotPreparedException is
					// printed, and false is returned.
					module.prepareModule();
					launched = module.launch();
				} catch (BaseModule.ModuleNotPreparedException e) {
					e.printStackTrace();
				}
			}
		}
		return launched;
	}

	public String getLaunchedId() {
		return launchedId;
	}

	@Override
	public void run(Map<String, String> params) {
		// The launch result is ignored here.
		launchModuleAndFindSelection(params);
	}

	public class ModuleNotFoundException extends Exception {

		private static final long serialVersionUID = 6867747433833167004L;

		public ModuleNotFoundException(String e) {
			super(e);
		}

	}

}
