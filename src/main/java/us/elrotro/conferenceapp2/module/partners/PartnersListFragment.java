/*
 * Shows a module's partners in one of two modes, chosen by the component's layout string:
 * "exhibitors" gives a searchable, filterable grid backed by PartnersListAdapter, and any other
 * value builds a scrolling stack of category blocks for levels 1, 2 and 3. onCreate reads the
 * component and arguments and registers listeners, onCreateView inflates the mode's layout into
 * the view field, and onActivityCreated installs it and fills it. Search text, filter events from
 * the drawer and configuration notifications each reload the shown partners. Scroll state is saved
 * in onPause and restored in onResume, and onDestroy undoes the registrations made in onCreate.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomPartnersView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceappdemo.R;

public class PartnersListFragment extends BaseProgressFragment implements Observer {

	public static final String TAG = PartnersListFragment.class.getName();
	/**
	 * Argument key; when its value is present, sponsor blocks are built only from the partners
	 * those ids select.
	 */
	public static final String EXTRA_PARTNERS_IDS = "partners_ids";

	/**
	 * Only assigned in the non-exhibitors mode, where the setUp*Level methods use it to inflate
	 * category blocks.
	 */
	private LayoutInflater inflater;

	private PartnersComponentModel partnersComponent;
	private String partnersIds;
	private ScrollView scrollView;
	private ViewGroup sponsorsLayout;
	private GridView exhibitorsGrid;

	private PartnersListAdapter exhibitorsGridAdapter;

	/**
	 * Holds the sponsor scroll view's x and y as saved in onPause, or null before the first pause.
	 */
	private int position[];
	/**
	 * The list the grid currently shows; click handling indexes it, so whenever the adapter gets a
	 * new list this field must be pointed at the same one.
	 */
	private List<PartnerModel> partners = new ArrayList<PartnerModel>();
	private List<CategoryPartnersObject> categoryPartners = new ArrayList<CategoryPartnersObject>();

	private String partnersLayout;
	private ViewStub emptyView;
	private View view;

	/**
	 * Grid scroll state captured in onPause and onSaveInstanceState and replayed in onResume.
	 */
	private Parcelable listViewScrollPosition;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		partnersComponent = PartnersComponentModel.getByModuleId(mModuleId);
		// partnersLayout fixes the mode for the whole lifecycle; each later callback branches on
		// it in the same way.
		partnersLayout = partnersComponent.getLayout();

		partnersIds = getArguments().getString(EXTRA_PARTNERS_IDS);

		if (partnersIds != null) {
			actionBarHelper.setLeftFlag(1);
		}

		// EventBus registration happens only in exhibitors mode, matching the conditional
		// unregister in onDestroy; it routes PartnerFilterChangeEvent to onEvent.
		if (partnersLayout.equals("exhibitors")) {
			EventBus.getDefault().register(this);
			setUpFiltersDrawer();
		} else {
			inflater = LayoutInflater.from(getActivity());
		}

		// Registers for update() callbacks so the content is rebuilt after configuration changes;
		// removed again in onDestroy.
		ConfigurationManager.getInstance().addObserver(this);
		setHasOptionsMenu(true);
	}

	private void setUpFiltersDrawer() {
		// The two flags are OR-ed together so the action bar gets both the search and the filter
		// button.
		actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_SEARCH | ActionBarHelper.RIGHT_FILTER);
		PartnersFilterFragment filterFragment = new PartnersFilterFragment();
		Bundle args = new Bundle();
		args.putString("moduleId", mModuleId);
		filterFragment.setArguments(args);
		actionBarHelper.setDrawerContent(filterFragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// view was inflated in onCreateView, which runs before onActivityCreated, so it is set
		// here.
		setContentView(view);
		setContentShown(true);

		emptyView = (ViewStub) view.findViewById(R.id.empty_view);
		setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);

		if (partnersLayout.equals("exhibitors")) {
			exhibitorsGrid = (GridView) view.findViewById(R.id.gridview);
			// Every change to the search text refilters the grid immediately; returning false
			// leaves the SearchView's own handling in place.
			actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					findPartners(newText);
					return false;
				}
			});
			generateExhibitorsList();
		} else {
			scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
			sponsorsLayout = (ViewGroup) view.findViewById(R.id.sponsors_layout);
			generateSponsorsList();
		}

	}

	private void generateSponsorsList() {

		// The width passed to every block is the screen width minus the side margin, e.g. a 1080
		// px wide display with a 32 px margin gives 1048.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = (int) (size.x - getResources().getDimension(R.dimen.main_side_margin));

		LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> firstLevelPartnersCategories = new LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>>();

		// Levels are built in the order 1, 2, 3, so their blocks stack top to bottom in that
		// order, each level keeping its categories in map order.
		if (partnersIds != null) {
			firstLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartnersForIds(1, partnersIds);
		} else {
			firstLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 1);
		}
		
		setUpFirstLevelPartnersCategories(firstLevelPartnersCategories, width);

		LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> secondLevelPartnersCategories = new LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>>();

		if (partnersIds != null) {
			secondLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartnersForIds(2, partnersIds);
		} else {
			secondLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 2);
		}

		setUpSecondLevelPartnersCategories(secondLevelPartnersCategories, width);

		LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> thirdLevelPartnersCategories = new LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>>();
		
		if (partnersIds != null) {
			thirdLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartnersForIds(3, partnersIds);
		} else {
			thirdLevelPartnersCategories = PartnersCategoryModel.getByLevelWithPartners(mModuleId, 3);
		}
		
		setUpThirdLevelPartnersCategories(thirdLevelPartnersCategories, width);

		// The empty view depends on what was drawn, so categories with empty lists count as empty.
		if (sponsorsLayout.getChildCount() == 0) {
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}
	}

	private void setUpFirstLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> firstLevelPartnersCategories, int width) {

		for (Map.Entry<PartnersCategoryModel, ArrayList<PartnerModel>> firstLevelPartnerCategory : firstLevelPartnersCategories.entrySet()) {

			ArrayList<PartnerModel> firstLevelPartners = firstLevelPartnerCategory.getValue();
			// Categories without partners are skipped, so no heading appears without logos beneath
			// it.
			if (firstLevelPartners.size() > 0) {

				// The block is inflated without a parent and only added to sponsorsLayout once its
				// heading and logos are filled in.
				LinearLayout firstCategoryPartnersLayout = (LinearLayout) inflater.inflate(R.layout.partners_level_layout, null);
				CustomTextView categoryName = (CustomTextView) firstCategoryPartnersLayout.findViewById(R.id.category_name);
				categoryName.setFont(9);
				categoryName.setText(firstLevelPartnerCategory.getKey().getName().toUpperCase());
				LinearLayout firstLevelLayout = (LinearLayout) firstCategoryPartnersLayout.findViewById(R.id.logo_layout);
				// The three setUp*Level methods differ only in the level number given to
				// CustomPartnersView here.
				firstLevelLayout.addView(new CustomPartnersView(getActivity(), firstLevelPartners, 1, imageLoader, options, mModuleId, width));

				sponsorsLayout.addView(firstCategoryPartnersLayout);
			}
		}

	}

	private void setUpSecondLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> secondLevelPartnersCategories, int width) {

		for (Map.Entry<PartnersCategoryModel, ArrayList<PartnerModel>> secondLevelPartnerCategory : secondLevelPartnersCategories.entrySet()) {

			ArrayList<PartnerModel> secondLevelPartners = secondLevelPartnerCategory.getValue();
			if (secondLevelPartners.size() > 0) {

				LinearLayout secondCategoryPartnersLayout = (LinearLayout) inflater.inflate(R.layout.partners_level_layout, null);
				CustomTextView categoryName = (CustomTextView) secondCategoryPartnersLayout.findViewById(R.id.category_name);
				categoryName.setFont(9);
				categoryName.setText(secondLevelPartnerCategory.getKey().getName().toUpperCase());
				LinearLayout secondLevelLayout = (LinearLayout) secondCategoryPartnersLayout.findViewById(R.id.logo_layout);
				secondLevelLayout.addView(new CustomPartnersView(getActivity(), secondLevelPartners, 2, imageLoader, options, mModuleId, width));

				sponsorsLayout.addView(secondCategoryPartnersLayout);
			}
		}

	}

	private void setUpThirdLevelPartnersCategories(LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> thirdLevelPartnersCategories, int width) {

		for (Map.Entry<PartnersCategoryModel, ArrayList<PartnerModel>> thirdLevelPartnerCategory : thirdLevelPartnersCategories.entrySet()) {

			List<PartnerModel> thirdLevelPartners = thirdLevelPartnerCategory.getValue();
			if (thirdLevelPartners.size() > 0) {

				LinearLayout thirdCategoryPartnersLayout = (LinearLayout) inflater.inflate(R.layout.partners_level_layout, null);
				CustomTextView categoryName = (CustomTextView) thirdCategoryPartnersLayout.findViewById(R.id.category_name);
				categoryName.setFont(9);
				categoryName.setText(thirdLevelPartnerCategory.getKey().getName().toUpperCase());
				LinearLayout thirdLevelLayout = (LinearLayout) thirdCategoryPartnersLayout.findViewById(R.id.logo_layout);
				thirdLevelLayout.addView(new CustomPartnersView(getActivity(), thirdLevelPartners, 3, imageLoader, options, mModuleId, width));

				sponsorsLayout.addView(thirdCategoryPartnersLayout);
			}
		}

	}

	private void generateExhibitorsList() {

		// The visible partners are reloaded before the empty check so the empty view reflects the
		// current visibility settings.
		getPartners();

		if (partners.size() == 0) {
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}

		// Grid rows load images with listOptions, while the sponsor blocks use options.
		exhibitorsGridAdapter = new PartnersListAdapter(getActivity(), partners, imageLoader, listOptions);
		exhibitorsGrid.setAdapter(exhibitorsGridAdapter);
		// Image loading pauses while the grid is scrolled or flung and resumes when it stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		exhibitorsGrid.setOnScrollListener(listener);
		exhibitorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the partners field, which findPartners and refreshPartners keep
				// pointing at the adapter's current list, so the click maps to the partner shown.
				PartnerModel partner = partners.get(position);
				GoogleAnalyticsManager.logEvent(getActivity(), "Partners - Partner Details - Partner", partner.getName());
				if (partner != null) {
					showExhibitorPartnerDetails(partner);
				}

			}
		});
	}

	/**
	 * The details screen gets the module id and the partner id; it is added to the back stack, so
	 * Back returns here and onResume restores the scroll.
	 */
	private void showExhibitorPartnerDetails(PartnerModel partner) {
		PartnerDetailsFragment mFrag = new PartnerDetailsFragment();
		Bundle args = new Bundle();
		args.putString("moduleId", mModuleId);
		args.putString("partner_id", partner.getId());
		mFrag.setArguments(args);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (partnersLayout.equals("exhibitors")) {
			// Both values are null until a first pause has saved a state, so nothing is restored
			// on first display.
			if (listViewScrollPosition != null && exhibitorsGrid != null) {
				exhibitorsGrid.onRestoreInstanceState(listViewScrollPosition);
			}
		} else {
			if (position != null && scrollView != null) {
				// post runs the scroll after the pending layout pass, once the content size is
				// known.
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.scrollTo(position[0], position[1]);
					}
				});
			}
		}

	}

	@Override
	public void onStart() {
		GoogleAnalyticsManager.logScreen(getActivity(), "Partners - Partners List");
		super.onStart();
	}

	private void findPartners(String s) {

		List<PartnerModel> allPartners = PartnerModel.getAllVisible(mModuleId);
		List<PartnerModel> filteredPartners = new ArrayList<PartnerModel>();

		// An empty query shows every visible partner; otherwise the match is a case-insensitive
		// substring test on the name with the query trimmed, so "  Acme " matches "ACME Corp".
		if (s.equals("")) {
			filteredPartners = allPartners;

		} else {
			for (PartnerModel p : allPartners) {
				// check if the entered string matches any item of our original
				// list
				if (p.getName().toLowerCase(Locale.getDefault()).contains(s.toLowerCase(Locale.getDefault()).trim())) {
					filteredPartners.add(p);

				}
			}
		}
		
		if (filteredPartners.size() == 0) {
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}


		// The field is reassigned so that grid clicks index the filtered list rather than the
		// previous one.
		partners = filteredPartners;

		exhibitorsGridAdapter.setPartners(filteredPartners);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is saved only for the "sponsors" and "exhibitors" layouts, also when the
		// fragment goes to the back stack. Any other layout saves none, so onResume restores nothing.
		if (partnersLayout.equals("sponsors")) {
			if (scrollView != null) {
				position = new int[] { scrollView.getScrollX(), scrollView.getScrollY() };
			}
		} else if (partnersLayout.equals("exhibitors") && exhibitorsGrid != null) {
			listViewScrollPosition = exhibitorsGrid.onSaveInstanceState();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (partnersLayout.equals("exhibitors")) {
			view = inflater.inflate(R.layout.partners_exhibitors_list_fragment_layout, container, false);
		} else {
			view = inflater.inflate(R.layout.partners_sponsors_list_fragment_layout, container, false);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void update(Observable observable, Object data) {

		// Only notifications from ConfigurationManager cause a rebuild.
		if (observable instanceof ConfigurationManager) {

			// If the module no longer exists, a dialog is shown instead of rebuilding.
			if (ModuleModel.get(mModuleId) == null) {
				UIUtils.showContentDeletedDialog();
			} else if (partnersLayout.equals("exhibitors")) {
				// This reload shows every visible partner and does not reapply any search text
				// currently entered.
				partners = PartnerModel.getAllVisible(mModuleId);
				exhibitorsGridAdapter.setPartners(partners);
			} else {
				// Old blocks are removed first; otherwise generateSponsorsList would append a
				// second copy of every category.
				sponsorsLayout.removeAllViews();
				generateSponsorsList();
			}
		}

	}

	@Override
	public void onDestroy() {
		if (partnersLayout.equals("exhibitors")) {
			EventBus.getDefault().unregister(this);
		}
		// The drawer content is cleared only while the main activity instance exists.
		if (MainFragmentActivity.getActivity() != null) {
			MainFragmentActivity.clearDrawerContent(MainFragmentActivity.getDrawerContent());
		}
		ConfigurationManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this by its name and parameter type. The search view is closed because
	 * refreshPartners reloads every visible partner, dropping any text filter.
	 */
	public void onEvent(PartnerFilterChangeEvent event) {
		actionBarHelper.closeSearchView();
		PartnerFilterItem item = event.getItem();
		refreshPartners(item);
	}

	private void refreshPartners(PartnerFilterItem item) {
		// The checked state of the filter item is stored on the model by type name, and
		// getPartners then reads only the partners still visible.
		PartnersCategoryModel.setVisibilityForType(item.getName(), item.isChecked());

		getPartners();

		if (partners.size() == 0) {
			setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.empty_standard);
			setEmptyShown(true);
		} else {
			setEmptyShown(false);
		}

		exhibitorsGridAdapter.setPartners(partners);
	}

	/**
	 * Replaces the partners field with a new list of the module's visible partners.
	 */
	private void getPartners() {
		partners.clear();
		partners = PartnerModel.getAllVisible(mModuleId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the grid's state is kept here; the sponsor scroll position is saved in onPause
		// alone.
		if (partnersLayout.equals("exhibitors")) {
			if (exhibitorsGrid != null) {
				listViewScrollPosition = exhibitorsGrid.onSaveInstanceState();
			}
		}

	}
}
