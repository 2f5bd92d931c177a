/*
 * Runs the sign-in screen, where a user logs in with email and password or through a social
 * account, and reports the outcome over the default EventBus. Each login route builds a background
 * task. When that login succeeds, a SubscribeUserToAppAsyncTask follows, and only its result
 * decides whether a sticky AuthorizationCompletedEvent reports success or failure while
 * AuthorizationDialog is shown. The activity listens for SocialMediaConnectedEvent to start social
 * logins, and for AuthorizationResultEvent to cancel, retry, share or open profile editing. Shared
 * fields hold the running tasks, the last login route and a cache of connected social users, and
 * onDestroy cancels whichever tasks are still running.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.linkedin.platform.LISessionManager;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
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
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class LoginActivity extends Activity
{
    /**
     * One helper per social provider, all created in setUp. Their login() methods start a
     * provider's own sign-in when no cached user exists for that provider.
     */
    private FacebookLoginHelper facebookLogin;
    private TwitterLoginHelper twitterLogin;
    private GooglePlusLoginHelper gPlusLogin;
    private LinkedInLoginHelper linkedinLogin;

    private View facebookLoginIv;
    private View gPlusLoginIv;
    private View linkedInLoginIv;
    private TextView forgotPasswordTv;

    private EditText emailEt;
    private EditText passwordEt;
    private Button sendBtn;

    /**
     * Fetches the Twitter token during setUp. Its String result is stored in twToken and also
     * handed to twitterLogin.
     */
    private GetTwitterTokenAsyncTask twTask;
    private String twToken;
    private String lnToken;

    /**
     * The latest task of each kind is kept so that AuthorizationResultEvent result 1 and onDestroy
     * can cancel it while its status is RUNNING. Each field is set to null after it is cancelled.
     */
    private EmailLoginAsyncTask mailLoginTask;
    private ForgotPasswordAsyncTask forgotPasswordTask;
    private RegisterAsyncTask facebookLoginTask;
    private TwitterLoginAsyncTask twitterLoginTask;
    private RegisterAsyncTask googlePlusLoginTask;
    private LinkedInLoginAsyncTask linkedInLoginTask;

    /**
     * Shared by every login route. Each successful login replaces it with a new subscription task,
     * so only the newest one can still be cancelled.
     */
    private SubscribeUserToAppAsyncTask subscribeTask;

    /**
     * notify and isSkippable come from the launching intent and are passed on unchanged to the
     * edit-profile or account screen.
     */
    private boolean notify = false;
    private boolean isSkippable;
    /**
     * The last login route, read by the retry branch. 5 means email. 1, 3 and 4 match the
     * socialUsers keys used by the Facebook, LinkedIn and Google+ buttons. 0 is the default and is
     * also the value after a cancel, which makes a retry do nothing.
     */
    private int loggedUserType = 0;
    private ConfigModel config;
    /**
     * A hex color string for Color.parseColor. It is the config's secondary color, or #119dda when
     * ConfigModel has no entry for Constant.APP_ID.
     */
    private String color;
    /**
     * Connected users keyed by SocialMediaUser.getType(). When a button's key is present, that
     * button logs in again with the stored user instead of running the provider's sign-in.
     */
    private SparseArray<SocialMediaUser> socialUsers = new SparseArray<SocialMediaUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From KitKat onward the status bar is made translucent. Older releases keep the default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.authorization_login_activity_layout);

        getActionBar().setTitle(getString(R.string.auth_login_title));

        // Registration comes before setUp starts any task, so the onEvent methods can already
        // receive events. onDestroy holds the matching unregister.
        EventBus.getDefault().register(this);

        // Without extras the fields keep their defaults: notify false, isSkippable false and
        // loggedUserType 0.
        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            notify = extras.getBoolean("notify");
            isSkippable = extras.getBoolean("is_skippable");
            loggedUserType = extras.getInt("logged_user_type", 0);
        }

        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
            color = config.getSecondaryColor();
        } else {
            color =  "#119dda";
        }

        // The dialog is initialized here, before any click can start a login, because every login
        // method shows it through AuthorizationDialog.getInstance().
        AuthorizationDialog.initialize(this, Color.parseColor(color), AuthorizationDialog.LOGIN_TYPE);

        // setUp reads color for the send button, so it must run after color is chosen above.
        setUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // facebookLogin is created in setUp during onCreate, and onCreate always completes before
        // onResume.
        facebookLogin.onResume();
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(this, "Auth - Login");
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action bar home button and the back button both leave through backToAccount, which
        // returns to AccountActivity.
        switch (item.getItemId()) {
            case android.R.id.home: {
                backToAccount();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Creates the provider helpers first, because the click listeners and executeTokensTasks use
     * them. It then wires every view and finally starts the Twitter token fetch.
     */
    private void setUp()
    {
        facebookLogin = new FacebookLoginHelper(this);
        gPlusLogin = new GooglePlusLoginHelper(this);
        twitterLogin = new TwitterLoginHelper(this);
        linkedinLogin = new LinkedInLoginHelper(this);

        facebookLoginIv = findViewById(R.id.login_facebook);
        gPlusLoginIv = findViewById(R.id.login_gplus);
        linkedInLoginIv = findViewById(R.id.login_linkedin);
        forgotPasswordTv = (TextView) findViewById(R.id.forgot_password);

        emailEt = (EditText) findViewById(com.google.android.gms.R.id.email);
        passwordEt = (EditText) findViewById(R.id.password);
        sendBtn = (Button) findViewById(R.id.send);

        facebookLoginIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                GoogleAnalyticsManager.logEvent(LoginActivity.this, "Auth - Login - Social Media Login", "Facebook");
                // Key 1 holds the Facebook user cached by socialLogin. If one exists it is logged
                // in again directly; otherwise facebookLogin starts a fresh sign-in.
                if (socialUsers.get(1) != null) {
                    socialLogin(socialUsers.get(1));
                } else {
                    facebookLogin.login();
                }
            }
        });

        gPlusLoginIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.logEvent(LoginActivity.this, "Auth - Login - Social Media Login", "GPlus");
                // Key 4 is the cached Google+ user and is reused the same way as the Facebook
                // entry.
                if (socialUsers.get(4) != null) {
                    socialLogin(socialUsers.get(4));
                } else {
                    gPlusLogin.login();
                }
            }
        });

        linkedInLoginIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.logEvent(LoginActivity.this, "Auth - Login - Social Media Login", "LinkedIn");
                // Key 3 is the cached LinkedIn user. Without it, linkedinLogin begins the provider
                // sign-in.
                if (socialUsers.get(3) != null) {
                    socialLogin(socialUsers.get(3));
                } else {
                    linkedinLogin.login();
                }
            }
        });

        // The selector is built from white, so the link's pressed state derives from that base
        // color.
        forgotPasswordTv.setTextColor(GraphicsUtils.createTextColorSelector(getResources(), Color.WHITE));
        forgotPasswordTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        // setBackground exists only from Jelly Bean onward. Older releases get the same
        // pressed-state drawable, built from color, through setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            sendBtn.setBackground(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(
                    getResources(), color)));
        } else {
            sendBtn.setBackgroundDrawable(new PressedEffectStateListDrawable(GraphicsUtils.createNormalState(
                    getResources(), color)));
        }
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsManager.logEvent(LoginActivity.this, "Auth - Login - Login Click", null);
                if(NetworkUtils.isNetworkAvailable())
                {
                    // The route is set before validation runs, so a later retry (result 4) goes
                    // through loginWithEmail even when this click fails validation.
                    loggedUserType = 5;
                    emailEt.setError(null);
                    passwordEt.setError(null);

                    if (emailEt.getText().toString().trim().equals(""))
                        emailEt.setError(getString(R.string.common_empty_field_error));
                    else
                        if (passwordEt.getText().toString().trim().equals(""))
                            passwordEt.setError(getString(R.string.common_empty_field_error));
                        else
                            if (!emailEt.getText().toString().trim().matches("^[_A-Za-z0-9-\\+.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                                emailEt.setError(getString(R.string.common_invalid_email_format));
                            } else {
                                loginWithEmail(true);
                            }
                }
                else
                {
                    Toast.makeText(LoginActivity.this, getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
                }

                // getCurrentFocus() returns null when no view holds focus. The exception that
                // follows is swallowed, so the click still completes.
                try {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {}
            }
        });

        executeTokensTasks();
    }

    /**
     * Reads both fields again, trimmed, so a retry sends whatever the fields hold at that moment.
     * Retries pass show as false, so they do not call show on the dialog again.
     */
    private void loginWithEmail(boolean show) {
        // login user with email tasks is executed here
        mailLoginTask =  new EmailLoginAsyncTask();
        mailLoginTask.setEmail(emailEt.getText().toString().trim());
        mailLoginTask.setPassword(passwordEt.getText().toString().trim());
        mailLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The email task reports a Boolean. true moves on to the subscription step, and
                // false posts AUTHORIZATION_FAILED at once.
                boolean res = (Boolean) result;
                if (res) {
                    // A successful login alone is not reported as success. The subscription task
                    // must also return true before AUTHORIZATION_SUCCESS is posted. Sticky posts
                    // stay on the bus, so a subscriber that registers later still receives the
                    // latest event.
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (Boolean) result;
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

        if (show) {
            AuthorizationDialog.getInstance().show();
        }
    }

    private void executeTokensTasks() {
        // The task is attached to twitterLogin before it runs. When it finishes, its String result
        // is stored both in twToken and in the helper.
        twTask = new GetTwitterTokenAsyncTask();
        twTask.setActivity(this);
        twitterLogin.setTask(twTask);
        twTask.setCallback(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                twToken = (String) result;
                twitterLogin.setTwToken(twToken);
            }
        });
        twTask.executeTask();
    }

    /**
     * Receives a connected social account and passes its user to socialLogin, which caches the
     * user and picks the login route by type.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        SocialMediaUser socialUser = event.getSocialUser();
        socialLogin(socialUser);
    }

    public void onEvent(AuthorizationResultEvent event) {
        // Result codes: 2 opens profile editing, 3 shares and then opens it, 1 cancels login work
        // and clears the route, and 4 retries the route stored in loggedUserType.
        if (event.getResult() == 2) {
            showEditProfile();
        } else if (event.getResult() == 3) {
            share();
        } else if (event.getResult() == 1) {
            loggedUserType = 0;
            // Each login or subscription task that is still running is cancelled and its field
            // cleared. The Twitter token task and the reset-password task are not touched here.
            if (mailLoginTask != null && mailLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                mailLoginTask.cancelTask();
                mailLoginTask = null;
            }

            if (facebookLoginTask != null && facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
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

        } else if (event.getResult() == 4) {
            // retry the login with the last used method
            if (loggedUserType == 5) {
                // Retries pass show as false. Social routes reuse the user cached in socialUsers
                // under the same key as the route number.
                loginWithEmail(false);
            } else if (loggedUserType == 1) {
                loginWithFacebook(socialUsers.get(1), false);
            } else if (loggedUserType == 4) {
                loginWithGooglePlus(socialUsers.get(4), false);
            } else if (loggedUserType == 3) {
                loginWithLinkedIn(socialUsers.get(3), false);
            } else if (loggedUserType == 2) {
            }
        }
    }

    /**
     * Dismisses the dialog, loads the config again and builds a plain-text share intent. It then
     * opens profile editing and offers the share chooser. finish() inside showEditProfile only
     * schedules the close, so the chooser still starts afterwards.
     */
    private void share() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it. Without a config no text is added.
        if (config != null) {
            // The format string receives the app name, website and hashtag. A missing website or
            // hashtag becomes an empty string, so the text never contains the word null.
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    String.format(
                        getString(R.string.auth_share_after_reg_label),
                        config.getName(),
                        config.getWebsite() != null ? config.getWebsite() : "",
                        config.getHashtag() != null ? config.getHashtag() : ""));
        }

        showEditProfile();
        //show share options
        startActivity(Intent.createChooser(shareIntent, getString(R.string.auth_share_dialog_title)));
    }

    /**
     * Checks the network first, then a null user. It then stores the user under its type and
     * records that type as the route before starting the matching login. Type 2 is stored and
     * recorded but starts no task.
     */
    private void socialLogin(SocialMediaUser user) {
        if(NetworkUtils.isNetworkAvailable())
        {
            if (user != null) {
                if (user.getType() == 1) {
                    loggedUserType = 1;
                    socialUsers.put(1, user);
                    loginWithFacebook(user, true);
                } else if (user.getType() == 2) {
                    loggedUserType = 2;
                    socialUsers.put(2, user);
                } else if (user.getType() == 3) {
                    loggedUserType = 3;
                    socialUsers.put(3, user);
                    loginWithLinkedIn(user, true);
                } else if (user.getType() == 4) {
                    loggedUserType = 4;
                    socialUsers.put(4, user);
                    loginWithGooglePlus(user, true);
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.auth_social_media_account_connection_problem), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.dialog_internet_fail), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Copies the profile fields into a RegisterAsyncTask through its Facebook-specific setters.
     * The Integer result picks one of three outcomes: success moves on to subscription,
     * AUTHORIZATION_NOT_ON_WHITELIST is forwarded as is, and any other code is posted as
     * AUTHORIZATION_FAILED.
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
                int res = (Integer) result;
                if (res == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (Boolean) result;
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
     * Shows a themed dialog that asks for an email. Only an empty entry is rejected here, and the
     * text is passed untrimmed to ForgotPasswordAsyncTask.
     */
    private void showForgotPasswordDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

        alert.setMessage(R.string.auth_forgot_password_message);

        final EditText input = new EditText(this);
        input.setHint(getString(R.string.auth_register_email_hint));
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                input.setError(null);
                if (!input.getText().toString().equals("")) {
                    // Cancelling the progress dialog cancels the reset task if it is still
                    // running. When the task completes, its callback closes the dialog before
                    // showing the result toast.
                    UIUtils.showProgressCancelableDialog(LoginActivity.this, getString(R.string.auth_checking_msg), new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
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
                            UIUtils.closeProgressDialog();
                            boolean res = (Boolean) result;
                            if (res) {
                                Toast.makeText(LoginActivity.this, R.string.auth_reset_password_success_title, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoginActivity.this, getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(LoginActivity.this, R.string.common_invalid_email_format, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel only dismisses the prompt; no task has been created at this point.
        alert.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Follows the same flow as loginWithFacebook but uses the Google+ setters. A whitelist
     * rejection is forwarded, and every other non-success code becomes AUTHORIZATION_FAILED.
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
                int res = (Integer) result;
                if (res == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (Boolean) result;
                            if (res) {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_SUCCESS));
                            } else {
                                EventBus.getDefault().postSticky(new AuthorizationCompletedEvent(AuthorisationModule.AUTHORIZATION_FAILED));
                            }
                        }
                    });
                } else if (res == AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST){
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
     * The LinkedIn task takes only the email and profile id, and its result is a Boolean rather
     * than the Integer codes of RegisterAsyncTask. A successful subscription posts
     * AuthorizationResultEvent directly instead of AuthorizationCompletedEvent; a failed one posts
     * AuthorizationCompletedEvent(2).
     */
    private void loginWithLinkedIn(SocialMediaUser user, boolean show) {
        linkedInLoginTask = new LinkedInLoginAsyncTask();
        linkedInLoginTask.setEmail(user.getEmail());
        linkedInLoginTask.setProfileId(user.getProfileId());
        linkedInLoginTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                boolean res = (Boolean) result;
                if (res) {
                    subscribeTask = new SubscribeUserToAppAsyncTask();
                    subscribeTask.executeTask(new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            boolean res = (Boolean) result;
                            if (res) {
                                // Result 2 is the code that onEvent(AuthorizationResultEvent) maps
                                // to showEditProfile. The activity finishes right after posting
                                // it.
                                EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));
                                LoginActivity.this.finish();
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
     * Dismisses the dialog if one exists, marks the main user as authorized and posts a sticky
     * ProfileChangedEvent. It then replaces this screen with the edit-profile activity and passes
     * notify along.
     */
    private void showEditProfile() {
        if (AuthorizationDialog.getInstance() != null) {
            AuthorizationDialog.getInstance().dismiss();
        }

        MainUserModel.getInstance().authorize();
        EventBus.getDefault().postSticky(new ProfileChangedEvent());
        Intent intent = new Intent(this, MainUserEditProfileActivity.class);
        intent.putExtra("notify", notify);

        startActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // backToAccount already starts AccountActivity and calls finish(); super.onBackPressed
        // then runs its default handling as well.
        backToAccount();
        super.onBackPressed();
    }

    /**
     * Hides the keyboard only when a view holds focus. It then returns to AccountActivity with the
     * same is_skippable and notify values this screen received.
     */
    private void backToAccount() {
        // hide soft keyboard if visible
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        Intent intent = new Intent(this, AccountActivity.class);
        intent.putExtra("is_skippable", isSkippable);
        intent.putExtra("notify", notify);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        //cancel all tasks if running
        if(mailLoginTask != null && mailLoginTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mailLoginTask.cancelTask();
            mailLoginTask = null;
        }

        // Unlike the cancel branch in onEvent, teardown also cancels the token task and, below,
        // the reset-password task.
        if (twTask != null && twTask.getStatus() == AsyncTask.Status.RUNNING) {
            twTask.cancelTask();
            twTask = null;
        }

        if (facebookLoginTask != null && facebookLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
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

        if (forgotPasswordTask != null && forgotPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            forgotPasswordTask.cancelTask();
            forgotPasswordTask = null;
        }

        if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) {
            subscribeTask.cancelTask();
            subscribeTask = null;
        }

        // Unregistering here matches the register call in onCreate, so the bus keeps no reference
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // set activity result
        ActivityResult activityResult = new ActivityResult(requestCode, resultCode, intent);
        // The result is published through OnActivityResultObserver for code that waits on it. It
        // is also forwarded to the LinkedIn SDK session manager, which completes its own
        // authorization flow from that result.
        OnActivityResultObserver.setActivityResult(activityResult);

        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, intent);
    }
}
