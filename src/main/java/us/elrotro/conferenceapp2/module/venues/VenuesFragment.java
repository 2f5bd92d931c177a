/*
 * Shows conference venues as tinted markers on a Google map, with a details panel that slides up
 * from the bottom. onCreate reads an optional venue id: without one the fragment shows every
 * visible venue and registers for filter events from a drawer, and with one it shows just that
 * venue. It also observes ConfigurationManager and MapObserver. A MapObserver notification makes
 * update call initMaps once per view; initMaps gets the GoogleMap, wires its listeners and builds
 * the markers and the fitting camera update cu, which onMapLoaded applies before hiding the
 * progress wheel. Tapping an info window either starts navigation or opens the details panel, and
 * closing the panel can then open the plans or partners screen.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.module.partners.PartnersListFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class VenuesFragment extends BaseNormalFragment implements Observer {

    public static final String TAG = VenuesFragment.class.getName();

    /**
     * Argument key for a single venue id. When it is present, the fragment shows only that venue
     * and skips the filter drawer and EventBus registration.
     */
    public static final String EXTRA_VENUE_ID = "venue_id";

    private View view;

    /**
     * Child SupportMapFragment looked up in the layout by R.id.map, or created by initMaps when
     * the layout holds none.
     */
    private SupportMapFragment mapFragment;

    private FragmentManager fm;

    /**
     * Null until mapFragment.getMap returns a map. refreshMarkers, showDetailsFromMarker and the
     * end of hideDetailsView use it directly, so they must run only after it is set.
     */
    private GoogleMap mMap;

    private TextView nameTv, addressTv, descriptionTv, navigationLabelTv, descriptionHeaderTv, plansHeaderTv;

    private TextView showPlansLabelTv, showPartnersLabelTv, navigationHeaderTv, partnersHeaderTv;

    private ImageView imageIv;

    private Button navigationBtn, showPlansBtn, showPartnersBtn;

    private ScrollView detailsView;

    private ImageButton mapTerrainBtn;

    private View progressView;

    private CustomProgressWheel progress;

    private View descriptionHeaderBar, plansHeaderBar, partnersHeaderBar, navigationHeaderBar;

    private View navigationHeaderLayout, descriptionHeaderLayout, plansHeaderLayout, partnersHeaderLayout;

    private View showPlansButtonDivider, showPartnersButtonDivider;

    /**
     * Camera update that fits every current marker inside map_padding. The marker builders set it;
     * it is applied at once if the map has loaded, or later by onMapLoaded. It is not cleared when
     * no venue is visible.
     */
    private CameraUpdate cu;

    /**
     * Venue whose details are shown. It stays set after the panel closes because the slide-out end
     * handler still needs it to recentre the map and open plans or partners.
     */
    private VenueModel selectedMap;

    /**
     * Venues currently drawn, cleared on every refresh. Its size decides whether cu is built and
     * whether the camera moves.
     */
    private List<VenueModel> places = new ArrayList<VenueModel>();

    private Animation slideFrmBottom;

    /**
     * Value in dp. Half of it, 75 dp, is how far below the top of the map a tapped marker ends up
     * when details open.
     */
    private int mMarginTop = 150;

    /**
     * 0 while the panel is closed and STEP_MAX while it is open. showDetailsFromMarker does
     * nothing when it already equals STEP_MAX, and every close path sets it back to 0.
     */
    private int viewPosition = 0;

    private static final int STEP_DISAPPEAR = 0;

    private static final int STEP_MAX = 2;

    /**
     * True from showDetailsFromMarker until hideDetailsView. The back key and info-window taps
     * check it through isDetailsShown.
     */
    private boolean showDetails;

    /**
     * Screen width in pixels, measured in initializeMaps. It is used to centre a tapped marker
     * horizontally.
     */
    private int displayWidth;

    /**
     * Venue id from the arguments. Null selects the all-venues mode.
     */
    private String mapId;

    /**
     * Info-window adapter that reads the same marker-to-venue map. updateMaps passes it the latest
     * map after each rebuild.
     */
    private VenueItemWindowAdapter mapItemAdapter;

    /**
     * Marker-to-venue lookup, rebuilt by refreshMarkers. Info-window clicks and
     * showDetailsFromMarker use it to find the venue behind a marker.
     */
    private HashMap<Marker, VenueModel> maps = new HashMap<Marker, VenueModel>();

    /**
     * True from onDetach until the next onAttach, so MapObserver notifications do not start map
     * setup while the fragment is detached.
     */
    private boolean finishing = false;

    /**
     * Set only once a GoogleMap was obtained, and reset when the view goes or on detach so the map
     * is set up again for the new view.
     */
    private boolean mapShowed = false;

    /**
     * Set by the map-loaded callback. Before that, the marker builders only store cu so the
     * callback can apply it.
     */
    private boolean mapCreated = false;

    /**
     * True once setUpDetailsView has filled the panel. Touches on the transparent area close the
     * panel only while it is true, and each close path resets it.
     */
    private boolean showingList = false;

    /**
     * Filter drawer and EventBus registration happen only without a venue id; with one, left flag
     * 1 is set on the action bar instead. The observer registrations made here are removed in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            mapId = args.getString(EXTRA_VENUE_ID);
        }
        if (mapId == null) {
            setUpFiltersDrawer();
            EventBus.getDefault().register(this);
        }
        else {
            actionBarHelper.setLeftFlag(1);
        }
        ConfigurationManager.getInstance().addObserver(this);
        MapObserver.getInstance().addObserver(this);
    }


    /**
     * Adds the filter action and puts a VenuesFilterFragment, given this module id, into the
     * drawer. Changes made there come back through onEvent.
     */
    private void setUpFiltersDrawer() {
        actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_FILTER);
        VenuesFilterFragment fragment = new VenuesFilterFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", mModuleId);
        fragment.setArguments(args);
        actionBarHelper.setDrawerContent(fragment);
    }

    /**
     * The progress wheel spins until the map-loaded callback hides it. If the map was already set
     * up by the time the activity is created, it is hidden right away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (!mapShowed) {
            progress.setProgress(0);
            progress.spin();
        }
        else {
            progressView.setVisibility(View.GONE);
            progress.stopSpinning();
            progress.setProgress(0);
        }
    }

    /**
     * Logs a screen view on every start, so returning to this screen is counted again.
     */
    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(getActivity(), "Venues - Map");
        super.onStart();
    }

    /**
     * The root view takes focus so that its key listener receives the back key. The four section
     * headers are each an include holding header_bar and header_label, so each one is looked up
     * inside its own layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.venues_fragment, container, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on the release of the back key, not on ACTION_DOWN. If details are open, it
                // closes them without opening another screen and consumes the key; otherwise it
                // returns false so normal back handling runs.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    if (isDetailsShown()) {
                        showingList = false;
                        viewPosition = 0;
                        hideDetailsView(false,false);
                        return true;
                    }

                }
                return false;
            }
        });
        // Child fragment manager, because the map fragment is nested in this fragment's layout.
        fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        detailsView = (ScrollView) view.findViewById(R.id.details_layout);
        navigationHeaderLayout = detailsView.findViewById(R.id.navigation_header_layout);
        navigationHeaderBar = navigationHeaderLayout.findViewById(R.id.header_bar);
        navigationHeaderTv = (TextView) navigationHeaderLayout.findViewById(R.id.header_label);
        descriptionHeaderLayout = detailsView.findViewById(R.id.description_header_layout);
        descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
        descriptionHeaderTv = (TextView) descriptionHeaderLayout.findViewById(R.id.header_label);
        plansHeaderLayout = detailsView.findViewById(R.id.plans_header_layout);
        plansHeaderBar = plansHeaderLayout.findViewById(R.id.header_bar);
        plansHeaderTv = (TextView) plansHeaderLayout.findViewById(R.id.header_label);
        partnersHeaderLayout = detailsView.findViewById(R.id.partners_header_layout);
        partnersHeaderBar = partnersHeaderLayout.findViewById(R.id.header_bar);
        partnersHeaderTv = (TextView) partnersHeaderLayout.findViewById(R.id.header_label);
        imageIv = (ImageView) detailsView.findViewById(R.id.image);
        navigationBtn = (Button) detailsView.findViewById(R.id.navigation_button);
        showPlansBtn = (Button) detailsView.findViewById(R.id.plans_button);
        showPlansLabelTv = (TextView) detailsView.findViewById(R.id.plans_txt);
        showPlansButtonDivider = detailsView.findViewById(R.id.plans_divider);
        showPartnersBtn = (Button) detailsView.findViewById(R.id.partners_button);
        showPartnersLabelTv = (TextView) detailsView.findViewById(R.id.partners_txt);
        showPartnersButtonDivider = detailsView.findViewById(R.id.partners_divider);
        nameTv = (TextView) detailsView.findViewById(R.id.name);
        addressTv = (TextView) detailsView.findViewById(R.id.address);
        descriptionTv = (TextView) detailsView.findViewById(R.id.description_txt);
        navigationLabelTv = (TextView) detailsView.findViewById(R.id.navigation_txt);
        progressView = view.findViewById(R.id.progress_container);
        progress = (CustomProgressWheel) view.findViewById(R.id.progress);
        mapTerrainBtn = (ImageButton) view.findViewById(R.id.map_terrain_type_button);
        return view;
    }

    /**
     * Creates the map fragment only when none exists and the main activity is running in the
     * foreground. executePendingTransactions attaches it at once so that getMap below can see it.
     * mapFragment must be non-null when getMap is called.
     */
    private void initMaps() {
        if ((mapFragment == null) && (MainFragmentActivity.getActivity() != null) && MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            fm.executePendingTransactions();
        }
        // getMap may return null. In that case nothing is wired and mapShowed stays false, so a
        // later MapObserver notification tries again.
        mMap = mapFragment.getMap();
        if (mMap != null) {
            // On first load, applies the stored bounds and caps zoom at 15. For example, one
            // venue, or several very close together, gives tight bounds that would zoom in far
            // past street level. The progress wheel is hidden whether or not there were markers.
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapCreated = true;
                    if ((cu != null) && (places.size() > 0)) {
                        mMap.moveCamera(cu);
                        if (mMap.getCameraPosition().zoom > 15) {
                            mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        }
                    }
                    hideProgress();
                }
            });
            // The adapter must exist before initializeMaps, because initializeMaps reaches
            // addMarker or addMarkers, and both call mapItemAdapter.updateMaps.
            mapItemAdapter = new VenueItemWindowAdapter(getActivity(), imageLoader, maps);
            initializeMaps();
            mMap.setInfoWindowAdapter(mapItemAdapter);
            // Returning false keeps the default marker behaviour: the camera centres on the marker
            // and its info window opens.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                public void onInfoWindowClick(Marker marker) {
                    VenueModel map = maps.get(marker);
                    if (map != null) {
                        // Venues with nothing to show in the details view go straight to navigation
                        if (((map.getDescription() == null) || (map.getDescription().equals(""))) && ((map.getAddress() == null) || (map.getAddress().equals(""))) && ((map.getPhotoUrl() == null) || (map.getPhotoUrl().equals(""))) && !map.isHasPlans()) {
                            startNavigation(map);
                        }
                        else {
                            // An already open panel is not reopened from another info window.
                            if (!isDetailsShown()) {
                                showDetailsFromMarker(marker);
                            }
                        }
                    }
                }
            });
            // Switches only between normal and satellite; any other map type is left as it is.
            mapTerrainBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMap != null) {
                        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                        else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                }
            });
            // Set only once a map was obtained and fully wired.
            mapShowed = true;
        }
    }

    /**
     * Fades the wheel out. The container is set to GONE and spinning stops only when the animation
     * ends, so the fade stays visible.
     */
    private void hideProgress() {
        AnimationSet outAnim = CustomAnimationUtils.alphaAndHideAnimation();
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
            }
        });
        progress.startAnimation(outAnim);
    }

    /**
     * Measures the display width for marker centring, sets gestures, zoom controls, indoor maps
     * and the my-location layer and button, turns the compass off, and then draws the markers.
     */
    private void initializeMaps() {
        if (mMap == null) {
            mMap = mapFragment.getMap();
        }
        Point size = new Point();
        WindowManager w = getActivity().getWindowManager();
        w.getDefaultDisplay().getSize(size);
        displayWidth = size.x;
        if (mMap != null) {
            UiSettings settings = mMap.getUiSettings();
            settings.setAllGesturesEnabled(true);
            settings.setCompassEnabled(false);
            settings.setZoomControlsEnabled(true);
            mMap.setMyLocationEnabled(true);
            mMap.setIndoorEnabled(true);
            settings.setMyLocationButtonEnabled(true);
            refreshMarkers();
        }
    }

    /**
     * Fetches the map again if the fragment exists without one, then calls
     * MapObserver.canInitialize.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((mapFragment != null) && (mMap == null)) {
            mMap = mapFragment.getMap();
        }
        MapObserver.canInitialize();
    }

    /**
     * Drops both observer registrations and the EventBus registration so the singletons stop
     * calling this fragment, and clears the drawer content if the main activity is still around.
     */
    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        MapObserver.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);
        if (MainFragmentActivity.getActivity() != null) {
            MainFragmentActivity.clearDrawerContent(MainFragmentActivity.getDrawerContent());
        }
        super.onDestroy();
    }

    private void navigationNotFound() {
        Toast.makeText(getActivity(), getString(R.string.venues_navigation_not_found), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a google.navigation URI from the coordinates; for example, latitude 48.1 and
     * longitude 11.5 give google.navigation:q=48.1,11.5. If no app handles it, startActivity
     * throws and a toast is shown instead.
     */
    private void startNavigation(VenueModel map) {
        GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Map - Navigation", null);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + map.getLatitude() + "," + map.getLongitude()));
            startActivity(intent);
        } catch (Exception e) {
            navigationNotFound();
        }
    }

    /**
     * Opens the plans screen for this venue with the module id and venue id, and adds it to the
     * back stack so back returns to the map.
     */
    private void showPlans(VenueModel map) {
        GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Map - Plans", null);
        VenuePlansFragment mFrag = new VenuePlansFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", mModuleId);
        args.putString("venue_id", map.getId());
        mFrag.setArguments(args);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, VenuePlansFragment.TAG, VenuePlansFragment.TAG);
    }

    /**
     * The module id comes from the first id in the comma-separated partner list; for "12,15" it is
     * PartnerModel.get("12"). The whole list is passed on as partners_ids.
     */
    private void showPartners(VenueModel map) {
        GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Map - Plans", null);
        PartnersListFragment mFrag = new PartnersListFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", PartnerModel.get(map.getPartnersIds().split(",")[0]).getModuleId());
        args.putString("partners_ids", map.getPartnersIds());
        mFrag.setArguments(args);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, PartnersListFragment.TAG, PartnersListFragment.TAG);
    }

    private boolean isDetailsShown() {
        return showDetails;
    }

    /**
     * Hides the info window so it does not cover the panel. The STEP_MAX check stops a second open
     * while the panel is already up.
     */
    private void showDetailsFromMarker(Marker marker) {
        GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Map - Details", null);
        marker.hideInfoWindow();
        if (viewPosition != STEP_MAX) {
            detailsView.scrollTo(0, 0);
            viewPosition = STEP_MAX;
            selectedMap = maps.get(marker);
            GoogleAnalyticsManager.logEvent(getActivity(), "Venues - Map - Details", null);
            showDetails = true;
            slideFrmBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setAnimation(slideFrmBottom);
            slideFrmBottom.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // Scroll the map so the marker sits horizontally centred near the top of the screen
            Point point = mMap.getProjection().toScreenLocation(marker.getPosition());
            int yposition = point.y;
            int xposition = point.x;
            int halfmargin = mMarginTop / 2;
            // scrollBy takes pixels. For example, with a width of 1080 and the marker at (700,
            // 900) on a density-3 screen, dx = 700 - 540 = 160 and dy = 900 - 225 = 675, so the
            // marker ends up at (540, 225), 75 dp below the top, over 300 ms.
            mMap.animateCamera(CameraUpdateFactory.scrollBy(xposition - (displayWidth / 2), yposition - getPixels(halfmargin)), 300, null);
            // The panel is filled only when the marker maps to a venue.
            if (selectedMap != null) {
                setUpDetailsView();
            }
        }
    }

    /**
     * Fills the details panel for selectedMap. The venue colour must be a string Color.parseColor
     * accepts, or it throws IllegalArgumentException. Empty or missing sections are set to GONE.
     */
    private void setUpDetailsView() {
        nameTv.setText(selectedMap.getName());
        addressTv.setText(selectedMap.getAddress());
        if (selectedMap.getDescription() != null && !selectedMap.getDescription().equals("")) {
            descriptionHeaderLayout.setVisibility(View.VISIBLE);
            descriptionTv.setVisibility(View.VISIBLE);
            descriptionTv.setText(selectedMap.getDescription());
            descriptionHeaderTv.setText(getString(R.string.venues_description_label));
            descriptionHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
        }
        else {
            descriptionHeaderLayout.setVisibility(View.GONE);
            descriptionTv.setVisibility(View.GONE);
        }
        // Plans section: visible only for venues that have plans.
        if (selectedMap.isHasPlans()) {
            showPlansBtn.setVisibility(View.VISIBLE);
            showPlansButtonDivider.setVisibility(View.VISIBLE);
            showPlansLabelTv.setVisibility(View.VISIBLE);
            plansHeaderLayout.setVisibility(View.VISIBLE);
            plansHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            plansHeaderTv.setText(getString(R.string.venues_plans_label));
            // The click only closes the panel. The plans screen opens when the slide-out animation
            // ends, in hideDetailsView.
            showPlansBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showingList = false;
                    viewPosition = 0;
                    hideDetailsView(true,false);
                }
            });
            // Touches on the label are forwarded to the button so the whole row shows the pressed
            // state. Returning false lets the label handle the event too.
            showPlansLabelTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showPlansBtn.dispatchTouchEvent(event);
                    return false;
                }
            });
            // setBackground exists from API 16; older versions use setBackgroundDrawable with the
            // same two-state drawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                showPlansBtn.setBackground(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_01, getResources().getColor(R.color.gray_color)),
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_02, getResources().getColor(R.color.gray_color))));
            }
            else {
                showPlansBtn.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_01, getResources().getColor(R.color.gray_color)),
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_plan_02, getResources().getColor(R.color.gray_color))));
            }
        }
        else {
            showPlansBtn.setVisibility(View.GONE);
            showPlansButtonDivider.setVisibility(View.GONE);
            showPlansLabelTv.setVisibility(View.GONE);
            plansHeaderLayout.setVisibility(View.GONE);
        }
        // Partners section: visible only when the venue has a non-empty partner id list.
        if ((selectedMap.getPartnersIds() != null) && !selectedMap.getPartnersIds().isEmpty()) {
            showPartnersBtn.setVisibility(View.VISIBLE);
            showPartnersButtonDivider.setVisibility(View.VISIBLE);
            showPartnersLabelTv.setVisibility(View.VISIBLE);
            partnersHeaderLayout.setVisibility(View.VISIBLE);
            partnersHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            partnersHeaderTv.setText(getString(R.string.venues_partners_label));
            showPartnersBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showingList = false;
                    viewPosition = 0;
                    hideDetailsView(false,true);
                }
            });
            showPartnersLabelTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showPartnersBtn.dispatchTouchEvent(event);
                    return false;
                }
            });
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                showPartnersBtn.setBackground(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_01, getResources().getColor(R.color.gray_color)),
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_02, getResources().getColor(R.color.gray_color))));
            }
            else {
                showPartnersBtn.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_01, getResources().getColor(R.color.gray_color)),
                        GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_info_02, getResources().getColor(R.color.gray_color))));
            }
        }
        else {
            showPartnersBtn.setVisibility(View.GONE);
            showPartnersButtonDivider.setVisibility(View.GONE);
            showPartnersLabelTv.setVisibility(View.GONE);
            partnersHeaderLayout.setVisibility(View.GONE);
        }
        navigationHeaderTv.setText(getString(R.string.venues_navigation_label));
        // The photo is shown on a background in the venue colour and loaded with a fade-in
        // listener. Tapping it opens a full preview in the same colour.
        if (selectedMap.getPhotoUrl() != null && !selectedMap.getPhotoUrl().equals("")) {
            imageIv.setVisibility(View.VISIBLE);
            imageIv.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
            imageLoader.displayImage(selectedMap.getPhotoUrl(), imageIv, options, new AnimateImageDisplayListener(true));
            imageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewDialog dialog = new ImagePreviewDialog(getActivity(), selectedMap.getPhotoUrl(), Color.parseColor(selectedMap.getColor()));
                    dialog.show();
                }
            });
        } else {
            imageIv.setVisibility(View.GONE);
        }
        // Navigation is always offered, even for venues without other details.
        navigationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavigation(selectedMap);
            }
        });
        navigationLabelTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                navigationBtn.dispatchTouchEvent(event);
                return false;
            }
        });
        navigationHeaderBar.setBackgroundColor(Color.parseColor(selectedMap.getColor()));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            navigationBtn.setBackground(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_01, getResources().getColor(R.color.gray_color)),
                    GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_02, getResources().getColor(R.color.gray_color))));
        }
        else {
            navigationBtn.setBackgroundDrawable(new PressedEffectDoubleStateListDrawable(GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_01, getResources().getColor(R.color.gray_color)),
                    GraphicsUtils.maskingButtonNormalState(getResources(), R.drawable.droid_navi_02, getResources().getColor(R.color.gray_color))));
        }
        // Touching the transparent area above the panel closes it, but only while showingList is
        // true. Otherwise the touch is not consumed and reaches the map.
        detailsView.findViewById(R.id.transparent_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showingList) {
                    showingList = false;
                    viewPosition = 0;
                    hideDetailsView(false,false);
                    return true;
                }
                return false;
            }
        });
        // Set last, after the panel and its listeners are ready.
        showingList = true;
    }

    /**
     * Slides the panel out and marks it hidden at once. When the animation ends, the camera
     * recentres on the venue and then opens plans, or else partners; plans wins if both flags are
     * true, and with both false the panel just closes.
     */
    protected void hideDetailsView(final boolean showPlans, final boolean showPartners) {
        Animation slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (selectedMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(selectedMap.getLatitude(), selectedMap.getLongitude())), 300, null);
                }
                if (showPlans) {
                    showPlans(selectedMap);
                }
                else if (showPartners){
                    showPartners(selectedMap);
                }
            }
        });
        detailsView.setAnimation(slideOutBottom);
        detailsView.setVisibility(View.INVISIBLE);
        showDetails = false;
    }

    /**
     * Converts dp to pixels with the screen density and drops any fraction; for example, 75 dp at
     * density 2.0 gives 150.
     */
    public int getPixels(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Cleared so that the next view is wired to a map again on the next MapObserver notification.
     */
    @Override
    public void onDestroyView() {
        mapShowed = false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Blocks map setup from MapObserver notifications until the fragment is attached again.
        finishing = true;
        mapShowed = false;
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        finishing = false;
        super.onAttach(activity);
    }

    /**
     * For a configuration change: if this module no longer exists, shows the content-deleted
     * dialog; otherwise, if a map exists, redraws the markers. For a MapObserver notification:
     * sets up the map once per view while attached and may show the map tutorial. The tutorial
     * check runs whether or not a map was obtained.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ConfigurationManager) {
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            }
            else if ((mapFragment != null) && (mMap != null)) {
                mMap.clear();
                refreshMarkers();
            }
        }
        else if (observable instanceof MapObserver) {
            if (!finishing) {
                if (!mapShowed) {
                    initMaps();
                    if (MainUserModel.getInstance().showMapTutorial()) {
                        TutorialDialog tutorialDialog = TutorialDialog.newInstance(TutorialDialog.MAPS_TUTORIAL_TYPE);
                        tutorialDialog.show(getChildFragmentManager(), TutorialDialog.TAG);
                    }
                }
            }
        }
    }


    /**
     * Saves the category's visibility under the item name and redraws. addMarkers then asks
     * VenueModel for visible venues only.
     */
    private void refreshVisibleMarkers(VenueCategoryItem item) {
        VenueCategoryModel.setVisibilityForType(item.getName(),item.isChecked());
        refreshMarkers();
    }

    /**
     * Clears both collections and every marker on the map before rebuilding, so no stale marker
     * keys stay in maps. Requires mMap to be set.
     */
    private void refreshMarkers(){
        places.clear();
        maps.clear();
        mMap.clear();
        if (mapId != null){
            addMarker();
        }
        else {
            addMarkers();
        }
    }

    /**
     * Single-venue mode. The pin is tinted with the venue's category colour, and the bounds
     * contain just one point. If the map has already loaded, the camera moves now without the zoom
     * cap; otherwise onMapLoaded applies cu and caps zoom at 15.
     */
    private void addMarker(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        final VenueModel place = VenueModel.getWithColor(mapId);
        places.add(place);
        final Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(place.getLatitude(), place.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(GraphicsUtils.maskingImage(getResources(), R.drawable.droid_pin_clean, R.drawable.droid_pin_mask, Color.parseColor(VenueCategoryModel.get(place.getCategoryId()).getColor())))));
        maps.put(marker, place);
        builder.include(marker.getPosition());
        LatLngBounds bounds = builder.build();
        int padding = (int)getResources().getDimension(R.dimen.map_padding);
        cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mapItemAdapter.updateMaps(maps);
        if (mapCreated && cu != null) {
            mMap.moveCamera(cu);
        }
        // Open the info window once the marker has been laid out
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                marker.showInfoWindow();
            }
        });
    }

    /**
     * Adds one marker per visible venue, in category order. The icon comes from
     * Constant.MAP_CATEGORIES_ICONS by category type, so each shown type needs an entry there. The
     * pin is tinted with the category colour.
     */
    private void addMarkers() {
        LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> visibleCategory = VenueModel.getAllVisible(mModuleId);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Map.Entry<VenueCategoryModel, ArrayList<VenueModel>> categories : visibleCategory.entrySet()) {
            ArrayList<VenueModel> placesForCategory = categories.getValue();
            for (final VenueModel place : placesForCategory) {
                places.add(place);
                final Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(place.getLatitude(), place.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(GraphicsUtils.maskingImage(getResources(), Constant.MAP_CATEGORIES_ICONS.get(categories.getKey().getType()).intValue(), R.drawable.droid_pin_mask, Color.parseColor(categories.getKey().getColor())))));
                maps.put(marker, place);
                builder.include(marker.getPosition());
            }
        }
        // LatLngBounds.Builder.build throws when no point was included, so bounds are built only
        // when at least one venue is shown.
        if (places.size() > 0) {
            LatLngBounds bounds = builder.build();
            int padding = (int)getResources().getDimension(R.dimen.map_padding);
            cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        }
        // The adapter receives the map only when at least one marker was added.
        if (maps.size() > 0) {
            mapItemAdapter.updateMaps(maps);
        }
        // If the map has not loaded yet, the stored cu is applied by onMapLoaded instead. The zoom
        // cap of 15 matches the one used there.
        if (mapCreated && (places.size() > 0) && (cu != null)) {
            mMap.moveCamera(cu);
            if (mMap.getCameraPosition().zoom > 15) {
                mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            }
        }
    }

    /**
     * EventBus delivers filter changes from the drawer here. This happens only in all-venues mode,
     * the only mode that registers.
     */
    public void onEvent(VenueFilterChangeEvent event){
        VenueCategoryItem item = event.getItem();
        refreshVisibleMarkers(item);
    }
}
