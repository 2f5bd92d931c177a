/*
 * Runs the registration form. Send checks the network and the fields, then starts
 * RegisterAsyncTask. On success it chains SubscribeUserToAppAsyncTask, and every outcome is posted
 * as a sticky AuthorizationCompletedEvent while the AuthorizationDialog is shown. The choice made
 * in the dialog comes back through onEvent, which either opens the profile editor or cancels the
 * tasks. EventBus registration is tied to the view, so onEvent only runs between onCreateView and
 * onDestroyView.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * Registration form: name, email, organisation and role go to RegisterAsyncTask, then the app
 * subscription; the AuthorizationDialog (register type) shows the result.
 */
public class AccountRegisterFragment extends Fragment {

    public static final String TAG = AccountRegisterFragment.class.getName();

    private EditText nameEt;
    private EditText emailEt;
    private EditText organizationEt;
    private EditText roleEt;
    /**
     * Copied from the arguments and passed on to MainUserEditProfileActivity.
     */
    private boolean notify;
    /**
     * Both tasks are kept in fields so cancelTasks can stop them later.
     */
    private RegisterAsyncTask registerTask;
    private SubscribeUserToAppAsyncTask subscribeTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authorization_register_fragment_layout, container, false);
        // Paired with unregister in onDestroyView and needed for onEvent to be delivered.
        EventBus.getDefault().register(this);
        // Without arguments, notify stays false.
        if (getArguments() != null) {
            notify = getArguments().getBoolean(AccountActivity.EXTRA_NOTIFY);
        }
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // Uses the app config's secondary colour, or "#119dda" when there is no config row for
        // this app. The dialog must be initialised here before register calls show.
        AuthorizationDialog.initialize(getActivity(), Color.parseColor(config != null ? config.getSecondaryColor() : "#119dda"),
                AuthorizationDialog.REGISTER_TYPE);

        nameEt = (EditText) view.findViewById(R.id.user_name);
        emailEt = (EditText) view.findViewById(R.id.email);
        organizationEt = (EditText) view.findViewById(R.id.user_organization);
        roleEt = (EditText) view.findViewById(R.id.user_role);
        ((Button) view.findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed once, so the same value is both validated and sent.
                String email = emailEt.getText().toString().trim();
                // Old errors are cleared first so that only the current failure is marked.
                nameEt.setError(null);
                emailEt.setError(null);
                // Checks run in order: network, name, empty email, then email format. Only the
                // first failure is reported, and organisation and role may be left empty.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.dialog_internet_fail, Toast.LENGTH_SHORT).show();
                } else if (nameEt.getText().toString().trim().equals("")) {
                    nameEt.setError(getString(R.string.common_empty_field_error));
                } else if (email.equals("")) {
                    emailEt.setError(getString(R.string.common_empty_field_error));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailEt.setError(getString(R.string.common_invalid_email_format));
                } else {
                    register(email);
                }
            }
        });
        return view;
    }

    private void register(String email) {
        registerTask = new RegisterAsyncTask();
        registerTask.setName(nameEt.getText().toString().trim());
        registerTask.setEmail(email);
        registerTask.setOrganization(organizationEt.getText().toString().trim());
        registerTask.setOrganizationRole(roleEt.getText().toString().trim());
        registerTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The register task must hand back an Integer result code.
                int res = (Integer) result;
                // Only a successful registration goes on to the subscription. Its Boolean result
                // becomes a success or failed code.
                if (res == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            EventBus.getDefault().postSticky(new AuthorizationCompletedEvent((Boolean) result ? AuthorisationModule.AUTHORIZATION_SUCCESS : AuthorisationModule.AUTHORIZATION_FAILED));
                        }
                    });
                } else {
                    // Any other code from the register task is posted unchanged.
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(res));
                }
            }
        });
        // The dialog opens while the task is still running, before either callback posts a result.
        AuthorizationDialog.getInstance().show();
    }

    /**
     * 2 opens the profile editor, 3 shares the conference and opens the editor, 1 stops the
     * running registration.
     */
    public void onEvent(AuthorizationResultEvent event) {
        // Result 2 or 3 dismisses the dialog, authorises the main user, announces the profile
        // change and opens the editor with the notify flag.
        if (event.getResult() == 2 || event.getResult() == 3) {
            AuthorizationDialog.getInstance().dismiss();
            MainUserModel.getInstance().authorize();
            EventBus.getDefault().postSticky(new ProfileChangedEvent());
            Intent intent = new Intent(getActivity(), MainUserEditProfileActivity.class);
            intent.putExtra(AccountActivity.EXTRA_NOTIFY, notify);
            startActivity(intent);
            // For result 3 a share chooser starts after the editor. Without a config row, the
            // shared intent carries no text.
            if (event.getResult() == 3) {
                ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                if (config != null) {
                    // The message is built from the conference name, the website and the hashtag,
                    // with "" for a missing website or hashtag.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label),
                            config.getName(), config.getWebsite() != null ? config.getWebsite() : "",
                            config.getHashtag() != null ? config.getHashtag() : ""));
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.auth_share_dialog_title)));
            }
            // The host activity is closed so Back does not return to the form.
            getActivity().finish();
        } else if (event.getResult() == 1) {
            // Result 1 stops any registration in progress. Other results are ignored here.
            cancelTasks();
        }
    }

    private void cancelTasks() {
        // Only tasks in the RUNNING state are cancelled. Pending or finished tasks are left alone.
        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING) {
            registerTask.cancelTask();
        }
        if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancelTask();
        }
    }

    @Override
    public void onDestroyView() {
        // Work in progress is cancelled before the fragment stops listening for dialog results.
        cancelTasks();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
