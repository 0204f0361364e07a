package com.velvoza.android.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Notify user to make decision when the dialog create successfully.
 * 
 * @param context The context of dialog to get.
 * @param title The title text of dialog.
 * @param message Display telling user why dialog show up and what kind of decision to make.
 * @param okListener Notified if user click ok button.
 * @param cancelListener Notified if user click cancel button.
 */
public final class MessageDialog {
    private static final String TAG = "MessageDialog";

    //For singleton.
    private static AlertDialog mDialog = null;
    
    /**
     * Uses for singleton.
     * @return Get the instance of message dialog.
     */
    public static AlertDialog getInstance() {
        return mDialog;
    }
    
    /**
     * @param context {@link Context} The context of caller.
     * @param title The title of dialog.
     * @param message The message tells user to make decision.
     * 
     * @param okListener Notified if user click ok button.
     * @param ok The caption of ok button.
     * @param cancelListener Notified if user click cancel button.
     * @param cancel The caption of cancel button.
     * @return Return boolean indicates succeed or failed to display dialog.
     */
    public static boolean show(Context context, String title, String message,
            DialogInterface.OnClickListener okListener,
            String ok,
            DialogInterface.OnClickListener cancelListener,
            String cancel) {
        boolean result = false;
        if (context != null) {
            // Any earlier dialog, from either overload, is dismissed before the new one is stored
            // so only one reference stays alive.
            if (mDialog != null) {
                Log.w(TAG, "show(): mDialog is showing");
                close();
            }
            mDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(ok,okListener)
                    .setNegativeButton(cancel,cancelListener)
                    .show();
            result = true;
        } else {
            Log.e(TAG, "show(): context is null.");
        }
        return result;
    }
    
    /**
     * @param context The context of dialog to get.
     * @param title The title text of dialog.
     * @param message Display telling user why dialog show up and what kind of decision to make.
     * 
     * @param okListener Notified if user click ok button.
     * @param ok The caption of ok button.
     * @return Return boolean indicates succeed or failed to display dialog.
     */
    public static boolean show(Context context,
            String title,
            String message,
            DialogInterface.OnClickListener okListener,
            String ok) {
        // Same flow as the two-button overload but with only a positive button, so the user can
        // answer only with ok or by dismissing the dialog.
        boolean result = false;
        if (context != null) {
            if (mDialog != null) {
                Log.w(TAG, "show(): mDialog is showing");
                close();
            }
            mDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(ok,okListener)
                    .show();
            result = true;
        } else {
            Log.e(TAG, "show(): context is null.");
        }
        return result;
    }
    
    /** Close dialog. */
    public static void close() {
        // Calling close twice is harmless; the second call only logs an error because the field
        // was already cleared.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.e(TAG, "close(): mDialog is null.");
        }
    }
    
    /**
     * False both when nothing was shown and when the dialog was dismissed outside close but the
     * field still holds it.
     */
    public static boolean isShowing() {
        boolean result = false;
        if (mDialog != null) {
            result = mDialog.isShowing();
        } else {
            Log.e(TAG, "isShowing(): mDialog is null.");
        }
        return result;  
    }
}
