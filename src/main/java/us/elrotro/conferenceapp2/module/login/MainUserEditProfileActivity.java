package us.elrotro.conferenceapp2.module.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import us.elrotro.conferenceappdemo.R;

/**
 * Shows MainUserEditProfileFragment after a login or registration. The fragment leaves through
 * the back stack (Update, Cancel, Back), which closes this screen. With the notify extra it tells
 * the AuthorisationModules that the user is now authorised.
 */
public class MainUserEditProfileActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_main_user_edit_profile_activity_layout);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.edit_profile_frame, new MainUserEditProfileFragment(), MainUserEditProfileFragment.TAG)
                    .addToBackStack(MainUserEditProfileFragment.TAG).commit();
            if (getIntent().getBooleanExtra(AccountActivity.EXTRA_NOTIFY, false)) {
                AuthorisationObserver.getInstance().notifyObservers();
            }
        }
    }
}
