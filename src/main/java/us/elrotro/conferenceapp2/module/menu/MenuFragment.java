/*
 * Runs the app's side drawer menu: a header with the conference logo and a user profile row sits
 * above a list whose adapter and rows come from MenuManager. Row clicks launch menu rows, the logo
 * opens the "abouts" module, and the profile row opens the user profile or starts authorisation
 * first. The fragment registers with MenuObserver and EventBus in onCreate and unregisters in
 * onDestroy; observer updates restyle the view from ConfigModel, and events update news counters
 * or the profile row. The static returnToMother wipes local state and moves to MotherActivity.
 */
package us.elrotro.conferenceapp2.module.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParsePush;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomImageView;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseModule;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.login.AuthorisationModule;
import us.elrotro.conferenceapp2.module.login.MainUserProfileFragment;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;
import us.elrotro.conferenceapp2.module.news.NewsCounterChangeEvent;
import us.elrotro.conferenceapp2.module.news.NewsCounterClearEvent;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

/**
 * Implements Observer so that MenuObserver notifications can restyle the menu after the
 * configuration changes.
 */
public class MenuFragment extends BaseNormalFragment implements Observer {

	public static final String TAG = MenuFragment.class.getName();
	private ListView listView = null;
	private CustomImageView logoIv;	

	/**
	 * Shared config cache, reloaded by most update methods before use; setUserNameLabelStyle,
	 * setLoginInfoLabelStyle and updateProfileViewBackground read it without reloading, so it must
	 * already be non-null when they run.
	 */
	private ConfigModel conf;
	
	private View profileView;
	private CustomCircularImageView userPhoto;
	private TextView userName, loginInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each registration here is undone in onDestroy, so events and observer updates keep
		// arriving while the fragment has no view; handlers must tolerate null header views.
		MenuObserver.getInstance().addObserver(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.menu_fragment_layout, container, false);
		listView = (ListView) view.findViewById(R.id.lista);
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		MenuObserver.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
		// The header is inflated without a parent and added as a non-selectable list header, so it
		// takes list position 0 and every menu row is shifted by one.
		View header = LayoutInflater.from(MainFragmentActivity.getActivity()).inflate(R.layout.menu_list_header, null);
		logoIv = (CustomImageView) header.findViewById(R.id.layout_sidebar_logo);
		profileView = header.findViewById(R.id.user_profile);
		userPhoto = (CustomCircularImageView)header.findViewById(R.id.user_photo);
		userName = (TextView)header.findViewById(R.id.user_name);
		loginInfo = (TextView)header.findViewById(R.id.login_info);
		userPhoto.setAccent(false);
		userPhoto.setFillAccent(false);
		
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if(conf != null && conf.getLogoUrl() != null){
			// Cached logo files are named by the hash code of the logo URL string.
			Bitmap logo = FileUtils.getBitmapFromFile(String.valueOf(conf.getLogoUrl().hashCode()),1,32);
			if(logo != null){
				logoIv.setImageBitmap(logo);
			}
		}
		setUpClickableLogo();
		// The header is added before setAdapter because older Android versions throw
		// IllegalStateException when addHeaderView is called after an adapter is set.
		listView.addHeaderView(header, null, false);
		listView.setAdapter(MenuManager.getInstance().getListAdapter());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openMenuItemContent(position);
			}
		});
		profileView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showMainUserProfile();
			}
		});
		updateProfileRow();
		updateBackgroundColor();
	}
	
	/**
	 * List positions include the header, so position p maps to menu row p-1; for example, position
	 * 1 opens row 0. A selected position of -1 means the profile row is highlighted, so it is
	 * reset before handling the click. Clicking the row that is already selected only closes the
	 * drawer.
	 */
	@SuppressWarnings("unchecked")
	private void openMenuItemContent(int position) {
		MenuManager manager = MenuManager.getInstance();
		if (manager.getSelectedMenuRowPosition() == -1) {
			// selected profile view
			updateProfileLayoutState(false);
		}
		if (manager.getSelectedMenuRowPosition() != (position-1)) {
			// clicked new menu position
			MenuModel menuRow = manager.getMenuRows().get(position-1);
			// In mother builds, any row whose action contains "logout" skips the normal launch and
			// wipes the app via returnToMother.
			if (BuildConfig.IS_MOTHER) {
				if (menuRow.getAction().contains("logout")) {
					returnToMother(getActivity());
				} else {
					MenuManager.getInstance().launchMenuRow(menuRow);
				}
			} else {
				MenuManager.getInstance().launchMenuRow(menuRow);
			}
		} else {
			// clicked current position again
			MainFragmentActivity delegate = (MainFragmentActivity) getActivity();
			// getActivity() is null once the fragment is detached; the drawer is closed only while
			// an activity is attached.
			if (delegate != null) {
				MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
			}
		}
	}
	
	/**
	 * A logged-in user gets the profile row highlighted, the selection set to -1 so no menu row
	 * counts as current, the fragment stack cleared and the profile shown. Otherwise an
	 * AuthorisationModule is launched with settings marking it as a menu launch at position -1,
	 * and the profile is shown only when the module reports it has finished.
	 */
	private void showMainUserProfile() {
		if (MainUserModel.getInstance().isLogged()) {
			updateProfileLayoutState(true);
			MenuManager.getInstance().setSelectedMenuRowPosition(-1);
			CustomFragmentManager.getInstance().clearStack();
			showUserProfile();
		} else {
			updateProfileLayoutState(false);
			
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("is_menu_type", "true");
				map.put("menu_row_position", "-1");
				final AuthorisationModule authMod = new AuthorisationModule(TAG, TAG, map);
				authMod.prepareModule(new us.elrotro.conferenceapp2.module.BaseModule.ModuleListener() {					
					@Override
					public void onModuleActionFinished() {
						updateProfileLayoutState(true);
						showUserProfile();
					}
				});
				// launch must follow prepareModule; if the module was not prepared, the exception
				// is only printed and nothing is shown.
				authMod.launch();
			} catch (BaseModule.ModuleNotPreparedException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * The logo is clickable only when a module of type "abouts" exists; a click launches it with
	 * action_id built as type/id, for example "abouts/7" for id 7.
	 */
	private void setUpClickableLogo() {
		final ModuleModel aboutModule = ModuleModel.getByType("abouts");
		if (aboutModule != null) {
			logoIv.setClickable(true);
			logoIv.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					
					Map<String, String> moduleSettings = new HashMap<String, String>();
					moduleSettings.put("moduleType", aboutModule.getId());
					moduleSettings.put("action_id", aboutModule.getType() + "/" + aboutModule.getId());
					
					ModuleManager.getInstance().launchExternallyModuleAndFindSelection(moduleSettings);
				}
			});
		} else {
			logoIv.setClickable(false);
		}
	}
	
	/**
	 * Uses mModuleId inherited from the base fragment; the fragment replaces the current content
	 * and goes on the back stack under the same tag it is named with.
	 */
	private void showUserProfile() {
		final MainUserProfileFragment fragment = new MainUserProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("moduleId", mModuleId);
		bundle.putBoolean("is_from_menu", true);
		fragment.setArguments(bundle);
		CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, MainUserProfileFragment.TAG, MainUserProfileFragment.TAG);
	}
	
	/**
	 * The divider color is derived from the text color by inserting alpha 0x32: "#FFFFFF" becomes
	 * "#32FFFFFF", about 20% opaque white. This assumes a six-digit #RRGGBB text color, since
	 * Color.parseColor throws IllegalArgumentException on any other length.
	 */
	private void updateBackgroundColor() {
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if(conf != null && listView != null){
			if(conf.getMasterColor() != null && !conf.getMasterColor().equals("")){
				listView.setBackgroundColor(Color.parseColor(conf.getMasterColor()));
			}

			if (conf.getTextColor() != null && !conf.getTextColor().equals("")) {
				listView.setDivider(new ColorDrawable(Color.parseColor(conf.getTextColor().replace("#", "#32"))));
				listView.setDividerHeight(1);
			}
			if(conf.getLogoUrl() != null){
				Bitmap logo = FileUtils.getBitmapFromFile(String.valueOf(conf.getLogoUrl().hashCode()),1,32);
				if(logo != null){
					logoIv.setImageBitmap(logo);
				}
			}
			
		}
	}


	/**
	 * Counter events are routed by EventBus through the onEvent naming convention and forwarded to
	 * the shared adapter, keyed by module id.
	 */
	public void onEvent(NewsCounterChangeEvent event) {
		MenuManager.getInstance().getListAdapter().setCounter(event.getCounter(), event.getModuleId());
	}

	public void onEvent(NewsCounterClearEvent event) {
		MenuManager.getInstance().getListAdapter().clearCounter(event.getModuleId());
	}

	public void onEvent(ProfileChangedEvent event) {
		// Before onActivityCreated there is no header yet; it is filled when it is built.
		if (profileView != null) {
			profileView.setVisibility(View.VISIBLE);
		}
		updateProfileRow();
	}
	
	/**
	 * pressed=true paints the row in the fixed select colors. pressed=false restores the
	 * state-list text colors and the pressed-effect background, so the row highlights again only
	 * while touched.
	 */
	private void updateProfileLayoutState(boolean pressed) {
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));	
		if (conf != null && profileView != null) {
			int bottom = profileView.getPaddingBottom();
			int top = profileView.getPaddingTop();
			int right = profileView.getPaddingRight();
			int left = profileView.getPaddingLeft();
			profileView.setPadding(left, top, right, bottom);
			
			if (pressed) {
				// TODO: chaange colors if user change selected colors (not colorAccent values)
				userName.setTextColor(Color.parseColor(conf.getSelectTextColor()));
				loginInfo.setTextColor(Color.parseColor(conf.getSelectTextColor()));
				profileView.setBackgroundColor(Color.parseColor(conf.getSelectColor()));
			} else {
				setUserNameLabelStyle();
				setLoginInfoLabelStyle();
				updateProfileViewBackground();
			}
		}
	}
	
	/**
	 * There are three outcomes. A logged-in user gets name, photo and login info. A logged-out
	 * user, when login is enabled (login type not "none"), gets a login prompt with a gray
	 * placeholder avatar. Otherwise the row is hidden.
	 */
	private void updateProfileRow() {
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));		
		if (conf != null && profileView != null) {
			profileView.setVisibility(View.VISIBLE);

			if (MainUserModel.getInstance().isLogged()) {
				updateProfile();
			} else if (conf != null && !conf.getLoginType().equals("none")){
				loginInfo.setVisibility(View.GONE);
				RelativeLayout.LayoutParams userNameLP = (RelativeLayout.LayoutParams) userName.getLayoutParams();
				// The prompt is shown without the login info line, so a top margin is added to
				// keep it from sitting at the top edge; updateProfile resets this margin to 0.
				userNameLP.topMargin = (int) getResources().getDimension(R.dimen.main_side_margin);
				userName.setLayoutParams(userNameLP);
				userName.setText(R.string.auth_menu_profile_log_in_to_use_features_label);
				if (conf != null) {
					setUserNameLabelStyle();
					userPhoto.setBorderColor(Color.parseColor(conf.getTextColor()));
					userPhoto.setSpacingWidth(0);
					userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, getResources().getColor(R.color.gray_color)));
					updateProfileViewBackground();
				}
			} else {
				profileView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A placeholder avatar tinted with the user's color is set first; when a thumbnail URL is
	 * present, the base class's imageLoader then replaces it asynchronously.
	 */
	private void updateProfile() {
		conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (conf != null) {
			loginInfo.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams userNameLP = (RelativeLayout.LayoutParams) userName.getLayoutParams();
			userNameLP.topMargin = 0;
			userName.setLayoutParams(userNameLP);
			
			userName.setText(MainUserModel.getInstance().getName());
			
			setUserNameLabelStyle();
			setLoginInfoLabelStyle();
			
			userPhoto.setBorderColor(Color.parseColor(conf.getTextColor()));
			userPhoto.setSpacingWidth(0);
			userPhoto.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(MainUserModel.getInstance().getColor())));
			updateProfileViewBackground();
			if (!MainUserModel.getInstance().getPhotoThumbUrl().equals("")) {
				imageLoader.displayImage(MainUserModel.getInstance().getPhotoThumbUrl(), userPhoto, options, new AnimateImageDisplayListener(false));
			}
		}
	}
	
	/**
	 * ColorStateList uses the first state set that matches, so the empty set, which matches every
	 * state, must stay last as the normal color.
	 */
	private void setUserNameLabelStyle() {
		userName.setTextColor(new ColorStateList(
			new int[][]{ 
				new int[]{android.R.attr.state_pressed},
				new int[]{android.R.attr.state_focused},
				new int[]{android.R.attr.state_selected},
				new int[0]
			},
			new int[]{ 	
				Color.parseColor(conf.getSelectTextColor()), 	// pressed
				Color.parseColor(conf.getSelectTextColor()), 	// focused
				Color.parseColor(conf.getSelectTextColor()),	// selected
				Color.parseColor(conf.getTextColor())			// normal
			}
		));
	}
	
	private void setLoginInfoLabelStyle() {
		loginInfo.setTextColor(new ColorStateList(
				new int[][]{ 
					new int[]{android.R.attr.state_pressed},
					new int[]{android.R.attr.state_focused},
					new int[]{android.R.attr.state_selected},
					new int[0]
				},
				new int[]{ 	
					Color.parseColor(conf.getSelectTextColor()), 	// pressed
					Color.parseColor(conf.getSelectTextColor()), 	// focused
					Color.parseColor(conf.getSelectTextColor()),	// selected
					Color.parseColor(conf.getTextColor())			// normal
				}
			));
	}
	
	/**
	 * setBackground exists only from API 16 (Jelly Bean); earlier versions need the deprecated
	 * setBackgroundDrawable. Both branches pass a transparent drawable and one in the select
	 * color.
	 */
	@SuppressWarnings("deprecation")
	private void updateProfileViewBackground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			profileView.setBackground(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor(conf.getSelectColor()))));
		else
			profileView.setBackgroundDrawable(new PressedEffectViewStateListDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor(conf.getSelectColor()))));
	}

	/**
	 * Only MenuObserver notifications are handled: the list background, the profile row and the
	 * adapter are restyled from the current config.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof MenuObserver) {
			updateBackgroundColor();
			updateProfileRow();
			MenuManager.getInstance().getListAdapter().refreshConfig();
		}
	}
	/**
	 * A null bitmap is ignored; otherwise the logo is replaced and its click handling is
	 * re-evaluated in case the abouts module now exists.
	 */
	public void setConferenceImage(Bitmap bitmap){
		if(bitmap != null){
			logoIv.setImageBitmap(bitmap);
			setUpClickableLogo();
		}
	}
	
	/**
	 * The local database, default preferences, user preferences and download preferences are
	 * cleared with commit, which writes synchronously before moving on. The item counter and
	 * fragment stack are then reset, and the user push channel "user-<appId>-<userId>" and the app
	 * channel are unsubscribed. Finally MotherActivity is started and the current activity
	 * finished.
	 */
	public static void returnToMother(Activity activity) {
		Database.getInstance().clearDatabase();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		
		SharedPreferences sp = ServerManager.getInstance().getUserSharedPreferences();
		SharedPreferences.Editor e = sp.edit();
		e.clear();
		e.commit();
		
		SharedPreferences spInDB = ServerManager.getInstance().getDownloadsSharedPreferences();
		SharedPreferences.Editor ed = spInDB.edit();
		ed.clear();
		ed.commit();
		
		JSONParser.setItemCounter(0);
		CustomFragmentManager.getInstance().clearStack();
		ParsePush.unsubscribeInBackground("user-" + Constant.APP_ID + "-" + MainUserModel.getInstance().getId());
		ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (config != null) {
			// The app channel is unsubscribed only if a config for this app id is still found at
			// this point.
			ParsePush.unsubscribeInBackground("app-" + config.getAppId());
		}
		Intent intent = new Intent(activity, MotherActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
