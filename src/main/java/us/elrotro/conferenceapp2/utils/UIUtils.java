/*
 * Shows the app's dialogs from static methods. Message dialogs go on the activity returned by
 * MainFragmentActivity.getActivity(); custom and progress dialogs use the caller's Context. The
 * single progressDialog field holds the progress dialog that is open, so showing a new one first
 * closes the old one. closeProgressDialog() can be called at any time, even when none is open.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceappdemo.R;

/**
 * App-wide dialogs. Dialogs without a Context argument show on the main activity; one progress
 * dialog is open at a time.
 */
public class UIUtils {

    /**
     * The progress dialog that is showing, or null; it is shared by every caller, so one caller's
     * close also closes another's dialog.
     */
    private static ProgressDialog progressDialog;

    /**
     * Tells the user that the open content was removed by a configuration update and, on OK,
     * moves to the default module.
     */
    public static void showContentDeletedDialog() {
        showOkDialogWithText(HomeApplication.getContext().getString(R.string.common_content_deleted_msg),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before launching, so it is gone when the default
                        // module's screen appears.
                        dialog.dismiss();
                        MenuModel defModule = MenuModel.getDefaultMenuRow();
                        // With no default menu row, OK only closes the dialog.
                        if (defModule != null) {
                            ModuleManager.getInstance().launchModuleAndFindSelection(defModule.getAction());
                        }
                    }
                });
    }

    public static void showOkDialogWithText(String text) {
        // A null listener makes OK simply close the dialog.
        showOkDialogWithText(text, null);
    }

    public static void showOkDialogWithText(String text, DialogInterface.OnClickListener listener) {
        Activity activity = MainFragmentActivity.getActivity();
        // No main activity, or one that is finishing, means the message is dropped rather than
        // shown on a window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * The button labels are string resource ids; either click listener may be null, and then that
     * button just closes the dialog.
     */
    public static void showCustomDialog(Context context, String title, String message, int positiveRes, int negativeRes,
                                        DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                        boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveRes, positive)
                .setNegativeButton(negativeRes, negative)
                .setCancelable(cancelable)
                .show();
    }

    public static void showProgressDialog(Context context) {
        // Shows the default loading message; the dialog cannot be cancelled by the user.
        showProgressDialog(context, context.getString(R.string.common_loading_msg));
    }

    public static void showProgressDialog(Context context, String message) {
        showProgress(context, message, false, null);
    }

    /**
     * Back or an outside tap cancels this dialog and calls the listener.
     */
    public static void showProgressCancelableDialog(Context context, String message, DialogInterface.OnCancelListener listener) {
        showProgress(context, message, true, listener);
    }

    public static void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset even when the dialog was not showing, so the next show starts clean.
        progressDialog = null;
    }

    private static void showProgress(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Closing first keeps only one progress dialog open, so none is left behind without a
        // reference to close it.
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }
}
