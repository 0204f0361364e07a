package com.velvoza.android.framework.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * Display a loading dialog. The loading dialog is a progress dialog that has
 * no specific progress drawn, it is indeterminate. The progress will be animated
 * indefinitely and never end until it is dismissed.
 */
public final class LoadingDialog {
    private static final String TAG = "LoadingDialog";
    /**
     * Holds at most one progress dialog for the whole process; each show replaces the previous
     * one.
     */
    private static ProgressDialog mDialog = null;
    
    /**
     * @param context {@link Context} The context of caller.
     * @param title The title of dialog.
     * @param message The message of dialog.
     * @return Return boolean indicates succeed or failed to display dialog.
     */
    public static boolean show(Context context, String title, String message) {
        boolean result = false;
        if (context != null) {
            // Closing before creating keeps a second dialog from outliving its lost reference.
            if (mDialog != null) {
                Log.w(TAG, "show(): mDialog is showing");
                close();
            }
            mDialog = new ProgressDialog(context);
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            // Indeterminate mode only animates; nothing here sets progress, so it stays until
            // close is called.
            mDialog.setIndeterminate(true);
            mDialog.show();
            result = true;
        } else {
            Log.e(TAG, "show(): context is null.");
        }
        return result;
    }
    
    /** Close dialog. */
    public static void close() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            Log.e(TAG, "close(): mDialog is null.");
        }
    }
    
    /**
     * Returns false both when no dialog was created and after close, since close clears the field.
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
