package us.elrotro.conferenceapp2.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.customviews.CustomCircularImageView;
import us.elrotro.conferenceapp2.customviews.CustomTextView;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.login.facebook.FacebookLoginHelper;
import us.elrotro.conferenceapp2.module.login.gplus.GooglePlusLoginHelper;
import us.elrotro.conferenceapp2.module.login.linkedin.LinkedInLoginHelper;
import us.elrotro.conferenceapp2.module.login.twitter.TwitterLoginHelper;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

/**
 * Implements ImageChooserListener to receive picked or captured photos, and Observer so an
 * OnActivityResultObserver can forward activity results into onActivityResult.
 */
public class MainUserEditProfileFragment extends BaseNormalFragment implements
        ImageChooserListener, Observer {
    public static final String TAG = MainUserEditProfileFragment.class.getName();

    private EditText userNameEt, userRoleEt, userBioEt, userCompanyEt;

    private CustomCircularImageView userPhotoIv;

    private ImageView userNameCheckIconIv, userCompanyCheckIconIv, userRoleCheckIconIv;

    private Button updateProfileBtn, cancelBtn;

    private CustomTextView socialMediaTv;

    /**
     * Profile being edited; taken from MainUserModel in onCreate and re-read before each send and
     * in each social event handler, so it follows the stored state rather than the form.
     */
    private UserModel user;

    private Bitmap bitmap;

    /**
     * Photo URLs taken from a social account; when set, updateProfile sends its two thumbnail
     * paths as the profile photo URLs.
     */
    private ChosenImage socialChosenImage;

    /**
     * Current chooser; replaced on every pick or capture, and rebuilt by reinitializeImageChooser
     * if it is null when the activity result arrives.
     */
    private ImageChooserManager imageChooserManager;

    /**
     * Path returned by choose(), kept so reinitializeImageChooser can hand it back to a rebuilt
     * manager.
     */
    private String filePath;

    /**
     * Request code of the last chooser started, 291 for the library or 294 for the camera;
     * onActivityResult accepts only these same two values.
     */
    private int chooserType;

    /**
     * Social login helpers, created in onActivityCreated with the host activity; the checkbox
     * listeners call their login or logout.
     */
    private FacebookLoginHelper facebookLogin;

    private TwitterLoginHelper twitterLogin;

    private LinkedInLoginHelper linkedInLogin;

    private GooglePlusLoginHelper googlePlusLogin;

    // Social buttons
    private CustomCheckBox facebookCheckBox;

    private CustomCheckBox twitterCheckBox;

    private CustomCheckBox linkedInCheckBox;

    private CustomCheckBox googlePlusCheckBox;

    /**
     * Update in flight, kept so both the progress dialog's cancel handler and onDestroy can cancel
     * it while its status is RUNNING.
     */
    private UpdateUserProfileAsyncTask updateTask;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // get main user object
        user = MainUserModel.getInstance().getUser();
        actionBarHelper.setTitle(user.getName());
        // register to events bus
        EventBus.getDefault().register(this);
        actionBarHelper.setLeftFlag(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before updateSocialButtons below, whose checkbox listeners call these helpers;
        // onResume also uses facebookLogin, and this step comes before it.
        facebookLogin = new FacebookLoginHelper(getActivity());
        twitterLogin = new TwitterLoginHelper(getActivity());
        linkedInLogin = new LinkedInLoginHelper(getActivity());
        googlePlusLogin = new GooglePlusLoginHelper(getActivity());
        // With no user the form stays empty and no listeners or buttons are wired, but
        // setHasOptionsMenu still runs.
        if (user != null) {
            // The name gets the check icon at load; company and role get it only when their stored
            // value is non-empty, and the error icon otherwise.
            userNameEt.setText(user.getName());
            userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            // getOrganization, getRole and getPhotoThumbUrl must return non-null values, since
            // equals is called on each result.
            if (!user.getOrganization().equals("")) {
                userCompanyEt.setText(user.getOrganization());
                userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            } else {
                userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
            }
            if (!user.getRole().equals("")) {
                userRoleEt.setText(user.getRole());
                userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
            } else {
                userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
            }
            userBioEt.setText(user.getBio());

            // Each watcher sets its icon from count, the number of characters inserted by the
            // latest edit: typing one letter gives count 1 and the check icon, while deleting one
            // gives count 0 and the error icon, whatever text is left.
            userNameEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 0) {
                        userNameCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    } else {
                        userNameCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            userCompanyEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 0) {
                        userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    } else {
                        userCompanyCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            userRoleEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (count == 0) {
                        userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_error);
                    } else {
                        userRoleCheckIconIv.setImageResource(R.drawable.droid_profile_check);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());

            GradientDrawable drawableNormal = new GradientDrawable();
            drawableNormal.setShape(GradientDrawable.RECTANGLE);
            drawableNormal.setColor(Color.WHITE);
            drawableNormal.setStroke((int) getResources().getDimension(
                    R.dimen.main_rounded_button_stroke_width), Color.parseColor(user.getColor()));
            drawableNormal.setCornerRadius(getResources().getDimension(
                            R.dimen.main_rounded_button_corner_radius)
            );

            GradientDrawable drawablePressed = new GradientDrawable();
            drawablePressed.setShape(GradientDrawable.RECTANGLE);
            drawablePressed.setColor(Color.parseColor(user.getColor()));
            drawablePressed.setStroke((int) getResources().getDimension(
                    R.dimen.main_rounded_button_stroke_width), Color.WHITE);
            drawablePressed.setCornerRadius(getResources().getDimension(
                            R.dimen.main_rounded_button_corner_radius)
            );
            // The placeholder tinted with the user's color is set first, so it is what shows when
            // there is no thumbnail URL to load.
            userPhotoIv.setFillAccent(true);
            userPhotoIv.setBorderColor(getContext().getResources().getColor(R.color.azure));
            // user.getColor() must be a string Color.parseColor accepts, such as "#RRGGBB"; any
            // other string makes parseColor throw IllegalArgumentException.
            userPhotoIv.setImageBitmap(GraphicsUtils.backgroundColorImage(getResources(),
                    R.drawable.add_photo_placeholder, Color.parseColor(user.getColor())));

            if (!user.getPhotoThumbUrl().equals("")) {
                imageLoader
                        .displayImage(user.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
            }

            userPhotoIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    chooseProfileImage();
                }
            });

            updateProfileBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passing null means no social account is involved, so all four networks' IDs,
                    // URLs and counters come from the stored user.
                    updateProfile(null);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaves without saving; anything typed is discarded.
                    getFragmentManager().popBackStack();
                }
            });
        }
        setHasOptionsMenu(true);
    }

    /**
     * Asks whether to pick from the library (first button, chooseImage) or take a photo (second
     * button, takePicture); each button dismisses the dialog before starting its chooser.
     */
    private void chooseProfileImage() {
        UIUtils.showCustomDialog(getActivity(), null,
                getString(R.string.dialog_choose_photo), R.string.dialog_choose_from_library,
                R.string.dialog_take_photo, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chooseImage();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        takePicture();
                    }
                }, true);
    }

    /**
     * Stores the request code in chooserType before building the manager, so a later
     * reinitializeImageChooser rebuilds the same kind of chooser.
     */
    private void chooseImage() {
        // pick from library
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this,
                291, ".meetingapplication", true);
        // The listener is set before choose() so the outcome reaches onImageChosen or onError.
        imageChooserManager.setImageChooserListener(this);
        try {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            // choose() returns the path that reinitializeImageChooser needs later. The progress
            // dialog shown above is closed in onImageChosen, onError or onActivityResult, or below
            // if choose() throws.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            UIUtils.closeProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.closeProgressDialog();
        }
    }

    /**
     * Same flow as chooseImage but with request code 294; the progress dialog opened here is
     * closed on the same paths.
     */
    private void takePicture() {
        // capture with camera
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this,
                294, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            UIUtils.closeProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
            UIUtils.closeProgressDialog();
        }
    }

    /**
     * Rebuilds all four checkboxes from the given flags; called at load from the stored user and
     * after each connect or disconnect with that network's flag forced.
     */
    private void updateSocialButtons(boolean isConnectedToFacebook, boolean isConnectedToTwitter,
                                     boolean isConnectedToLinkedIn, boolean isConnectedToGooglePlus) {

        setUpFacebookButton(isConnectedToFacebook);
        setUpTwitterButton(isConnectedToTwitter);
        setUpLinkedInButton(isConnectedToLinkedIn);
        setUpGooglePlusButton(isConnectedToGooglePlus);
    }

    /**
     * Both branches set the same drawable pair; only the checked state and the listener differ.
     * setChecked runs before the new listener is attached, so any listener it fires is the one
     * from the previous setup, and CompoundButton fires it only when the state actually changes.
     */
    private void setUpFacebookButton(boolean isConnectedToFacebook) {
        if (isConnectedToFacebook) {
            facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                    getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
            facebookCheckBox.setChecked(true);
            facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                // isChecked is not read: any toggle of a connected box logs out.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    facebookLogin.logout();
                }
            });
        } else {
            facebookCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_fb_01),
                    getResources().getDrawable(R.drawable.news_checkbox_fb_02)));
            facebookCheckBox.setChecked(false);
            facebookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                // isChecked is not read: any toggle of an unconnected box logs an analytics event
                // and starts login.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Edit Profile - Connect Social Media", "Facebook");
                    facebookLogin.login();
                }
            });
        }
    }

    /**
     * Same pattern as setUpFacebookButton, with the Twitter drawables and helper.
     */
    private void setUpTwitterButton(boolean isConnectedToTwitter) {
        if (isConnectedToTwitter) {
            twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
            twitterCheckBox.setChecked(true);
            twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    twitterLogin.logout();
                }
            });
        } else {
            twitterCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_01),
                    getResources().getDrawable(R.drawable.news_checkbox_twitt_02)));
            twitterCheckBox.setChecked(false);
            twitterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Edit Profile - Connect Social Media", "Twitter");
                    twitterLogin.login();
                }
            });
        }
    }

    /**
     * Same pattern as setUpFacebookButton, with the LinkedIn drawables and helper.
     */
    private void setUpLinkedInButton(boolean isConnectedToLinkedIn) {
        if (isConnectedToLinkedIn) {
            linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_linked_01),
                    getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
            linkedInCheckBox.setChecked(true);
            linkedInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    linkedInLogin.logout();
                }
            });
        } else {
            linkedInCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_linked_01),
                    getResources().getDrawable(R.drawable.news_checkbox_linked_02)));
            linkedInCheckBox.setChecked(false);
            linkedInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Edit Profile - Connect Social Media", "LinkedIn");
                    linkedInLogin.login();
                }
            });
        }
    }

    /**
     * Same pattern as setUpFacebookButton, with the Google+ drawables and helper.
     */
    private void setUpGooglePlusButton(boolean isConnectedToGooglePlus) {
        if (isConnectedToGooglePlus) {
            googlePlusCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_gplus_01),
                    getResources().getDrawable(R.drawable.news_checkbox_gplus_02)));
            googlePlusCheckBox.setChecked(true);
            googlePlusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    googlePlusLogin.logout();
                }
            });
        } else {
            googlePlusCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    getResources().getDrawable(R.drawable.news_checkbox_gplus_01),
                    getResources().getDrawable(R.drawable.news_checkbox_gplus_02)));
            googlePlusCheckBox.setChecked(false);
            googlePlusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Edit Profile - Connect Social Media", "GPlus");
                    googlePlusLogin.login();
                }
            });
        }
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(getActivity(), "Auth - Edit Profile");
        super.onStart();
    }

    /**
     * Validates the form and sends the whole profile, not only changed fields. socialUser, when
     * non-null, supplies the ID, profile URL and connection count for the one network matching its
     * type, while the other networks keep the stored user's values. Nothing happens when the
     * fragment is not visible.
     */
    private void updateProfile(SocialMediaUser socialUser) {
        if (isFragmentVisible()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Clears an earlier error so a corrected name no longer shows it; only the name is
                // required, so an empty company, role or bio is sent as an empty string.
                userNameEt.setError(null);
                if (userNameEt.getText().toString().trim().equals("")) {
                    userNameEt.setError(getString(R.string.common_empty_field_error));
                } else {
                    GoogleAnalyticsManager.logEvent(getActivity(), "Auth - Edit Profile - Update", null);
                    // Cancelling the dialog cancels the task only while it is RUNNING and then
                    // drops the reference; a task that has already finished is left alone.
                    UIUtils.showProgressCancelableDialog(getActivity(),
                            getString(R.string.auth_updating_account),
                            new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (updateTask != null
                                            && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        updateTask.cancelTask();
                                        updateTask = null;
                                    }
                                }
                            });
                    // Re-read so the fallback social values below come from the stored user at
                    // send time rather than from when the fragment opened.
                    user = MainUserModel.getInstance().getUser();
                    updateTask = new UpdateUserProfileAsyncTask();
                    if (bitmap != null) {
                        String path = (String) userPhotoIv.getTag();
                        updateTask.setStaticPhotoUrl(path);
                    }
                    if (socialChosenImage != null) {
                        updateTask.setPhotoUrl(socialChosenImage.getFileThumbnail());
                        updateTask.setPhotoThumbUrl(socialChosenImage.getFileThumbnailSmall());
                    }
                    // All four text fields are trimmed before sending, the optional bio included.
                    updateTask.setName(userNameEt.getText().toString().trim());
                    updateTask.setOrganization(userCompanyEt.getText().toString().trim());
                    updateTask.setRole(userRoleEt.getText().toString().trim());
                    updateTask.setBio(userBioEt.getText().toString().trim());

                    // 1 = Facebook
                    if (socialUser != null && socialUser.getType() == 1) {
                        // Only the network matching the social user's type takes values from it;
                        // for example a type 2 user fills the Twitter setters below while the
                        // other three networks fall back to the stored user.
                        updateTask.setFacebookUserId(socialUser.getProfileId());
                        updateTask.setFacebookProfileUrl(socialUser.getProfileUrl());
                        updateTask
                                .setFacebookFriendsCounter(socialUser.getConnectionsCounter());
                    } else {
                        updateTask.setFacebookUserId(user.getFacebookId());
                        updateTask.setFacebookProfileUrl(user.getFacebookProfileUrl());
                        updateTask.setFacebookFriendsCounter(user.getFacebookFriendsCounter());
                    }

                    // 2 = Twitter
                    if (socialUser != null && socialUser.getType() == 2) {
                        updateTask.setTwitterUserId(socialUser.getProfileId());
                        updateTask.setTwitterProfileUrl(socialUser.getProfileUrl());
                        updateTask
                                .setTwitterFollowersCounter(socialUser.getConnectionsCounter());
                    } else {
                        updateTask.setTwitterUserId(user.getTwitterId());
                        updateTask.setTwitterProfileUrl(user.getTwitterProfileUrl());
                        updateTask.setTwitterFollowersCounter(user.getTwitterFollowersCounter());
                    }

                    // 3 = LinkedIn
                    if (socialUser != null
                            && socialUser.getType() == 3) {
                        updateTask.setLinkedInUserId(socialUser.getProfileId());
                        updateTask.setLinkedInProfileUrl(socialUser.getProfileUrl());
                        updateTask.setLinkedInConnectionsCounter(socialUser
                                .getConnectionsCounter());
                    } else {
                        updateTask.setLinkedInUserId(user.getLinkedInId());
                        updateTask.setLinkedInProfileUrl(user.getLinkedInProfileUrl());
                        updateTask.setLinkedInConnectionsCounter(user
                                .getLinkedInConnectionsCounter());
                    }

                    // 4 = Google+
                    if (socialUser != null
                            && socialUser.getType() == 4) {
                        updateTask.setGooglePlusUserId(socialUser.getProfileId());
                        updateTask.setGooglePlusProfileUrl(socialUser.getProfileUrl());
                        updateTask.setGooglePlusFriendsCounter(socialUser.getConnectionsCounter());
                    } else {
                        updateTask.setGooglePlusUserId(user.getGooglePlusId());
                        updateTask.setGooglePlusProfileUrl(user.getGooglePlusProfileUrl());
                        updateTask.setGooglePlusFriendsCounter(user.getGooglePlusFriendsCounter());
                    }
                    updateTask.executeTask(new AsyncTaskListener() {

                        @Override
                        public void onTaskFinished(Object result) {
                            // If the fragment is no longer visible when the task ends, none of
                            // this runs, including closing the progress dialog.
                            if (isFragmentVisible()) {
                                UIUtils.closeProgressDialog();
                                if (isFragmentVisible()) {
                                    // The task's result must be a non-null Boolean, since the cast
                                    // is unboxed into a boolean here.
                                    boolean res = (Boolean) result;
                                    if (res) {
                                        if (getActivity() != null) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getString(R.string.auth_profile_account_updated_msg),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        if (bitmap != null) {
                                            UploadPhotoAsyncTask task = new UploadPhotoAsyncTask();
                                            task.setUserId(user.getId());
                                            task.setFileUrl(((String) userPhotoIv.getTag())
                                                    .substring(7));
                                            task.executeTask(new AsyncTaskListener() {

                                                @Override
                                                public void onTaskFinished(Object result) {
                                                    // Posted again once the upload ends, whatever its
                                                    // result; the post below does not wait for the
                                                    // upload.
                                                    EventBus.getDefault().postSticky(new ProfileChangedEvent());
                                                }
                                            });
                                        }
                                        // Sticky, so a subscriber that registers later still
                                        // receives the latest ProfileChangedEvent; the fragment
                                        // then closes itself with a back press.
                                        EventBus.getDefault().postSticky(new ProfileChangedEvent());
                                        if (getActivity() != null) {
                                            getActivity().onBackPressed();
                                        }

                                    } else {
                                        if (getActivity() != null) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getString(R.string.auth_profile_account_update_failed_msg),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // Without a network nothing is validated or sent.
                UIUtils.showOkDialogWithText(getString(R.string.dialog_internet_fail));
            }

            // Runs after every attempt, whether it was rejected or sent, when a view holds focus.
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View focus = getActivity().getCurrentFocus();
            if (focus != null) {
                mgr.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a running update the same way the dialog's cancel handler does; unregistering
        // pairs with the register call in onCreate.
        if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTask.cancelTask();
            updateTask = null;
        }
        EventBus.getDefault().unregister(this); // unregister from events bus
        super.onDestroy();
    }

    /**
     * EventBus delivers SocialMediaConnectedEvent here by the onEvent naming convention; with a
     * null social user only an error toast is shown and nothing is saved.
     */
    public void onEvent(SocialMediaConnectedEvent event) {
        // update user
        if (event.getSocialUser() != null) {
            updateUser(event.getSocialUser());
        } else {
            Toast.makeText(getActivity(),
                    getString(R.string.auth_social_media_account_connection_problem),
                    Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * Unlike the connected handler, this does not check for a null social user, so the event must
     * carry one. The disconnected network's box is forced unchecked while the others follow the
     * stored user; a type outside 1 to 4 changes no boxes, but updateProfile still runs with that
     * user.
     */
    public void onEvent(SocialMediaDisconnectEvent event) {
        // reload main user
        user = MainUserModel.getInstance().getUser();
        // update buttons
        SocialMediaUser u = event.getSocialUser();
        if (u.getType() == 1) {
            updateSocialButtons(false, user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
        } else if (u.getType() == 3) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    false, user.isConnectedToGooglePlus());
        } else if (u.getType() == 2) {
            updateSocialButtons(user.isConnectedToFacebook(), false,
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
        } else if (u.getType() == 4) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), false);
        }
        // Saves the profile with the event's user supplying the ID, URL and counter for its
        // network.
        updateProfile(u);
    }

    /**
     * Marks the connected network's box checked, copies details from the social account into empty
     * fields, then saves through updateProfile with u supplying that network's ID, URL and
     * counter.
     */
    private void updateUser(SocialMediaUser u) {
        // reload main user
        user = MainUserModel.getInstance().getUser();
        // update buttons
        if (u.getType() == 1) {
            updateSocialButtons(true, user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
        } else if (u.getType() == 3) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    true, user.isConnectedToGooglePlus());
        } else if (u.getType() == 2) {
            updateSocialButtons(user.isConnectedToFacebook(), true,
                    user.isConnectedToLinkedIn(), user.isConnectedToGooglePlus());
        } else if (u.getType() == 4) {
            updateSocialButtons(user.isConnectedToFacebook(), user.isConnectedToTwitter(),
                    user.isConnectedToLinkedIn(), true);
        }
        // update texts if needed
        if (userNameEt.getText().toString().equals("") && user.getName().equals("")
                && !u.getName().equals("")) {
            // Each field is filled only when the on-screen text and the stored value are both
            // empty and the social value is not, so text typed or saved earlier is never
            // overwritten; getName, getCompany and getPosition must return non-null.
            userNameEt.setText(u.getName());
        }

        if (userCompanyEt.getText().toString().equals("") && user.getOrganization().equals("")
                && !u.getCompany().equals("")) {
            userCompanyEt.setText(u.getCompany());
        }

        if (userRoleEt.getText().toString().equals("") && user.getRole().equals("")
                && !u.getPosition().equals("")) {
            userRoleEt.setText(u.getPosition());
        }

        if (bitmap == null && userPhotoIv.getTag() == null && user.getPhotoThumbUrl().equals("")
                && !u.getPhotoThumbUrl().equals("") && socialChosenImage == null
                && !user.getPhotoThumbUrl().equals("")) {
            socialChosenImage = new ChosenImage();
            socialChosenImage.setFileThumbnail(u.getPhotoUrl());
            socialChosenImage.setFileThumbnailSmall(u.getPhotoThumbUrl());

            imageLoader.displayImage(u.getPhotoThumbUrl(), userPhotoIv, options, new AnimateImageDisplayListener(false));
            bitmap = imageLoader.loadImageSync(u.getPhotoThumbUrl());
        }
        // Runs whether or not any field changed, so each connect saves the profile with the new
        // network's details.
        updateProfile(u);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the Facebook helper is given the onResume call.
        facebookLogin.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here but filled in onActivityCreated, which runs after this method.
        View view = inflater.inflate(
                R.layout.authorization_main_user_edit_profile_fragment_layout, container, false);
        userNameEt = (EditText) view.findViewById(R.id.user_name);
        userRoleEt = (EditText) view.findViewById(R.id.user_role);
        userBioEt = (EditText) view.findViewById(R.id.user_bio);
        userCompanyEt = (EditText) view.findViewById(R.id.user_organization);
        userPhotoIv = (CustomCircularImageView) view.findViewById(R.id.user_photo);
        facebookCheckBox = (CustomCheckBox) view.findViewById(R.id.facebook_checkbox);
        twitterCheckBox = (CustomCheckBox) view.findViewById(R.id.twitter_checkbox);
        linkedInCheckBox = (CustomCheckBox) view.findViewById(R.id.linkedin_checkbox);
        googlePlusCheckBox = (CustomCheckBox) view.findViewById(R.id.google_plus_checkbox);
        userNameCheckIconIv = (ImageView) view.findViewById(R.id.user_name_check_icon);
        userCompanyCheckIconIv = (ImageView) view.findViewById(R.id.user_organization_check_icon);
        userRoleCheckIconIv = (ImageView) view.findViewById(R.id.user_role_check_icon);
        updateProfileBtn = (Button) view.findViewById(R.id.update_profile_button);
        cancelBtn = (Button) view.findViewById(R.id.cancel_profile_button);
        socialMediaTv = (CustomTextView) view.findViewById(R.id.social_header_text);
        socialMediaTv.setFont(2);
        return view;
    }

    /**
     * Used when a chooser result arrives while imageChooserManager is null; rebuilds the chooser
     * from the stored chooserType and filePath and calls reinitialize before onActivityResult
     * submits the result.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, ".meetingapplication",
                true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Moves its work to the UI thread because it closes the progress dialog and shows a toast;
     * with no activity attached nothing happens.
     */
    @Override
    public void onError(final String reason) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UIUtils.closeProgressDialog();
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (image != null) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("file://").append(image.getFileThumbnail());
                        Bitmap bm = imageLoader.loadImageSync(sb.toString());
                        SaveUserBitmapAsycTask task = new SaveUserBitmapAsycTask();
                        task.setBitmap(bm);
                        task.executeTask(new AsyncTaskListener() {

                            @Override
                            public void onTaskFinished(Object result) {
                                UIUtils.closeProgressDialog();
                                String path = (String) result;
                                if (path != null) {
                                    userPhotoIv.setTag("file://" + path);
                                    imageLoader.displayImage("file://" + path, userPhotoIv, options,
                                            new AnimateImageDisplayListener(false));
                                    bitmap = imageLoader.loadImageSync("file://" + path);
                                } else {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.common_something_went_wrong),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Passes only successful results for the two chooser request codes to the chooser, rebuilding
     * it first if it was lost; any other result, a cancelled pick included, closes the progress
     * dialog opened when the chooser started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_OK)
                && (requestCode == 291 || requestCode == 294)) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);
        }else{
            UIUtils.closeProgressDialog();
        }
    }

    /**
     * Forwards activity results published by an OnActivityResultObserver to onActivityResult;
     * other observables and other data types are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof OnActivityResultObserver) {
            if (data instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) data;
                onActivityResult(activityResult.requestCode, activityResult.resultCode,
                        activityResult.intent);
            }
        }
    }
}
