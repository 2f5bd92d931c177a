/*
 * Entry screen of sign-in: it shows a swipeable pager of account pages with a dot indicator, plus
 * buttons that lead to the login or register activity or, when the intent allows, let the user
 * skip. The isSkippable and notify extras are read once in onCreate. They decide which skip
 * controls show, and they are forwarded unchanged to LoginActivity or RegisterActivity, after
 * which this activity finishes. Leaving without logging in ends here too: a skippable flow stores
 * a skipped-registration preference, while a non-skippable back press posts a sticky
 * LoginStatusEvent. Activity results are passed on to OnActivityResultObserver and the LinkedIn
 * session manager.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.linkedin.platform.LISessionManager;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomParalaxViewPager;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class AccountActivity extends FragmentActivity
{

	private AccountViewPagerAdapter adapter;
	private CustomParalaxViewPager customViewPager;
	private CirclePageIndicator pageIndicator;
	private CustomTextView skipButton;
	private CustomTextView notNowButton;
	private Button registerButton;
	private Button loginButton;
	/**
	 * Comes from EXTRA_IS_SKIPPABLE and is false when the intent has no extras, which keeps both
	 * skip controls hidden.
	 */
	private boolean isSkippable;
	/**
	 * Goes to the pager adapter, to the next activity and into LoginStatusEvent.
	 */
	private boolean notify = false;

	/** Intent extra constants **/
	public static final String EXTRA_IS_SKIPPABLE = "is_skippable";
	public static final String EXTRA_LOGGED_USER_TYPE = "logged_user_type";
	public static final String EXTRA_NOTIFY = "notify";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

			// Translucent status bar is only available on KitKat and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}

			setContentView(R.layout.authorization_account_activity_layout);
			// getExtras() returns null when the intent carries no extras, hence the check;
			// getBoolean returns false for a missing key.
			Bundle args = getIntent().getExtras();
			if (args != null)
			{
				isSkippable = args.getBoolean(EXTRA_IS_SKIPPABLE);
				notify = args.getBoolean(EXTRA_NOTIFY);
			}

			// setUp must run after setContentView because it looks up every view in that layout.
			setUp();

	}

	private void setUp()
	{
		loginButton = (Button) findViewById(R.id.login_button);
		skipButton = (CustomTextView) findViewById(R.id.skip_button);
		notNowButton = (CustomTextView) findViewById(R.id.not_now);
		registerButton = (Button) findViewById(R.id.register_button);
		customViewPager = (CustomParalaxViewPager) findViewById(R.id.pager);
		adapter = new AccountViewPagerAdapter(getSupportFragmentManager(), isSkippable, notify);
		customViewPager.setAdapter(adapter);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
		pageIndicator.setViewPager(customViewPager);

		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoogleAnalyticsManager.logEvent(AccountActivity.this, "Auth - Authorization - Login Click", null);
				showLoginScreen();
			}
		});

		// Starting state for a skippable flow: "skip" shows on the first page and "not now" stays
		// hidden until the last page (see onPageSelected).
		if (!isSkippable)
		{
			skipButton.setVisibility(View.GONE);
			notNowButton.setVisibility(View.GONE);
		}
		else
		{
			skipButton.setVisibility(View.VISIBLE);
			notNowButton.setVisibility(View.GONE);
			skipButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GoogleAnalyticsManager.logEvent(AccountActivity.this, "Auth - Authorization - Sign Up Click", null);
					skipRegistration();
					// The preference is written before finish(), so the flag is stored by the time
					// this screen closes.
					finish();
				}
			});
			notNowButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					GoogleAnalyticsManager.logEvent(AccountActivity.this, "Auth - Authorization - Sign Up Click", null);
					skipRegistration();
					finish();
				}
			});
		}
		// The buttons are tinted with the app's secondary color only when a config exists for
		// Constant.APP_ID; otherwise they keep the layout's backgrounds.
		ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
		if (config != null)
		{
			// setBackground exists from API 16 (Jelly Bean) on; older versions fall back to
			// setBackgroundDrawable. A separate drawable is built for each button.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				registerButton.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), config.getSecondaryColor())));
				loginButton.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), config.getSecondaryColor())));
			}
			else
			{
				registerButton.setBackgroundDrawable(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), config.getSecondaryColor())));
				loginButton.setBackgroundDrawable(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(getResources(), config.getSecondaryColor())));
			}

		}


		registerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoogleAnalyticsManager.logEvent(AccountActivity.this, "Auth - Authorization - Sign Up Click", null);
				showRegisterScreen();
			}
		});

		// The indicator is attached to the pager through setViewPager, so page changes are
		// received through the indicator rather than the pager.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				if (isSkippable)
				{
					// Only the last page swaps "skip" for "not now". With 4 pages, positions 0 to
					// 2 show "skip" and position 3 shows "not now".
					if (position < adapter.getCount() - 1)
					{
						skipButton.setVisibility(View.VISIBLE);
						notNowButton.setVisibility(View.GONE);
					}
					else
					{
						skipButton.setVisibility(View.GONE);
						notNowButton.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					skipButton.setVisibility(View.GONE);
					notNowButton.setVisibility(View.GONE);
				}
			}
		});


	}

	/**
	 * Skip registration
	 */
	private void skipRegistration()
	{
		// Other code must read this exact key string from the default preferences; commit() writes
		// it synchronously.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("PREF_IS_REGISTRAION_SKIPPED", true);

		editor.commit();
	}

	/**
	 * Show login screen
	 */
	private void showLoginScreen()
	{
		Intent loginIntent = new Intent(AccountActivity.this, LoginActivity.class);
		// Both flags go forward so the login screen keeps the same skip and notify behaviour.
		loginIntent.putExtra(EXTRA_IS_SKIPPABLE, isSkippable);
		loginIntent.putExtra(EXTRA_NOTIFY, notify);
		startActivity(loginIntent);
		// Finishing removes this screen, so backing out of login does not return here.
		finish();
	}

	/**
	 * Show registration screen
	 */
	private void showRegisterScreen()
	{
		Intent registerIntent = new Intent(AccountActivity.this, RegisterActivity.class);
		registerIntent.putExtra(EXTRA_IS_SKIPPABLE, isSkippable);
		registerIntent.putExtra(EXTRA_NOTIFY, notify);
		startActivity(registerIntent);
		finish();
	}

	@Override
	public void onStart()
	{
		// This runs each time the screen becomes visible, including when the user returns to it.
		GoogleAnalyticsManager.logScreen(this, "Auth - Authorization");
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		if (!isSkippable)
		{
			// The event is posted as sticky so a subscriber that registers later can still receive
			// it; AuthorisationModule.onEvent handles this event type.
			EventBus.getDefault().postSticky(new LoginStatusEvent(false, notify));
		}
		else
		{
			// In a skippable flow, backing out counts as skipping registration.
			skipRegistration();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result is wrapped and published for observers, and then the LinkedIn SDK gets the
		// raw values to finish its own sign-in flow.
		ActivityResult activityResult = new ActivityResult(requestCode, resultCode, data);
		OnActivityResultObserver.setActivityResult(activityResult);

		/** LinkedIn **/
		LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
	}
}
