package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.CustomClickableSpan;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.SaveUserBitmapAsycTask;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.R;

/**
 * Registered as an Observer with two singletons and as an EventBus subscriber in onCreate;
 * onDestroy removes all three registrations.
 */
public class ChoosePhotoFragment extends BaseNormalFragment implements Observer, ImageChooserListener {

    public static final String TAG = ChoosePhotoFragment.class.getName();

    /**
     * Request code for the share chooser. onActivityResult dismisses the share dialog and leaves
     * the screen on this code, whatever the result code is.
     */
    public static final int SHARE = 11;
    /**
     * Number of likes sendLike asks LikeUserPhotoAsyncTask to add.
     */
    private static final int SHARE_LIKES_BONUS = 5;

    /**
     * Request code for OverlaySelectionActivity. On RESULT_OK its intent carries the taken photo's
     * path under PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH.
     */
    static final int TAKE_PHOTO_CUSTOM_CAMERA = 666;

    private Button publishBtn;
    private ImageView photoIv;
    private TextView tapInfoTv;
    private CheckBox termsCheckBox;
    private EditText descriptionEt;
    private TextView termsAndPrivacyTv;
    private TextView infoTv;
    /**
     * Mirrors the terms checkbox through its change listener; the publish click reads this flag,
     * not the view.
     */
    private boolean isTermsChecked = false;
    /**
     * Path given by the arguments, the overlay camera or ImageChooserManager.choose(). While it is
     * null, a tap on the photo opens the chooser dialog, and reinitializeImageChooser hands it
     * back to a rebuilt manager.
     */
    private String filePath;
    /**
     * Set when sendPhotoData finishes, and null when the send fails; share() reads its photo URL
     * and id.
     */
    private PhotoBoothPhotoModel takenAndUploadedPhoto = null;
    private UploadUserPhotoAsyncTask uploadTask;
    private SendUserPhotoDataAsyncTask sendTask;
    private LikeUserPhotoAsyncTask likeTask;
    private String color;
    private ConfigModel appConfig;

    /**
     * The chooser type (291 or 294) of the last chooseImage or takePicture call.
     * reinitializeImageChooser needs it to rebuild the manager.
     */
    private int chooserType;
    private ImageChooserManager imageChooserManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnActivityResultObserver.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
        ConfigurationManager.getInstance().addObserver(this);

        actionBarHelper.setLeftFlag(1);
        actionBarHelper.setTitle(R.string.photo_booth_publishing_title);
        setHasOptionsMenu(true);

        // The app config supplies the accent color here, and in onActivityCreated it decides
        // whether the checkbox gets tinted drawables.
        appConfig = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

        if (appConfig != null) {
            color = appConfig.getSecondaryColor();
        } else {
            // Fallback color string, so Color.parseColor below and in onActivityCreated has a
            // value when no config exists.
            color = "#119dda";
        }
        // ShareDialog is set up with the accent color before uploadPhoto shows it through
        // ShareDialog.getInstance().
        ShareDialog.initialize(getActivity(), Color.parseColor(color));
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(getActivity(), "Photo Booth - Share Photo");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photo_booth_choose_photo_layout, container, false);

        publishBtn = (Button) view.findViewById(R.id.publish_button);
        photoIv = (ImageView) view.findViewById(R.id.photo);
        tapInfoTv = (TextView) view.findViewById(R.id.tap_info);
        termsCheckBox = (CheckBox) view.findViewById(R.id.accept_terms_checkbox);
        descriptionEt = (EditText) view.findViewById(R.id.description);
        termsAndPrivacyTv = (TextView) view.findViewById(R.id.terms_and_privacy_text);
        infoTv = (TextView) view.findViewById(R.id.info);

        // Reset because each inflation builds a new checkbox; the listener in onActivityCreated
        // keeps the flag in sync from here on.
        isTermsChecked = false;

        filePath = getArguments().getString(PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH);
        if (filePath != null) {
            tapInfoTv.setVisibility(View.GONE);
            photoIv.setTag("file://" + filePath);
            imageLoader.displayImage("file://" + filePath, photoIv, optionsTransparent, new AnimateImageDisplayListener(false));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photoIv.setClickable(true);
        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap with no photo path opens the source dialog. Once a path exists, taps
                // do nothing.
                if (filePath == null) {
                    UIUtils.showCustomDialog(getActivity(), null, getString(R.string.dialog_choose_photo),
                            R.string.dialog_choose_from_library, R.string.dialog_take_photo,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    chooseImage();
                                }
                            }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // When overlays are stored, the overlay camera activity is used and
                            // its result comes back under TAKE_PHOTO_CUSTOM_CAMERA; otherwise
                            // ImageChooserManager drives the device camera.
                            if (PhotoOverlayModel.getAll().size() > 0) {
                                Intent takePhoto = new Intent(getContext(), OverlaySelectionActivity.class);
                                startActivityForResult(takePhoto, TAKE_PHOTO_CUSTOM_CAMERA);
                            } else
                                takePicture();
                        }
                    }, true);
                }
            }
        });

        infoTv.setText(getString(R.string.photo_booth_description));

        String termsAndPolicyString = getString(R.string.photo_booth_contest_terms_and_privacy_msg);
        SpannableString termsAndPolicySpanString = new SpannableString(termsAndPolicyString);
        String privacyPolicy = getString(R.string.auth_privacy_policy);
        String termsOfUse = getString(R.string.auth_terms_of_service);

        // Each link is found by searching the full message for the separate privacy and terms
        // strings. If the privacy text starts at index 10 and has 14 chars, the span covers 10 to
        // 24, and EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of it.
        termsAndPolicySpanString.setSpan(new CustomClickableSpan(Color.BLACK) {
                                             @Override
                                             public void onClick(View widget) {
                                                 Intent i = new Intent(Intent.ACTION_VIEW);
                                                 i.setData(Uri.parse(getString(R.string.common_privacy_policy_url) + Constant.APP_ID));
                                                 startActivity(i);
                                             }
                                         }
                , termsAndPolicyString.indexOf(privacyPolicy),
                termsAndPolicyString.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPolicySpanString.setSpan(new CustomClickableSpan(Color.BLACK) {
                                             @Override
                                             public void onClick(View widget) {
                                                 Intent i = new Intent(Intent.ACTION_VIEW);
                                                 // The terms URL is built from the base URL, the app
                                                 // id and this module's id, so each module links to
                                                 // its own terms.
                                                 i.setData(Uri.parse(getString(R.string.common_terms_of_use_url) + Constant.APP_ID + "/" + mModuleId));
                                                 startActivity(i);
                                             }
                                         }
                , termsAndPolicyString.indexOf(termsOfUse),
                termsAndPolicyString.indexOf(termsOfUse) + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The link text is drawn 1.2 times the size of the rest of the message, over the same
        // ranges as the clickable spans.
        termsAndPolicySpanString.setSpan(new RelativeSizeSpan(1.2f), termsAndPolicyString.indexOf(privacyPolicy),
                termsAndPolicyString.indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndPolicySpanString.setSpan(new RelativeSizeSpan(1.2f), termsAndPolicyString.indexOf(termsOfUse),
                termsAndPolicyString.indexOf(termsOfUse) + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPrivacyTv.setText(termsAndPolicySpanString);
        // Without LinkMovementMethod the TextView would not pass touches to the clickable spans.
        termsAndPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Normal state: white fill with an accent-colored border. The pressed state below swaps
        // the two, so a press reads as inverted colors.
        GradientDrawable publishNormalState = new GradientDrawable();
        publishNormalState.setShape(GradientDrawable.RECTANGLE);
        publishNormalState.setColor(Color.WHITE);
        publishNormalState.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.parseColor(color));
        publishNormalState.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable publishPressedState = new GradientDrawable();
        publishPressedState.setShape(GradientDrawable.RECTANGLE);
        publishPressedState.setColor(Color.parseColor(color));
        publishPressedState.setStroke((int) getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        publishPressedState.setCornerRadius(getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // States are matched in order and the first match wins, so the empty set, which matches
        // any state, must stay last as the default. Pressed, focused or selected text is white
        // over the accent fill, and text in any other state is accent-colored over white.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE,
                        Color.WHITE,
                        Color.parseColor(color)
                }
        );
        publishBtn.setTextColor(colorStateList);

        // setBackground exists from API 16 on; older versions need the deprecated
        // setBackgroundDrawable, with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            publishBtn.setBackground(new PressedEffectViewStateListDrawable(publishNormalState, publishPressedState));
        } else {
            publishBtn.setBackgroundDrawable(new PressedEffectViewStateListDrawable(publishNormalState, publishPressedState));
        }

        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order, and the first failure stops the publish: a photo
                // tag, accepted terms, a non-empty description, then network.
                if (isFragmentVisible()) {

                    // Clears any earlier empty-description error, so only a fresh failure shows
                    // it.
                    descriptionEt.setError(null);

                    GoogleAnalyticsManager.logEvent(getActivity(), "Photo Booth - Share Photo - Share", null);

                    if (photoIv.getTag() == null) {

                        Toast.makeText(getActivity(), getString(R.string.photo_booth_please_add_photo), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!isTermsChecked) {

                        Toast.makeText(getActivity(), getString(R.string.photo_booth_please_accept_terms_of_service), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (descriptionEt.getText().toString().isEmpty()) {
                        descriptionEt.setError(getString(R.string.common_empty_field_error));
                        return;
                    }

                    if (NetworkUtils.isNetworkAvailable()) {
                        // Both views are disabled before the upload so a second tap cannot start
                        // another chain. sendPhotoData reads the description later, so it must not
                        // change meanwhile.
                        publishBtn.setEnabled(false);
                        descriptionEt.setEnabled(false);
                        uploadPhoto();
                    } else {
                        UIUtils.showOkDialogWithText(StringUtils.getInternetError());
                    }

                }
            }
        });

        // From API 17 on the left padding is the side margin; below that a checkbox-size dimension
        // is used for the left side instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            termsCheckBox.setPadding((int) getResources().getDimension(R.dimen.main_side_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
        } else {
            termsCheckBox.setPadding((int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin), (int) getResources().getDimension(R.dimen.main_side_margin), 0, (int) getResources().getDimension(R.dimen.main_side_margin));
        }

        // Tinted checkbox drawables need the config's color. Without a config the checkbox keeps
        // its default button.
        if (appConfig != null) {
            termsCheckBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                    GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.checkbox_checkbox_big, R.drawable.checkbox_mask_big, Color.parseColor(color)),
                    GraphicsUtils.maskingImageDrawable(getResources(), R.drawable.checkbox_unselected_big, R.drawable.checkbox_mask_big, Color.parseColor(color))));
        }

        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTermsChecked = isChecked;
            }
        });
    }


    /**
     * Loads the published photo from its URL, writes it as a JPEG at quality 100 into a local file
     * named by the photo id, and opens a share chooser with that file and a formatted text. The
     * chooser is started for SHARE, so its return goes to onActivityResult.
     */
    private void share() {
        if (ShareDialog.getInstance() != null) {
            ShareDialog.getInstance().dismiss();
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(takenAndUploadedPhoto.getPhotoUrl(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String pathToFile;

                pathToFile = FileUtils.getDirectory(".meetingapplication") + File.separator + takenAndUploadedPhoto.getId() + ".jpg";

                File pictureFile = new File(pathToFile);

                // If the write fails, the user is told and no share intent is sent.
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }

                ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Uses the app name from the config as the first format argument, or an empty
                // string when no config exists.
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.photo_booth_share_dialog_after_share_label), config != null ? config.getName() : "", "http://party.example"));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pictureFile.getAbsolutePath()));

                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.photo_booth_share_dialog_title)), SHARE);
            }
        });
    }

    /**
     * The result code picks the action: 2 dismisses the dialog and removes this fragment, 3 starts
     * share(), 1 cancels whichever upload or send task is running, and 4 runs uploadPhoto again
     * from the current tag.
     */
    public void onEvent(ShareResultEvent event) {

        if (event.getResult() == 2) {

            if (ShareDialog.getInstance() != null) {
                ShareDialog.getInstance().dismiss();
            }

            CustomFragmentManager.getInstance().remove(this);

        } else if (event.getResult() == 3) {

            share();
        } else if (event.getResult() == 1) {

            // Only running tasks are cancelled and cleared. A finished task keeps its reference,
            // which does no harm.
            if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
                uploadTask.cancelTask();
                uploadTask = null;
            }

            if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
                sendTask.cancelTask();
                sendTask = null;
            }
        } else if (event.getResult() == 4) {
            uploadPhoto();
        }
    }

    /**
     * Starts the upload of the file named by the tag and shows the share dialog at once, while the
     * task runs in the background. On success the returned object goes to sendPhotoData; a null
     * result posts a failed UploadPhotoCompleteEvent.
     */
    private void uploadPhoto() {
        if (isFragmentVisible()) {
            uploadTask = new UploadUserPhotoAsyncTask();
            uploadTask.setFileUrl(((String) photoIv.getTag()).substring(7));
            uploadTask.executeTask(new AsyncTaskListener[]{
                    new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {

                            // The task finishes later, so visibility is checked again before the
                            // result is used, and no follow-up starts for a hidden fragment.
                            if (isFragmentVisible()) {
                                PhotoBoothObject res = (PhotoBoothObject) result;

                                if (res != null) {

                                    if (isFragmentVisible()) {
                                        sendPhotoData(res);
                                    }

                                } else {

                                    // Posted sticky, so a subscriber that registers after the post
                                    // still gets the latest completion event.
                                    EventBus.getDefault().postSticky(new UploadPhotoCompleteEvent(false));
                                }
                            }
                        }
                    }
            });

            ShareDialog.getInstance().show();
        }
    }

    /**
     * Sends the uploaded photo's id, the module id and the current description. The retry button
     * in showServerCustomDialog calls it again with the same upload object, which skips a second
     * upload.
     */
    private void sendPhotoData(PhotoBoothObject photoObject) {
        if (isFragmentVisible()) {
            sendTask = new SendUserPhotoDataAsyncTask();
            sendTask.setComponentId(mModuleId);
            sendTask.setUploadPhotoId(photoObject.getId());
            sendTask.setDescription(descriptionEt.getText().toString());
            sendTask.executeTask(new AsyncTaskListener[]{
                    new AsyncTaskListener() {
                        @Override
                        public void onTaskFinished(Object result) {
                            // The published photo, or null when the send failed; share() uses it.
                            takenAndUploadedPhoto = (PhotoBoothPhotoModel) result;
                            if (isFragmentVisible()) {
                                // The event carries success as a non-null result. The field above
                                // is set even when the fragment is hidden.
                                EventBus.getDefault().postSticky(new UploadPhotoCompleteEvent(result != null));
                            }
                        }
                    }
            });
        }
    }

    /**
     * Unregisters from the same three sources as onCreate and cancels running network tasks before
     * the fragment goes.
     */
    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        OnActivityResultObserver.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);

        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            uploadTask.cancelTask();
            uploadTask = null;
        }

        if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendTask.cancelTask();
            sendTask = null;
        }

        super.onDestroy();
    }

    /**
     * Opens the gallery through ImageChooserManager. The picked image returns through
     * onActivityResult, then submit(), then onImageChosen or onError on this listener.
     */
    private void chooseImage() {
        // 291: pick picture from library
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(this, 291, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            // The returned path is kept so reinitializeImageChooser can hand it back to a rebuilt
            // manager. The progress dialog shown above is closed in onError, onImageChosen or on a
            // cancelled result.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            // Both catch blocks route failures to onError, which closes the progress dialog shown
            // just before choose().
            e.printStackTrace();
            onError(getString(R.string.common_something_went_wrong));
        } catch (Exception e) {
            e.printStackTrace();
            onError(getString(R.string.common_something_went_wrong));
        }
    }

    /**
     * Same flow as chooseImage, but with the camera chooser type. The path returned by choose() is
     * where the capture goes.
     */
    private void takePicture() {
        // 294: capture picture with camera
        chooserType = 294;
        imageChooserManager = new ImageChooserManager(this, 294, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(getString(R.string.common_something_went_wrong));
        } catch (Exception e) {
            e.printStackTrace();
            onError(getString(R.string.common_something_went_wrong));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes handled here are distinct (11, 291, 294, 666), so the branch order
        // only matters for the cancelled-chooser branch, which must come after the RESULT_OK one.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && (requestCode == 291
                || requestCode == 294)) {
            UIUtils.showProgressDialog(getActivity(), getResources().getString(R.string.common_loading_images_msg));
            // When the manager field is null at this point, a new manager is built from
            // chooserType and filePath before the result is handed to it.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            imageChooserManager.submit(requestCode, data);

        } else if (requestCode == SHARE) {

            if (ShareDialog.getInstance() != null) {
                ShareDialog.getInstance().dismiss();
            }

            // After the share chooser closes, the dialog is dismissed and the screen is left as if
            // Back were pressed.
            getActivity().onBackPressed();

        } else if (requestCode == TAKE_PHOTO_CUSTOM_CAMERA && resultCode == Activity.RESULT_OK) {
            // The overlay camera's path replaces filePath and becomes the tag, the same way as a
            // path given in the arguments.
            filePath = data.getStringExtra(PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH);
            tapInfoTv.setVisibility(View.GONE);
            photoIv.setTag("file://" + filePath);
            imageLoader.displayImage("file://" + filePath, photoIv, optionsTransparent, new AnimateImageDisplayListener(false));
        } else if (requestCode == 291 || requestCode == 294) {
            // Cancelled: no photo came, so the loading dialog closes and the capture path is
            // dropped, letting a tap open the chooser again.
            filePath = null;
            UIUtils.closeProgressDialog();
        }

    }

    /**
     * Adds SHARE_LIKES_BONUS likes for this module. It reports the result in a toast, closes the
     * share dialog, and removes the fragment when no photo path is held.
     */
    private void sendLike() {
        likeTask = new LikeUserPhotoAsyncTask();
        likeTask.setComponentId(mModuleId);
        likeTask.setLike(true);
        likeTask.setLikes(SHARE_LIKES_BONUS);
        likeTask.executeTask(new AsyncTaskListener[]{new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task's result is cast to Boolean and unboxed directly.
                boolean res = (Boolean) result;
                if (res) {
                    Toast.makeText(getActivity(), getString(R.string.photo_booth_after_succes_share_label), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_SHORT).show();
                }

                if (ShareDialog.getInstance() != null) {
                    ShareDialog.getInstance().dismiss();
                }

                if (filePath == null) {
                    CustomFragmentManager.getInstance().remove(ChoosePhotoFragment.this);
                }
            }
        }});
    }

    @Override
    public void update(Observable observable, Object data) {

        // Activity results forwarded by OnActivityResultObserver go through the same handling as
        // direct ones. A configuration change only checks whether this module still exists.
        if (observable instanceof OnActivityResultObserver) {

            if (data instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) data;

                onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
            }
        } else if (observable instanceof ConfigurationManager) {
            // A missing ModuleModel for this id means the module was removed, so the
            // content-deleted dialog is shown.
            if (ModuleModel.get(mModuleId) == null) {
                UIUtils.showContentDeletedDialog();
            }
        }
    }

    /**
     * Shows an OK dialog with the given text. When exit is true, pressing OK also removes this
     * fragment.
     */
    public void showCustomDialog(int textResources, final boolean exit) {
        UIUtils.showOkDialogWithText(getActivity().getString(textResources), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();

                if (exit) {
                    CustomFragmentManager.getInstance().remove(ChoosePhotoFragment.this);
                }
            }
        });
    }

    /**
     * Offers a retry that shows a progress dialog and resends the photo data without uploading
     * again, or a cancel that closes the dialog and removes the fragment.
     */
    public void showServerCustomDialog(int textResources, final PhotoBoothObject photoObject) {
        UIUtils.showCustomDialog(getActivity(), null, getActivity().getString(textResources),
                R.string.photo_booth_try_again_button, R.string.photo_booth_cancel_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UIUtils.showProgressDialog(getActivity());
                        sendPhotoData(photoObject);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        CustomFragmentManager.getInstance().remove(ChoosePhotoFragment.this);
                    }
                }, true);
    }

    /**
     * Builds a new manager with the stored chooser type and gives it the kept path, so a result
     * can be submitted while the field is null.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, ".meetingapplication", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * May be called from a background thread by the chooser or directly from the catch blocks.
     * Work is posted to the UI thread, and nothing happens once the fragment has no activity.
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
                        tapInfoTv.setVisibility(View.GONE);
                        Bitmap bm = imageLoader.loadImageSync(new StringBuilder().append("file://").append(image.getFileThumbnail()).toString());
                        SaveUserBitmapAsycTask task = new SaveUserBitmapAsycTask();
                        task.setBitmap(bm);
                        task.executeTask(new AsyncTaskListener[]{
                                new AsyncTaskListener() {
                                    @Override
                                    public void onTaskFinished(Object result) {
                                        // The progress dialog shown before submit() closes only
                                        // when the save finishes. On a null path the previous tag
                                        // stays and an error toast is shown.
                                        UIUtils.closeProgressDialog();
                                        String path = (String) result;
                                        if (path != null) {
                                            photoIv.setTag("file://" + path);
                                            imageLoader.displayImage("file://" + path, photoIv, optionsTransparent, new AnimateImageDisplayListener(false));
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }});
                    } else {
                        // A null image ends the wait with a toast and leaves the preview as it
                        // was.
                        UIUtils.closeProgressDialog();
                        Toast.makeText(getActivity(), getString(R.string.common_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
