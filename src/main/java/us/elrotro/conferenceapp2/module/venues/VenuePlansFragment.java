package us.elrotro.conferenceapp2.module.venues;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.senab.photoview.PhotoView;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * Shows the plan images of one venue. It observes ConfigurationManager so the plans are reloaded
 * when the configuration changes.
 */
public class VenuePlansFragment extends BaseProgressFragment implements Observer {
	public static final String TAG = VenuePlansFragment.class.getName();

	private View view;

	private String venueId;

	private ViewStub emptyView;

	private PhotoView planView;

	private List<VenuePlanModel> plans;

	private ArrayAdapter<String> planAdapter;
	private String[] planNames;

	/**
	 * pos indexes plans. Calls made before onActivityCreated finds planView are ignored.
	 */
	public void setCurrentPlan(int pos) {
		if (planView != null)
			planView.setImageBitmap(plans.get(pos).getImage());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		GoogleAnalyticsManager.logScreen(getActivity(), "Venues - Plans");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (planView != null && plans.size() > 0) {
			planView.setVisibility(View.VISIBLE);
			setEmptyShown(false);
		} else {
			planView.setVisibility(View.GONE);
			setEmptyShown(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		Bundle extras = getArguments();
		if (extras != null)
			venueId = extras.getString("venue_id");

		actionBarHelper.setLeftFlag(1);

		// observe for changes in data
		ConfigurationManager.getInstance().addObserver(this);

		// Plans are only loaded when the arguments carry venue_id. The code that follows calls
		// plans.size().
		configurePlans();
	}
	
	private void configurePlans(){
		if (venueId != null) {
			plans = VenuePlanModel.getAllForVenue(venueId);

			// Several plans use central flag 2 with the spinner. One plan shows its own name as
			// the title, and no plans shows the module name.
			if (plans.size() > 1) {
				actionBarHelper.setCentralFlag(2);
			} else if (plans.size() == 1) {
				actionBarHelper.setCentralFlag(1);
				actionBarHelper.setTitle(plans.get(0).getName());
			} else {
				actionBarHelper.setCentralFlag(1);
				actionBarHelper.setTitle(ModuleModel.get(mModuleId).getName());
			}

			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The layout inflated in onCreateView is handed to the base class here, so it must run
		// before the lookups below.
		setContentView(view);
		setContentShown(true);

		// setup empty view
		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		planView = (PhotoView) view.findViewById(R.id.plan_image);

		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

		if (plans.size() < 1) {
			planView.setVisibility(View.GONE);
			setEmptyShown(true);
		} else {
			planView.setVisibility(View.VISIBLE);
			setEmptyShown(false);
		}

		// Rotation is allowed while plans are shown; onDetach locks the screen back to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// now fill the spinner with plans' names
		planNames = new String[plans.size()];
		for (int i = 0; i < plans.size(); i++)
			planNames[i] = plans.get(i).getName();

		// A list the adapter can change, so a configuration update can replace the names.
		planAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(Arrays.asList(planNames)));
		// itemPosition indexes plans directly, because planNames was built in the same order.
		actionBarHelper.setmCentralSpinnerAdapter(planAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Plans - Plan Change", plans.get(itemPosition).getName());
				setCurrentPlan(itemPosition);
				return false;
			}
		});

		// set the default plan (index 0) only when we don't have more than 1 plan.
		// If there is more than 1, don't set the plan, let it null until the user choose one
		if (plans.size() == 1)
			setCurrentPlan(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.venue_plans_fragment_layout, container, false);

		// The base class returns its own container. The plans layout is kept in view and attached
		// later through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDetach();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ConfigurationManager){
			// If the module was removed from the configuration, show the deleted dialog instead of
			// reloading the plans.
			if (ModuleModel.get(mModuleId) == null)
				UIUtils.showContentDeletedDialog();
			else {
				configurePlans();

				if (plans.size() < 1) {
					planView.setVisibility(View.GONE);
					setEmptyShown(true);
				} else {
					planView.setVisibility(View.VISIBLE);
					setEmptyShown(false);
				}

				// now fill the spinner with plans' names
				planNames = new String[plans.size()];
				for (int i = 0; i < plans.size(); i++)
					planNames[i] = plans.get(i).getName();

				// update adapter; clear and addAll notify it
				if (planAdapter != null) {
					planAdapter.clear();
					planAdapter.addAll(planNames);
				}

				// set the default plan (index 0) only when we don't have more than 1 plan.
				// If there is more than 1, don't set the plan, let it null until the user choose one
				if (plans.size() == 1)
					setCurrentPlan(0);

			}
		}
	}

	@Override
	public void onDestroy() {
		// remove observer
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

}
