/*
 * Runs the login screen. It checks the email and password or takes a connected social-media user,
 * starts the matching login task, then chains a subscribe task and reports the outcome as sticky
 * AuthorizationCompletedEvent posts on the default EventBus. While its view exists, the fragment
 * is also a subscriber on that bus: a SocialMediaConnectedEvent starts a login with the received
 * user, and AuthorizationResultEvent codes open the profile editor, share, cancel or retry.
 * loggedUserType and socialUsers are the shared state that lets a retry repeat the last login
 * path. When the view is destroyed, each task field whose task is still running is cancelled.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomButton;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.gplus.GooglePlusLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.GetTwitterTokenAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginAsyncTask;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceappdemo.R;

public class AccountLoginFragment extends Fragment {

    public static final String TAG = MainUserProfileFragment.class.getName();

    private EditText emailEt;
    private EditText passwordEt;
    private CustomButton sendBtn;
    private CustomTextView forgotPasswordTv;
    private View facebookLoginIv;
    private View gPlusLoginIv;
    /**
     * Copied from the "notify" argument and passed on unchanged to the register fragment, the
     * profile editor and the account activity; false when no arguments were given.
     */
    private boolean notify = false;
    private View linkedInLoginIv;
    private CustomTextView titleTv;
    private CustomTextView noAccountTv;
    private CustomTextView goSignUpTv;
    /**
     * Read from "is_skippable" and only forwarded to the register fragment and to AccountActivity;
     * nothing in this class tests it.
     */
    private boolean isSkippable;
    private ConfigModel config;
    /**
     * Hex colour string given to Color.parseColor for the authorization dialog: the config's
     * secondary colour, or a fixed fallback when no config is found.
     */
    private String color;
    private FacebookLoginHelper facebookLogin;
    private GooglePlusLoginHelper gPlusLogin;
    private TwitterLoginHelper twitterLogin;
    private LinkedInLoginHelper linkedinLogin;
    private GetTwitterTokenAsyncTask twTask;
    private EmailLoginAsyncTask mailLoginTask;
    private RegisterAsyncTask facebookLoginTask;
    private TwitterLoginAsyncTask twitterLoginTask;
    private RegisterAsyncTask googlePlusLoginTask;
    private LinkedInLoginAsyncTask linkedInLoginTask;
    private ForgotPasswordAsyncTask forgotPasswordTask;
    private SubscribeUserToAppAsyncTask subscribeTask;
    /**
     * Code of the login path last started: 5 for email, or the type code 1 to 4 that socialLogin
     * set; 0 at start and after a cancel. Result code 4 of AuthorizationResultEvent reads it to
     * choose which login to run again.
     */
    private int loggedUserType = 0;
    /**
     * Last connected user per type code, written by socialLogin. A later click on a provider icon
     * reuses the stored entry instead of starting that provider's login again, and retries read
     * their user from here.
     */
    private SparseArray<SocialMediaUser> socialUsers = new SparseArray<SocialMediaUser>();
    /**
     * Filled asynchronously by the token task started in setUp and forwarded to twitterLogin; null
     * until that task's callback runs.
     */
    private String twToken;
    private String lnToken;


    /**
     * Order matters: arguments and config are read and the authorization dialog is initialized
     * before setUp, because setUp wires the buttons that show that dialog and starts the token
     * task. The EventBus registration made here is undone in onDestroyView, so the onEvent
     * handlers only run while the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; passing the same value as flag and mask
        // turns on just that flag on the host activity's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getActivity().getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View view = inflater.inflate(R.layout.authorization_login_activity_layout, container, false);

        EventBus.getDefault().register(this);

        Bundle extras = getArguments();

        // Without arguments the fields keep their defaults: notify false, isSkippable false,
        // loggedUserType 0.
        if (extras != null) {
            notify = extras.getBoolean("notify");
            isSkippable = extras.getBoolean("is_skippable");
            loggedUserType = extras.getInt("logged_user_type", 0);
        }

        // The config is looked up by the app id turned into a string; with no config the fixed
        // colour is used instead of the secondary colour.
        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
            color = config.getSecondaryColor();
        } else {
            color = "#119dda";
        }

        AuthorizationDialog.initialize(getActivity(), Color.parseColor(color), AuthorizationDialog.LOGIN_TYPE);
        setUp(view);

        return view;
    }

    /**
     * The Facebook helper is created in setUp, which runs from onCreateView, so it exists before
     * the lifecycle reaches onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        facebookLogin.onResume();
    }

    @Override
    public void onStart() {
        // onStart runs each time the fragment becomes visible, so returning from another activity
        // logs the screen again.
        GoogleAnalyticsManager.logScreen(getActivity(), "Auth - Login");
        super.onStart();
    }

    /**
     * The home item leaves the login flow through backToAccount and returns true to consume the
     * event; any other item gets the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                backToAccount();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Binds the views, attaches click handlers and creates one helper per social provider from the
     * host activity. The helpers must exist before any listener runs and before onResume calls the
     * Facebook helper. It ends by starting the token task.
     */
    private void setUp(View view) {

        titleTv = (CustomTextView)view.findViewById(R.id.loginTitle);
        titleTv.setFont(9);
        noAccountTv = (CustomTextView)view.findViewById(R.id.noAccount);
        noAccountTv.setFont(2);
        goSignUpTv = (CustomTextView)view.findViewById(R.id.goSignUp);
        goSignUpTv.setFont(1);
        // OR-ing the underline flag into the current paint flags keeps the flags the view already
        // has.
        goSignUpTv.setPaintFlags(goSignUpTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Sign-up replaces this fragment inside login_frame with the register fragment and carries
        // notify and isSkippable. addToBackStack lets Back return here. commitAllowingStateLoss
        // lets the commit run even after the activity saved its state, though the change can then
        // be lost if that state is restored.
        goSignUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Authorization - Sign Up Click", null);
                AccountRegisterFragment fragment = new AccountRegisterFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("notify", notify);
                bundle.putBoolean("is_skippable", isSkippable);
                fragment.setArguments(bundle);
                FragmentManager fmgr = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fmgr.beginTransaction();
                // The first pair animates the forward replace; the second pair animates the pop
                // back from the stack.
                ft.setCustomAnimations(R.anim.fragment_slide_top_enter, R.anim.fragment_slide_top_exit, R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit);
                ft.replace(R.id.login_frame, fragment, AccountRegisterFragment.TAG);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });

        facebookLogin = new FacebookLoginHelper(getActivity());
        gPlusLogin = new GooglePlusLoginHelper(getActivity());
        twitterLogin = new TwitterLoginHelper(getActivity());
        linkedinLogin = new LinkedInLoginHelper(getActivity());

        facebookLoginIv = view.findViewById(R.id.login_facebook);
        gPlusLoginIv = view.findViewById(R.id.login_gplus);
        linkedInLoginIv = view.findViewById(R.id.login_linkedin);
        forgotPasswordTv = (CustomTextView)view.findViewById(R.id.forgot_password);

        emailEt = (EditText)view.findViewById(R.id.email);
        passwordEt = (EditText)view.findViewById(R.id.password);
        sendBtn = (CustomButton) view.findViewById(R.id.send);

        forgotPasswordTv.setFont(2);
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

        // Key 1 belongs to this icon: a user already stored under 1 is logged in directly through
        // socialLogin, otherwise the Facebook helper's own login is started.
        facebookLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Login - Social Media Login", "Facebook");
                if(socialUsers.get(1) != null) {
                    socialLogin(socialUsers.get(1));
                } else {
                    facebookLogin.login();
                }
            }
        });

        // Same pattern with key 4 and the Google Plus helper.
        gPlusLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Login - Social Media Login", "GPlus");
                if(socialUsers.get(4) != null) {
                    socialLogin(socialUsers.get(4));
                } else {
                    gPlusLogin.login();
                }
            }
        });

        // Same pattern with key 3 and the LinkedIn helper.
        linkedInLoginIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Login - Social Media Login", "LinkedIn");
                if(socialUsers.get(3) != null) {
                    socialLogin(socialUsers.get(3));
                } else {
                    linkedinLogin.login();
                }
            }
        });

        forgotPasswordTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.parseColor("#ffffff")));

        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        // With no network only a toast is shown. Otherwise loggedUserType becomes 5, so a retry
        // repeats this path even if validation then fails. Old field errors are cleared, and the
        // checks run in order and stop at the first failure: empty email, empty password, email
        // format.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Login - Login Click", null);
                if (NetworkUtils.isNetworkAvailable()) {
                    loggedUserType = 5;
                    emailEt.setError(null);
                    passwordEt.setError(null);
                    // Both fields are trimmed before the test, so input made only of spaces counts
                    // as empty.
                    if (emailEt.getText().toString().trim().equals("")) {
                        emailEt.setError(getString(R.string.common_empty_field_error));
                    } else if (passwordEt.getText().toString().trim().equals("")) {
                        passwordEt.setError(getString(R.string.common_empty_field_error));
                    } else if (!emailEt.getText().toString().trim().matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        emailEt.setError(getString(R.string.common_invalid_email_format));
                    } else {
                        // The login starts with the dialog shown only after every check has
                        // passed.
                        loginWithEmail(true);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not a login started. getCurrentFocus returns null when no view
                // has focus; the catch swallows the resulting exception and the keyboard stays as
                // it is.
                try {
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // do nothing
                }
            }
        });

        executeTokensTasks();
    }

    /**
     * The trimmed fields are read at call time, so a retry sends whatever they hold then. Success
     * needs two steps: the email login must return true, and then the subscribe task must return
     * true. A false at either step posts a sticky AUTHORIZATION_FAILED. show is true from the
     * button and false from retry code 4.
     */
    private void loginWithEmail(boolean show) {

        mailLoginTask = new EmailLoginAsyncTask();
        mailLoginTask.setEmail(emailEt.getText().toString().trim());
        mailLoginTask.setPassword(passwordEt.getText().toString().trim());
        mailLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                boolean res = (boolean)result;
                if (res) {
                    // The subscribe task is created only after a successful login, and it replaces
                    // whatever subscribeTask referenced before.
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (boolean)result;
                            if (res) {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_SUCCESS));
                            } else {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                            }
                        }
                    });
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                }
            }
        });
        // The dialog is shown after the task has been started; getInstance depends on the
        // initialize call made in onCreateView.
        if(show) {
            AuthorizationDialog.getInstance().show();
        }
    }

    /**
     * Starts the token fetch once per view creation. The task is handed to twitterLogin before it
     * runs. Its callback casts the result to String, stores it in twToken and pushes it into
     * twitterLogin, so the helper only has the token after that callback.
     */
    private void executeTokensTasks() {
        twTask = new GetTwitterTokenAsyncTask();
        twTask.setActivity(getActivity());
        twitterLogin.setTask(twTask);
        twTask.setCallback(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                twToken = (String)result;
                twitterLogin.setTwToken(twToken);
            }
        });
        twTask.executeTask();
    }

    /**
     * EventBus calls this for each SocialMediaConnectedEvent posted while the fragment is
     * registered. The carried user goes straight to socialLogin, which shows a toast when it is
     * null.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        SocialMediaUser u = event.getSocialUser();
        socialLogin(u);
    }

    /**
     * Dispatch by result code: 2 opens the profile editor, 3 shares and then opens it, 1 cancels
     * pending login work, and 4 runs the last login path again without showing the dialog. Other
     * codes are ignored.
     */
    public void onEvent(AuthorizationResultEvent event) {
        if(event.getResult() == 2) {
            showEditProfile();
        } else if(event.getResult() == 3) {
            share();
        } else if(event.getResult() == 1) {
            // After this reset to 0, a later code 4 matches none of the retry branches and does
            // nothing.
            loggedUserType = 0;
            // Only tasks still RUNNING are cancelled and cleared; pending or finished tasks keep
            // their fields. Unlike onDestroyView, this branch leaves the token task and the
            // password-reset task alone.
            if(mailLoginTask != null && mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                mailLoginTask.cancelTask();
                mailLoginTask = null;
            }
            if(facebookLoginTask != null && facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                facebookLoginTask.cancelTask();
                facebookLoginTask = null;
            }
            if (twitterLoginTask != null && twitterLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                twitterLoginTask.cancelTask();
                twitterLoginTask = null;
            }
            if (googlePlusLoginTask != null && googlePlusLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                googlePlusLoginTask.cancelTask();
                googlePlusLoginTask = null;
            }
            if (linkedInLoginTask != null && linkedInLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                linkedInLoginTask.cancelTask();
                linkedInLoginTask = null;
            }
            if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
                subscribeTask.cancelTask();
                subscribeTask = null;
            }
        } else if(event.getResult() == 4) {
            // A retry reuses what the first attempt left behind: the email fields, or the user
            // stored in socialUsers under the same type code.
            if(loggedUserType == 5) {
                loginWithEmail(false);
            } else if(loggedUserType == 1) {
                loginWithFacebook(socialUsers.get(1), false);
            } else if (loggedUserType == 2) {
            } else if (loggedUserType == 4) {
                loginWithGooglePlus(socialUsers.get(4), false);
            } else if (loggedUserType == 3) {
                loginWithLinkedIn(socialUsers.get(3), false);
            }
        }
    }

    /**
     * Dismisses the dialog and builds the share text from the app name, website and hashtag. A
     * null website or hashtag becomes an empty string, and without a config no text is added. The
     * profile editor is launched, and this activity finished, before the chooser is started.
     */
    private void share() {
        if(AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }
        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (config != null) {
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.auth_share_after_reg_label), config.getName(), config.getWebsite() != null? config.getWebsite(): "", config.getHashtag() != null? config.getHashtag(): ""));
        }
        showEditProfile();
        startActivity(Intent.createChooser(shareIntent, getString(R.string.auth_share_dialog_title)));
    }

    /**
     * Needs a network and a non-null user, and shows a toast otherwise. The user's type code picks
     * the path. loggedUserType and the socialUsers entry are set to that code before the login, so
     * later clicks and retries can reuse the user. Type 2 is only recorded; types 1, 3 and 4 start
     * their login with the dialog shown; other codes are ignored.
     */
    private void socialLogin(SocialMediaUser u) {
        if(NetworkUtils.isNetworkAvailable()) {
            if (u != null) {
                if (u.getType() == 1) {
                    loggedUserType = 1;
                    socialUsers.put(1, u);
                    loginWithFacebook(u, true);
                } else if (u.getType() == 2) {
                    loggedUserType = 2;
                    socialUsers.put(2, u);
                } else if (u.getType() == 3) {
                    loggedUserType = 3;
                    socialUsers.put(3, u);
                    loginWithLinkedIn(u, true);
                } else if (u.getType() == 4) {
                    loggedUserType = 4;
                    socialUsers.put(4, u);
                    loginWithGooglePlus(u, true);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user's Facebook id, profile URL and connection count, plus name, email, photo
     * URLs, company and position, through a RegisterAsyncTask. The int result has three outcomes.
     * AUTHORIZATION_SUCCESS chains the subscribe task, whose boolean picks a sticky SUCCESS or
     * FAILED. AUTHORIZATION_NOT_ON_WHITELIST is posted as it is. Any other code becomes FAILED.
     */
    private void loginWithFacebook(SocialMediaUser user, boolean show) {
        facebookLoginTask = new RegisterAsyncTask();
        facebookLoginTask.setFacebookUserId(user.getProfileId());
        facebookLoginTask.setFacebookProfileUrl(user.getProfileUrl());
        facebookLoginTask.setFacebookFriendsCounter(user.getConnectionsCounter());
        facebookLoginTask.setName(user.getName());
        facebookLoginTask.setEmail(user.getEmail());
        facebookLoginTask.setPhotoUrl(user.getPhotoUrl());
        facebookLoginTask.setPhotoThumbUrl(user.getPhotoThumbUrl());
        facebookLoginTask.setOrganization(user.getCompany());
        facebookLoginTask.setOrganizationRole(user.getPosition());
        facebookLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                int res = (int)result;
                if (res == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (boolean)result;
                            if (res) {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_SUCCESS));
                            } else {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                            }
                        }
                    });
                } else if (res == AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST) {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST));
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                }
            }
        });
        // Retries from code 4 pass false and leave the dialog as it is.
        if (show) {
            AuthorizationDialog.getInstance().show();
        }
    }

    /**
     * Asks for an email in a Holo light dialog built on a themed context. On OK, a non-empty entry
     * opens a cancelable progress dialog and starts the reset task. An empty entry only shows the
     * invalid-format toast. Unlike the login form, the entry is not trimmed or matched against the
     * email pattern here.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
        alert.setMessage(R.string.auth_forgot_password_message);
        final EditText input = new EditText(getActivity());
        input.setHint(getString(R.string.auth_register_email_hint));
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                input.setError(null);
                if(!input.getText().toString().equals("")) {
                    // Cancelling the progress dialog cancels the reset task if it is still
                    // running; by then forgotPasswordTask has been assigned below.
                    UIUtils.showProgressCancelableDialog(getContext(), getString(R.string.auth_checking_msg), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
                                forgotPasswordTask.cancelTask();
                                forgotPasswordTask = null;
                            }
                        }
                    });
                    forgotPasswordTask = new ForgotPasswordAsyncTask();
                    forgotPasswordTask.setEmail(input.getText().toString());
                    forgotPasswordTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            // The progress dialog is closed first whatever the result; then a
                            // toast reports either success or a generic failure.
                            UIUtils.closeProgressDialog();
                            boolean res = (boolean)result;
                            if(res) {
                                Toast.makeText(getActivity(), R.string.auth_reset_password_success_title, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), R.string.common_invalid_email_format, Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Mirrors loginWithFacebook, using the Google Plus id, URL and counter setters; the result
     * handling and its three outcomes are the same.
     */
    private void loginWithGooglePlus(SocialMediaUser user, boolean show) {
        googlePlusLoginTask = new RegisterAsyncTask();
        googlePlusLoginTask.setGooglePlusUserId(user.getProfileId());
        googlePlusLoginTask.setGooglePlusProfileUrl(user.getProfileUrl());
        googlePlusLoginTask.setGooglePlusFriendsCounter(user.getConnectionsCounter());
        googlePlusLoginTask.setName(user.getName());
        googlePlusLoginTask.setEmail(user.getEmail());
        googlePlusLoginTask.setPhotoUrl(user.getPhotoUrl());
        googlePlusLoginTask.setPhotoThumbUrl(user.getPhotoThumbUrl());
        googlePlusLoginTask.setOrganization(user.getCompany());
        googlePlusLoginTask.setOrganizationRole(user.getPosition());
        googlePlusLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                int res = (int)result;
                if (res == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (boolean)result;
                            if (res) {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_SUCCESS));
                            } else {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                            }
                        }
                    });
                } else if (res == AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST) {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST));
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                }
            }
        });
        if (show) {
            AuthorizationDialog.getInstance().show();
        }
    }


    /**
     * Sends only the email and profile id through LinkedInLoginAsyncTask. Its result is a boolean
     * rather than an int code, so there is no whitelist outcome. A failure of either the login or
     * the subscribe step posts a sticky AUTHORIZATION_FAILED.
     */
    private void loginWithLinkedIn(SocialMediaUser user, boolean show) {
        linkedInLoginTask = new LinkedInLoginAsyncTask();
        linkedInLoginTask.setEmail(user.getEmail());
        linkedInLoginTask.setProfileId(user.getProfileId());
        linkedInLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                boolean res = (boolean)result;
                if (res) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (boolean)result;
                            if (res) {
                                // This provider reports a subscription through
                                // AuthorizationResultEvent(2), not through
                                // AuthorizationCompletedEvent. While registered, this fragment
                                // handles that code by opening the profile editor.
                                EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));
                                getActivity().finish();
                            } else {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                            }
                        }
                    });
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                }
            }
        });

        if (show) {
            AuthorizationDialog.getInstance().show();
        }
    }

    /**
     * Leaves the login flow. The dialog is dismissed if one exists, the main user model is
     * authorized, and a sticky ProfileChangedEvent is posted. The editor activity then starts with
     * notify, and the host activity finishes.
     */
    private void showEditProfile() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }
        MainUserModel.getInstance().authorize();
        EventBus.getDefault().postSticky(new ProfileChangedEvent());
        Intent intent = new Intent(getActivity(), MainUserEditProfileActivity.class);
        intent.putExtra("notify", notify);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Hides the keyboard only when some view has focus, then starts AccountActivity with
     * is_skippable and notify and finishes the host activity.
     */
    private void backToAccount() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra("is_skippable", isSkippable);
        intent.putExtra("notify", notify);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Cancels and clears each task field that is still RUNNING, including the token and
     * password-reset tasks. It then unregisters from EventBus to pair with register in
     * onCreateView; without that, the bus would keep a reference to this fragment and keep calling
     * its onEvent methods after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mailLoginTask != null && mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            mailLoginTask.cancelTask();
            mailLoginTask = null;
        }
        if(twTask != null && twTask.getStatus() == AsyncTask.Status.RUNNING) {
            twTask.cancelTask();
            twTask = null;
        }
        if(facebookLoginTask != null && facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            facebookLoginTask.cancelTask();
            facebookLoginTask = null;
        }
        if(twitterLoginTask != null && twitterLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            twitterLoginTask.cancelTask();
            twitterLoginTask = null;
        }
        if(googlePlusLoginTask != null && googlePlusLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            googlePlusLoginTask.cancelTask();
            googlePlusLoginTask = null;
        }
        if(linkedInLoginTask != null && linkedInLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
            linkedInLoginTask.cancelTask();
            linkedInLoginTask = null;
        }
        if(forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            forgotPasswordTask.cancelTask();
            forgotPasswordTask = null;
        }
        if(subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancelTask();
            subscribeTask = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
