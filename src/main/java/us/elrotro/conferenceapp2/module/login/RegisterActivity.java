/*
 * Hosts AccountRegisterFragment in login_frame and copies the notify and is_skippable extras into
 * its arguments as booleans.
 */
package us.elrotro.conferenceapp2.module.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import us.elrotro.conferenceappdemo.R;

/**
 * Registration screen: hosts AccountRegisterFragment in login_frame, handing on the
 * is_skippable and notify extras.
 */
public class RegisterActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorization_register_activity_layout);
		// Adding only on first creation lets the fragment manager restore the fragment after
		// recreation without adding a duplicate.
		if (savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			Bundle args = new Bundle();
			// Missing extras or a missing key both become false.
			args.putBoolean(AccountActivity.EXTRA_NOTIFY, extras != null && extras.getBoolean(AccountActivity.EXTRA_NOTIFY));
			args.putBoolean(AccountActivity.EXTRA_IS_SKIPPABLE, extras != null && extras.getBoolean(AccountActivity.EXTRA_IS_SKIPPABLE));
			AccountRegisterFragment fragment = new AccountRegisterFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.login_frame, fragment, AccountRegisterFragment.TAG).commit();
		}
	}
}
