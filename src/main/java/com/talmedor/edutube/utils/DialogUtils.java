package com.talmedor.edutube.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts, alert dialogs and the one progress dialog the app shows at a time. The progress dialog
 * is held statically so any screen can hide it when its broadcast arrives.
 */
public class DialogUtils {

    private static ProgressDialog sProgressDialog;

    /**
     * The duration is Toast.LENGTH_SHORT or LENGTH_LONG; any other value shows a short toast.
     */
    public static void showToastMessage(Activity activity, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(activity, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToastMessage(Activity activity, int messageResId, int duration, int gravity) {
        showToastMessage(activity, activity.getString(messageResId), duration, gravity);
    }

    /**
     * An indeterminate spinner with no text. It can be cancelled by the user only when a cancel
     * listener is given.
     */
    public static void showProgressDialog(Activity activity, DialogInterface.OnCancelListener cancelListener) {
        showProgressDialog(activity, null, null, cancelListener);
    }

    public static void showProgressDialog(Activity activity, int titleResId, int messageResId,
            DialogInterface.OnCancelListener cancelListener) {
        showProgressDialog(activity, activity.getString(titleResId), activity.getString(messageResId), cancelListener);
    }

    /**
     * A dialog still showing is dismissed first, so at most one is on screen.
     */
    private static void showProgressDialog(Activity activity, String title, String message,
            DialogInterface.OnCancelListener cancelListener) {
        hideProgressDialog();

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        sProgressDialog = dialog;
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    public static void hideProgressDialog() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
            }
            sProgressDialog = null;
        }
    }

    /**
     * One button; the listener (may be null) hears its click. A null title shows none.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String buttonText,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }

    public static void showConfirmDialog(Activity activity, int titleResId, int messageResId, int buttonTextResId,
            DialogInterface.OnClickListener listener) {
        showConfirmDialog(activity, activity.getString(titleResId), activity.getString(messageResId),
                activity.getString(buttonTextResId), listener);
    }

    /**
     * Two buttons sharing one listener, which tells them apart by DialogInterface.BUTTON_POSITIVE
     * and BUTTON_NEGATIVE. A null title shows none.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveText,
            String negativeText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .show();
    }

    public static void showDialog(Activity activity, int titleResId, int messageResId, int positiveTextResId,
            int negativeTextResId, DialogInterface.OnClickListener listener) {
        showDialog(activity, activity.getString(titleResId), activity.getString(messageResId),
                activity.getString(positiveTextResId), activity.getString(negativeTextResId), listener);
    }
}
