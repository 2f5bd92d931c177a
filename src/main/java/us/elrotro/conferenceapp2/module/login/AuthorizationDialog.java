/*
 * Shows a full-screen dialog that spins a progress wheel while a login or account-creation request
 * runs, then animates to a success or failure screen and reports the user's choice over the
 * default EventBus. initialize() keeps one static instance and unregisters the one it replaces,
 * while the constructor registers the new one, tints every view with the given color and builds an
 * optional share text from the app's ConfigModel. show() resets the result views and restarts the
 * spinner. An incoming AuthorizationCompletedEvent fades the progress out, bounces the result icon
 * in and sets the success flag and buttons for the outcome. Back-cancel, skip and share post
 * sticky AuthorizationResultEvent codes, while try again and cancel only dismiss.
 */
package us.elrotro.conferenceapp2.module.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.utils.CustomTypefaceSpan;
import us.elrotro.conferenceapp2.utils.graphics.CustomAnimationUtils;
import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectViewStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class AuthorizationDialog {

    /**
     * show() and the result handler compare type only with LOGIN_TYPE, so REGISTER_TYPE and any
     * other value take the account-creation path.
     */
    public static final int LOGIN_TYPE = 1;
    public static final int REGISTER_TYPE = 2;

    /**
     * Shared dialog set by initialize() and returned by getInstance(); it is null until the first
     * initialize() call.
     */
    private static AuthorizationDialog instance;
    private Dialog authorizationDialog;
    private Context context;
    private CustomProgressWheel progress;
    private View progressView;
    private Button shareBtn;
    private Button tryAgainBtn;
    private Button skipBtn;
    private Button cancelBtn; // button used in case of login/register failed
    private ImageView resultIv;
    private TextView resultTv;
    private TextView successTv;
    /**
     * Accent used for the result and subtitle text, all four progress wheel colors, the try again
     * and share button states, and the masked result icons.
     */
    private int color;
    private int type;
    /**
     * Set when a result is shown and cleared by show(). It decides which code the cancel listener
     * posts.
     */
    private boolean success = false;
    /**
     * Styled share text. It stays null when no ConfigModel exists for the app id, and that null
     * keeps shareTv hidden after a success.
     */
    private SpannableString shareSpan;
    private TextView shareTv;

    /**
     * Registers with the bus before building the views, so onEvent can deliver completion results
     * to this instance until initialize() replaces it.
     */
    public AuthorizationDialog(Context context, int color, int type) {
        this.context = context;
        this.color = color;
        this.type = type;

        // Plain register rather than registerSticky, so a completed event that was posted before
        // construction is not replayed here.
        EventBus.getDefault().register(this);

        authorizationDialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        authorizationDialog.setContentView(R.layout.authorization_dialog);
        // Back press cancels the dialog and runs this listener. dismiss() does not, so only a user
        // cancel posts a result from here. The event is posted sticky, so a subscriber that
        // registers later still gets it. Code 2 is posted once a success screen is showing and 1
        // otherwise.
        authorizationDialog.setCancelable(true);
        authorizationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (success) {
                    EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));
                } else {
                    EventBus.getDefault().postSticky(new AuthorizationResultEvent(1));
                }
            }
        });

        resultIv = (ImageView) authorizationDialog.findViewById(R.id.result_icon);
        progress = (CustomProgressWheel) authorizationDialog.findViewById(R.id.progress);
        progressView = authorizationDialog.findViewById(R.id.progress_view);
        shareTv = (TextView) authorizationDialog.findViewById(R.id.share_text);
        cancelBtn = (Button) authorizationDialog.findViewById(R.id.cancel_button); //only used if authorisation failed
        tryAgainBtn = (Button) authorizationDialog.findViewById(R.id.try_again_button);
        skipBtn = (Button) authorizationDialog.findViewById(R.id.skip_button);
        shareBtn = (Button) authorizationDialog.findViewById(R.id.share_button);
        resultTv = (TextView) authorizationDialog.findViewById(R.id.result_text);
        successTv = (TextView) authorizationDialog.findViewById(R.id.success_text);

        // The share text is built only when a config row exists for Constant.APP_ID. A missing
        // website or hashtag is replaced with an empty string, so the format string still gets all
        // three arguments.
        ConfigModel conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (conf != null) {
            String shareText = String.format(
                    context.getString(R.string.auth_share_after_reg_label),
                    conf.getName(),
                    conf.getWebsite() != null ? conf.getWebsite() : "",
                    conf.getHashtag() != null ? conf.getHashtag() : "");

            // Transparent rounded rectangle outlined in the secondary light text color.
            // setBackground is used on API 16 and up, and setBackgroundDrawable below that.
            GradientDrawable shareNormalState = new GradientDrawable();
            shareNormalState.setShape(GradientDrawable.RECTANGLE);
            shareNormalState.setColor(Color.TRANSPARENT);
            shareNormalState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.secondary_light_text_color));
            shareNormalState.setCornerRadius(
                    context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                shareTv.setBackground(shareNormalState);
            } else {
                //noinspection deprecation
                shareTv.setBackgroundDrawable(shareNormalState);
            }

            // The conference name must appear in shareText, because its indexOf position bounds
            // both name spans. For example, a name of length 6 found at index 10 gets Roboto
            // Regular and meetingapp_color over 10 to 16, while the whole text is italic.
            String confName = conf.getName();
            shareSpan = new SpannableString(shareText);

            shareSpan.setSpan(new StyleSpan(Typeface.ITALIC),
                    0, shareText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareSpan.setSpan(new CustomTypefaceSpan("", Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf")),
                    shareText.indexOf(confName), shareText.indexOf(confName) + confName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.meetingapp_color)),
                    shareText.indexOf(confName), shareText.indexOf(confName) + confName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            shareTv.setText(shareSpan);
        }

        // The text views and the progress wheel take the constructor color once here. Changing
        // color later needs a new instance via initialize().
        resultTv.setTextColor(color);
        successTv.setTextColor(color);

        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setTextColor(color);
        progress.setContourColor(color);

        // Button backgrounds and text colors depend on color and context, so both must be set
        // before this call.
        setUpButtons();

        // Try again and cancel only close the dialog and post no event. Dialog.dismiss() does not
        // run the cancel listener, so nothing reaches the bus from these buttons.
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Share posts code 3 and skip posts code 2, the same code a cancel sends after a success.
        // Both leave the dialog open, and closing it is left to whoever handles the event.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new AuthorizationResultEvent(3));
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new AuthorizationResultEvent(2));

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The spinner starts at construction, before show() is called. show() resets and restarts
        // it anyway.
        progress.setProgress(0);
        progress.spin();
    }

    /**
     * Builds two-state rounded backgrounds for the four buttons. Try again and share are white
     * with a color outline and switch to a color fill with a white outline when pressed. Skip and
     * cancel follow the same pattern with gray_color. Text colors switch between white and the
     * matching accent in the same way.
     */
    private void setUpButtons() {
        GradientDrawable tryAgainNormalState = new GradientDrawable();
        tryAgainNormalState.setShape(GradientDrawable.RECTANGLE);
        tryAgainNormalState.setColor(Color.WHITE);
        tryAgainNormalState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), color);
        tryAgainNormalState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable tryAgainPressedState = new GradientDrawable();
        tryAgainPressedState.setShape(GradientDrawable.RECTANGLE);
        tryAgainPressedState.setColor(color);
        tryAgainPressedState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        tryAgainPressedState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable shareNormalState = new GradientDrawable();
        shareNormalState.setShape(GradientDrawable.RECTANGLE);
        shareNormalState.setColor(Color.WHITE);
        shareNormalState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), color);
        shareNormalState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable sharePressedState = new GradientDrawable();
        sharePressedState.setShape(GradientDrawable.RECTANGLE);
        sharePressedState.setColor(color);
        sharePressedState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        sharePressedState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // A ColorStateList takes the first state set that matches, so the empty set placed last is
        // the default. For example, a pressed, focused or selected button gets WHITE text, and an
        // idle one gets color.
        ColorStateList standardColorStateList = new ColorStateList(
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
                        color
                }
        );

        tryAgainBtn.setTextColor(standardColorStateList);

        shareBtn.setTextColor(standardColorStateList);

        GradientDrawable cancelNormalState = new GradientDrawable();
        cancelNormalState.setShape(GradientDrawable.RECTANGLE);
        cancelNormalState.setColor(Color.WHITE);
        cancelNormalState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.gray_color));
        cancelNormalState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable cancelPressedState = new GradientDrawable();
        cancelPressedState.setShape(GradientDrawable.RECTANGLE);
        cancelPressedState.setColor(context.getResources().getColor(R.color.gray_color));
        cancelPressedState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        cancelPressedState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable skipNormalState = new GradientDrawable();
        skipNormalState.setShape(GradientDrawable.RECTANGLE);
        skipNormalState.setColor(Color.WHITE);
        skipNormalState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), context.getResources().getColor(R.color.gray_color));
        skipNormalState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        GradientDrawable skipPressedState = new GradientDrawable();
        skipPressedState.setShape(GradientDrawable.RECTANGLE);
        skipPressedState.setColor(context.getResources().getColor(R.color.gray_color));
        skipPressedState.setStroke((int) context.getResources().getDimension(R.dimen.main_rounded_button_stroke_width), Color.WHITE);
        skipPressedState.setCornerRadius(
                context.getResources().getDimension(R.dimen.main_rounded_button_corner_radius));

        // Same order as the standard list, with gray_color as the idle text color for cancel and
        // skip.
        ColorStateList grayColorStateList = new ColorStateList(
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
                        context.getResources().getColor(R.color.gray_color)
                }
        );

        cancelBtn.setTextColor(grayColorStateList);

        skipBtn.setTextColor(grayColorStateList);

        // Set background, depending on API.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            skipBtn.setBackground(
                    new PressedEffectViewStateListDrawable(skipNormalState,
                            skipPressedState));

            shareBtn.setBackground(
                    new PressedEffectViewStateListDrawable(shareNormalState,
                            sharePressedState));

            tryAgainBtn.setBackground(
                    new PressedEffectViewStateListDrawable(tryAgainNormalState,
                            tryAgainPressedState));

            cancelBtn.setBackground(
                    new PressedEffectViewStateListDrawable(cancelNormalState,
                            cancelPressedState));

        } else {
            //noinspection deprecation
            skipBtn.setBackgroundDrawable(
                    new PressedEffectViewStateListDrawable(skipNormalState, skipPressedState));

            //noinspection deprecation
            shareBtn.setBackgroundDrawable(
                    new PressedEffectViewStateListDrawable(shareNormalState,
                            sharePressedState));

            //noinspection deprecation
            tryAgainBtn.setBackgroundDrawable(
                    new PressedEffectViewStateListDrawable(tryAgainNormalState,
                            tryAgainPressedState));

            //noinspection deprecation
            cancelBtn.setBackgroundDrawable(
                    new PressedEffectViewStateListDrawable(cancelNormalState,
                            cancelPressedState));

        }
    }

    /**
     * Replaces any existing instance with a new dialog built for the given color and type. The
     * replaced instance stops receiving events.
     */
    public static void initialize(Context context, int color, int type) {
        // The old instance is unregistered before being replaced. Otherwise both dialogs would
        // react to every AuthorizationCompletedEvent.
        if (AuthorizationDialog.instance != null) {
            EventBus.getDefault().unregister(AuthorizationDialog.instance);
        }
        AuthorizationDialog.instance = new AuthorizationDialog(context, color, type);
    }

    /**
     * True from the first initialize() on, since nothing in this class sets instance back to null.
     */
    public static boolean isInitialized() {
        return AuthorizationDialog.instance != null;
    }

    public static AuthorizationDialog getInstance() {
        return AuthorizationDialog.instance;
    }

    /**
     * Null-safe wrapper, so callers need not check whether the dialog was built.
     */
    public boolean isShowing() {
        return authorizationDialog == null ? false : authorizationDialog.isShowing();
    }

    /**
     * Returns the dialog to its progress state. It clears success, hides the buttons, share text,
     * result icon and subtitle, shows the progress view, resets the title for type and restarts
     * the spinner. Calling it while the dialog is already showing resets the views without showing
     * the dialog a second time.
     */
    public void show() {
        if (progress != null) {
            // Clearing success here means that a cancel during the spinner posts code 1, even if
            // the last result shown was a success.
            success = false;
            shareTv.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            tryAgainBtn.setVisibility(View.GONE); //only used when failed authorisation
            cancelBtn.setVisibility(View.GONE); //only used when failed authorisation
            skipBtn.setVisibility(View.GONE);
            resultIv.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            // For example, type 1 shows the login title, and type 2 or any other value shows the
            // create-account title.
            if (type == LOGIN_TYPE) {
                resultTv.setText(R.string.auth_authorization_dialog_login_title);
            } else {
                resultTv.setText(R.string.auth_authorization_dialog_create_account_title);
            }

            successTv.setVisibility(View.GONE);

            progress.setProgress(0);
            progress.spin();
        }

        if (authorizationDialog != null) {
            if (!isShowing()) {
                authorizationDialog.show();
            }
        }
    }

    /**
     * EventBus calls this by parameter type on the thread that posts the event. The handler starts
     * view animations from there.
     */
    public void onEvent(AuthorizationCompletedEvent event) {
        hideProgressAnimation(event.getResult());
    }

    /**
     * Fades the progress view out first. Only when that animation ends does it hide the view, stop
     * and reset the wheel and start the result animation. The result screen therefore never
     * overlaps the spinner.
     */
    private void hideProgressAnimation(final int result) {

        AnimationSet outAnim = CustomAnimationUtils.alphaAndHideAnimation();
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The view is set to GONE here as well, so the hidden state holds after the animation
            // finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                progressView.setVisibility(View.GONE);
                progress.stopSpinning();
                progress.setProgress(0);
                showResultAnimation(result);
            }
        });
        progressView.startAnimation(outAnim);
    }

    /**
     * Sets up the bounce-in of the result icon. The text, buttons, success flag and icon image for
     * the outcome are applied only when the bounce ends. The login branch has a single failure
     * case. The create-account branch adds subtitles for the whitelist and existing-user codes.
     * Every branch sets success, which the cancel listener reads.
     */
    private void showResultAnimation(final int result) {
        AnimationSet inAnim = CustomAnimationUtils.alphaAndBounceAnimation();
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // In login mode, any code other than AUTHORIZATION_SUCCESS ends in the generic
                // login-failed branch.
                if (type == LOGIN_TYPE) {
                    if (result == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                        // From here on, a back-cancel posts code 2, the same as the skip button.
                        success = true;

                        resultTv.setText(R.string.auth_authorization_dialog_successfully_logged_in_msg);

                        shareBtn.setVisibility(View.VISIBLE);
                        skipBtn.setVisibility(View.VISIBLE);

                        // The success icon comes from
                        // GraphicsUtils.maskingImageWithoutLayerDrawable, using the success
                        // drawable and color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_succes,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_succes,
                                            color
                                    )
                            );
                        }

                        // The share text shows only if the constructor could build it from a
                        // config row.
                        if (shareSpan != null) {
                            shareTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Failed login shows try again and cancel, both of which close the dialog
                        // without posting an event.
                        success = false;

                        resultTv.setText(R.string.auth_authorization_dialog_login_failed_msg);

                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        }
                    }
                } else {
                    // Create-account mode. A success here shows the same share and skip buttons as
                    // a login success, but with the account-created message.
                    if (result == AuthorisationModule.AUTHORIZATION_SUCCESS) {
                        success = true;

                        resultTv.setText(R.string.auth_authorization_dialog_account_created_msg);

                        shareBtn.setVisibility(View.VISIBLE);
                        skipBtn.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_succes,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_succes,
                                            color
                                    )
                            );
                        }

                        if (shareSpan != null) {
                            shareTv.setVisibility(View.VISIBLE);
                        }
                    } else if (result == AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST) {
                        success = false;

                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);
                        resultIv.setVisibility(View.VISIBLE);
                        successTv.setVisibility(View.VISIBLE);
                        successTv.setText(R.string.auth_authorization_dialog_email_not_on_whitelist_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        }
                    } else if (result == AuthorisationModule.AUTHORIZATION_USER_EXISTS) {
                        success = false;

                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);
                        resultIv.setVisibility(View.VISIBLE);
                        successTv.setVisibility(View.VISIBLE);
                        successTv.setText(R.string.auth_authorization_dialog_email_user_exists_msg);
                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        }
                    } else {
                        success = false;

                        resultTv.setText(R.string.auth_authorization_dialog_failed_to_create_account_msg);

                        tryAgainBtn.setVisibility(View.VISIBLE);
                        cancelBtn.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            //noinspection deprecation
                            resultIv.setBackground(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        } else {
                            //noinspection deprecation
                            resultIv.setBackgroundDrawable(
                                    GraphicsUtils.maskingImageWithoutLayerDrawable(
                                            context.getResources(),
                                            R.drawable.droid_shop_fail,
                                            color
                                    )
                            );
                        }
                    }
                }

            }
        });
        // The icon is made visible right after the animation starts so it is drawn during the
        // bounce. Its image and the buttons still change only in onAnimationEnd.
        resultIv.startAnimation(inAnim);

        resultIv.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and resets the spinner even when the dialog is not showing. The instance stays
     * registered on the bus and can be shown again with show().
     */
    public void dismiss() {
        if (authorizationDialog != null) {
            if (progress != null) {
                progress.stopSpinning();
                progress.setProgress(0);
            }
            if (isShowing()) {
                authorizationDialog.dismiss();
            }
        }
    }
}
