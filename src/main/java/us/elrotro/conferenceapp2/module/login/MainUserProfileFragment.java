/*
 * Shows the logged-in user's profile and builds its action bar. The list header holds name, role,
 * organization, bio, photo and social icons, and the list below it holds the user's favourite
 * events. The action bar gets an inbox button when a networking module exists, plus an overflow
 * menu with edit profile and logout. onCreateView looks up every view into fields and
 * onActivityCreated fills them, so that order is required. Registration with EventBus in onCreate,
 * undone in onDestroy, lets the onEvent handlers swap the inbox icon on new messages and refresh
 * the photo when the profile changes. Taps open event details, the inbox or profile editing
 * through CustomFragmentManager's back stack.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.ActionBarHelper.OnCustomMenuItemSelected;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.events.EventDetailsFragment;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.networking.NewUnreadMessageEvent;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UserProfileFavoritesListAdapter;
import us.elrotro.conferenceapp2.module.networking.private_messages.InboxFragment;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.ImagePreviewDialog;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class MainUserProfileFragment extends BaseNormalFragment
{
	/**
	 * Argument key; when true the fragment was opened from the menu, which selects a different
	 * left action bar button.
	 */
	public static final String EXTRA_IS_FROM_MENU = "is_from_menu";

	public static final String TAG = MainUserProfileFragment.class.getName();

	/**
	 * Null when the app has no "networking" module, in which case no inbox button is set up and
	 * showInbox is never reachable.
	 */
	private ModuleModel networkingModule;

	private UserModel user;

	private ListView listView;

	private View listViewHeader;

	private ImageView facebookLayout;

	private ImageView twitterLayout;

	private ImageView linkedInLayout;

	private ImageView googlePlusLayout;

	private View descriptionHeaderLayout;

	private View descriptionHeaderBar;

	private CustomTextView descriptionHeaderLabelTv;

	private View favoritesHeaderLayout;

	private View favoritesHeaderBar;

	private TextView favoritesHeaderLabelTv;

	private CustomTextView userNameTv;

	private CustomTextView userPositionTv;

	private CustomTextView userCompanyTv;

	private CustomTextView userDescriptionTv;

	private CustomCircularImageView userPhotoIv;

	private View networkingLayout;

	/**
	 * Handed to the adapter in onActivityCreated, then replaced by the favourites list in
	 * getUserFavorites.
	 */
	private List<EventModel> events = new ArrayList<EventModel>();

	private UserProfileFavoritesListAdapter listAdapter;

	private boolean isFromMenu;

	// **------- Lifecycle methods

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// user must be non-null here, because getName is called on it below without a check.
		user = MainUserModel.getInstance().getUser();

		// Needed for the onEvent methods to be called; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		actionBarHelper.setTitle(user.getName());

		Bundle args = this.getArguments();
		if(args != null)
		{
			isFromMenu = args.getBoolean(EXTRA_IS_FROM_MENU);
		}

		networkingModule = ModuleModel.getByType("networking");
		// With a networking module both overflow and custom right-side flags are added, and the
		// custom slot later holds the inbox icon; otherwise only the overflow flag is set.
		if(networkingModule != null)
		{
			actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_OVERFLOW | ActionBarHelper.RIGHT_CUSTOM);
		}
		else
		{
			actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_OVERFLOW);
		}

		// left small button is back button
		if(isFromMenu)
		{
			actionBarHelper.setLeftFlag(2);
		}
		else
		{
			actionBarHelper.setLeftFlag(1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The header is added before setAdapter, which ListView requires on older platform
		// versions. Passing false makes the header not selectable.
		listView.addHeaderView(listViewHeader, null, false);

		listAdapter = new UserProfileFavoritesListAdapter(getActivity(), events);
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The header occupies list position 0, so positions are shifted by one: tapping
				// the first event gives position 1, which maps to adapter item 0.
				EventModel e = listAdapter.getItem(position - 1);

				if(e != null)
				{
					showEventDetails(e);
				}

			}
		});

		if(user != null)
		{
			userNameTv.setText(user.getName());
			userDescriptionTv.setText(user.getBio());

			// Organization and role are only written when non-empty, otherwise the header keeps
			// its layout text.
			if(!user.getOrganization().equals(""))
			{
				userCompanyTv.setText(user.getOrganization());
			}
			if(!user.getRole().equals(""))
			{
				userPositionTv.setText(user.getRole());
			}

			// Hide social icons layout if all are empty
			if(user.getFacebookProfileUrl().equals("") && user.getTwitterProfileUrl().equals("") && user.getLinkedInProfileUrl().equals("")
					&& user.getGooglePlusProfileUrl().equals(""))
			{
				googlePlusLayout.setVisibility(View.GONE);
				facebookLayout.setVisibility(View.GONE);
				linkedInLayout.setVisibility(View.GONE);
				twitterLayout.setVisibility(View.GONE);
			}
			else
			{
				// Each setUp method shows or hides its own icon, so only icons with a non-empty
				// URL stay visible.
				setUpFacebookLayout();
				setUpTwitterLayout();
				setUpLinkedInLayout();
				setUpGooglePlusLayout();
			}

			if(user.getBio() != null && user.getBio().length() > 0)
			{
				descriptionHeaderLayout.setVisibility(View.VISIBLE);
				descriptionHeaderLabelTv.setText(R.string.networking_user_profile_description_header_label);

				// user.getColor() must be a string Color.parseColor accepts, such as "#RRGGBB";
				// otherwise parseColor throws IllegalArgumentException.
				descriptionHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));

				userDescriptionTv.setText(user.getBio());
			}
			else
			{
				descriptionHeaderLayout.setVisibility(View.GONE);
			}

			userPhotoIv.setFillAccent(true);
			userPhotoIv.setBorderColor(this.getContext().getResources().getColor(R.color.azure));

			// A placeholder avatar tinted with the user's colour is shown first. The thumbnail, if
			// its URL is non-empty, is then loaded over it by imageLoader.
			userPhotoIv
					.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(), R.drawable.networking_awatar_domyslny_d, Color.parseColor(user.getColor())));
			if(!user.getPhotoThumbUrl().equals(""))
			{
				imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
			}
			// Only a non-empty full photo URL makes the avatar tappable; the tap opens a preview
			// dialog framed in the user's colour.
			if(!user.getPhotoUrl().equals(""))
			{
				userPhotoIv.setClickable(true);
				userPhotoIv.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ImagePreviewDialog dialog = new ImagePreviewDialog(getActivity(), user.getPhotoUrl(), Color.parseColor(user.getColor()));
						dialog.show();

					}
				});
			}
			else
			{
				userPhotoIv.setClickable(false);
			}

		}

		networkingLayout.setVisibility(View.GONE);

		if(networkingModule != null)
		{

			// The stored PREF_IS_NEW_INBOX_MESSAGE flag picks the inbox icon: actionbar_inbox_01
			// when false or absent, actionbar_inbox_02 when true. Both click handlers log the same
			// analytics event and open the inbox.
			final SharedPreferences downloadPreferences = ServerManager.getInstance().getDownloadsSharedPreferences();

			if(downloadPreferences.getBoolean("PREF_IS_NEW_INBOX_MESSAGE", false) == false)
			{
				actionBarHelper.setUpCustomMenu(R.drawable.actionbar_inbox_01, getString(R.string.actionbar_inbox), new OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						GoogleAnalyticsManager.logEvent(getActivity(), "Auth - User Profile - Inbox Click", null);
						showInbox();
						return false;
					}
				});
			}
			else
			{
				actionBarHelper.setUpCustomMenu(R.drawable.actionbar_inbox_02, getString(R.string.actionbar_inbox), new OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						GoogleAnalyticsManager.logEvent(getActivity(), "Auth - User Profile - Inbox Click", null);
						showInbox();
						return false;
					}
				});
			}
		}

		// A TreeMap keeps its keys sorted by label text rather than by insertion order. Two
		// actions with the same label would overwrite each other.
		TreeMap<String, OnCustomMenuItemSelected> actions = new TreeMap<String, OnCustomMenuItemSelected>();
		
		actions.put(getActivity().getString(R.string.actionbar_edit_profile), new OnCustomMenuItemSelected()
		{
			@Override
			public void onMenuSelected(MenuItem item)
			{
				GoogleAnalyticsManager.logEvent(getActivity(), "Auth - User Profile - Edit Profile Click", null);
				showEditProfile();
			}
		});
		actions.put(getActivity().getString(R.string.actionbar_logout), new OnCustomMenuItemSelected()
		{

			@Override
			public void onMenuSelected(MenuItem item)
			{
				GoogleAnalyticsManager.logEvent(getActivity(), "Auth - User Profile - Logout Click", null);
				MainUserModel.getInstance().logout(getActivity());
			}
		});
		actionBarHelper.setOverflowMenu(getActivity().getString(R.string.actionbar_setings), actions);

		// Must run after listAdapter is created above, since it calls listAdapter.setEvents.
		getUserFavorites();

		this.setHasOptionsMenu(true);
	}

	private void showEventDetails(EventModel e)
	{
		// The module id and event id go to the details fragment as arguments. Adding the
		// transaction to the back stack lets Back return to this profile.
		EventDetailsFragment mFrag = new EventDetailsFragment();
		Bundle args = new Bundle();
		args.putString("moduleId", e.getModuleId());
		args.putString("event_id", e.getId());
		mFrag.setArguments(args);
		CustomFragmentManager.getInstance().replaceAndAddToBackStack(mFrag, EventDetailsFragment.TAG, EventDetailsFragment.TAG);
	}

	private void showInbox()
	{
		InboxFragment mFrag = new InboxFragment();
		Bundle args = new Bundle();
		// networkingModule is non-null here because the inbox menu that calls this is only set up
		// when the module exists.
		args.putString("moduleId", networkingModule.getId());
		mFrag.setArguments(args);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(mFrag, InboxFragment.TAG, InboxFragment.TAG);
	}

	private void showEditProfile()
	{
		MainUserEditProfileFragment fragment = new MainUserEditProfileFragment();
		Bundle bundle = new Bundle();
		// mModuleId is passed through unchanged to the edit fragment.
		bundle.putString("moduleId", mModuleId);
		fragment.setArguments(bundle);
		CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, MainUserEditProfileFragment.TAG, MainUserEditProfileFragment.TAG);
	}

	// **------ Helper methods

	private void setUpLinkedInLayout()
	{
		// An empty URL hides the icon; otherwise the icon is shown and opens the URL through
		// startPage.
		if(!user.getLinkedInProfileUrl().equals(""))
		{
			linkedInLayout.setVisibility(View.VISIBLE);

			linkedInLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startPage(user.getLinkedInProfileUrl());
				}
			});
		}
		else
		{
			linkedInLayout.setVisibility(View.GONE);
		}
	}

	private void setUpGooglePlusLayout()
	{
		// Same show-or-hide rule as the other social icons, using the Google+ URL.
		if(!user.getGooglePlusProfileUrl().equals(""))
		{
			googlePlusLayout.setVisibility(View.VISIBLE);

			googlePlusLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startPage(user.getGooglePlusProfileUrl());
				}
			});
		}
		else
		{
			googlePlusLayout.setVisibility(View.GONE);
		}
	}

	private void setUpTwitterLayout()
	{
		// Shown only for a non-empty URL. The click handler reads getTwitterProfileUrl() again at
		// click time and opens that value.
		if(!user.getTwitterProfileUrl().equals(""))
		{
			twitterLayout.setVisibility(View.VISIBLE);

			if(user.getTwitterProfileUrl().contains("https://twitter.com/"))
			{
				user.getTwitterProfileUrl().replace("https://twitter.com/", "");
			}
			else if(user.getTwitterProfileUrl().contains("https://www.twitter.com/"))
			{

				user.getTwitterProfileUrl().replace("https://www.twitter.com/", "");
			}
			else if(user.getTwitterProfileUrl().contains("http://www.twitter.com/"))
			{

				user.getTwitterProfileUrl().replace("http://www.twitter.com/", "");
			}
			else
			{
				user.getTwitterProfileUrl().replace("http://twitter.com/", "");
			}
			twitterLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startPage(user.getTwitterProfileUrl());
				}
			});
		}
		else
		{
			twitterLayout.setVisibility(View.GONE);
		}
	}

	private void setUpFacebookLayout()
	{
		// Same show-or-hide rule as the other social icons, using the Facebook URL.
		if(!user.getFacebookProfileUrl().equals(""))
		{
			facebookLayout.setVisibility(View.VISIBLE);
			facebookLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startPage(user.getFacebookProfileUrl());
				}
			});
		}
		else
		{
			facebookLayout.setVisibility(View.GONE);
		}
	}

	private void startPage(String userUrl)
	{
		String url;
		try
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			url = userUrl;
			if(!(url.startsWith("http://")) && !(url.startsWith("https://")))
				url = "http://" + url;
			i.setData(Uri.parse(url));
			startActivity(i);
		}
		catch (Exception e)
		{
			// Any exception, such as no installed app handling ACTION_VIEW for the URI, ends in a
			// short toast instead of a crash.
			Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
		}
	}

	// **--------- Callback methods

	public void onEvent(NewUnreadMessageEvent event)
	{
		// A new unread message only changes the inbox icon; the message itself is not read here.
		parsePusherDirectMessage();
	}

	public void onEvent(ProfileChangedEvent event)
	{
		// The user is read again from MainUserModel. Only the photo and its click behaviour are
		// refreshed; name, bio and links keep their earlier values.
		user = MainUserModel.getInstance().getUser();
		if(user == null)
		{
			return;
		}

		// Registration happens in onCreate, before onCreateView sets userPhotoIv, so an event can
		// arrive while the view is still null.
		if(userPhotoIv != null)
		{
			if(!user.getPhotoThumbUrl().equals(""))
			{
				imageLoader.displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
			}
			if(!user.getPhotoUrl().equals(""))
			{
				userPhotoIv.setClickable(true);
				userPhotoIv.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						ImagePreviewDialog dialog = new ImagePreviewDialog(getActivity(), user.getPhotoUrl(), Color.parseColor(user.getColor()));
						dialog.show();

					}
				});
			}
			else
			{
				userPhotoIv.setClickable(false);
			}
		}
	}

	private void parsePusherDirectMessage()
	{
		// Switches to the "new message" icon. invalidateOptionsMenu makes the activity rebuild its
		// menu so the new icon appears.
		actionBarHelper.setUpCustomMenuIcon(R.drawable.actionbar_inbox_02);
		getActivity().invalidateOptionsMenu();
	}

	// **--------- Data methods

	private void getUserFavorites()
	{
		// Replaces the list handed to the adapter at construction. A null or empty result hides
		// the favourites header and leaves the adapter with its previous list.
		events = MainUserModel.getInstance().getFavourites();

		if(events != null && events.size() > 0)
		{
			favoritesHeaderLayout.setVisibility(View.VISIBLE);
			favoritesHeaderLabelTv.setText(R.string.networking_user_profile_favorites_header_label);

			favoritesHeaderBar.setBackgroundColor(Color.parseColor(user.getColor()));
			listAdapter.setEvents(events);
		}
		else
		{
			favoritesHeaderLayout.setVisibility(View.GONE);
		}
	}

	// **------ Lifecycle methods

	@Override
	public void onDestroy()
	{
		// Unregistering here stops events reaching a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.user_profile_fragment_layout, container, false);

		listView = (ListView) view.findViewById(R.id.list);

		// The header is inflated without a parent and attached to the list in onActivityCreated.
		listViewHeader = inflater.inflate(R.layout.user_profile_header_layout, null);

		userNameTv = (CustomTextView) listViewHeader.findViewById(R.id.user_name);
		userPositionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_role);
		userCompanyTv = (CustomTextView) listViewHeader.findViewById(R.id.user_organization);

		userPhotoIv = (CustomCircularImageView) listViewHeader.findViewById(R.id.user_photo);

		facebookLayout = (ImageView) listViewHeader.findViewById(R.id.facebook_layout);
		twitterLayout = (ImageView) listViewHeader.findViewById(R.id.twitter_layout);
		linkedInLayout = (ImageView) listViewHeader.findViewById(R.id.linkedin_layout);
		googlePlusLayout = (ImageView) listViewHeader.findViewById(R.id.google_plus_layout);

		descriptionHeaderLayout = listViewHeader.findViewById(R.id.description_header);
		// Both section headers reuse the header_bar and header_label ids, so each lookup is scoped
		// to its own header layout to get the right view.
		descriptionHeaderBar = descriptionHeaderLayout.findViewById(R.id.header_bar);
		descriptionHeaderLabelTv = (CustomTextView) descriptionHeaderLayout.findViewById(R.id.header_label);

		favoritesHeaderLayout = listViewHeader.findViewById(R.id.favorites_header);
		favoritesHeaderBar = favoritesHeaderLayout.findViewById(R.id.header_bar);
		favoritesHeaderLabelTv = (TextView) favoritesHeaderLayout.findViewById(R.id.header_label);

		networkingLayout = listViewHeader.findViewById(R.id.networking_layout);

		userDescriptionTv = (CustomTextView) listViewHeader.findViewById(R.id.user_description);

		userNameTv.setFont(12);
		userPositionTv.setFont(2);
		userCompanyTv.setFont(2);
		descriptionHeaderLabelTv.setFont(10);
		userDescriptionTv.setFont(1);

		return view;
	}

	@Override
	public void onStart()
	{
		// Logged on every onStart, so the screen is counted each time the fragment becomes visible
		// again.
		GoogleAnalyticsManager.logScreen(getActivity(), "Auth - User Profile");
		super.onStart();
	}

}
