package com.velvoza.android.framework.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Notified of item to be selected and cancel.
 *<p>  
 *Usage:<br>
 *<br>
 *First call show to show the dialog <br>
 *Then call close to close the dialog. <br>
 *<br>
 */
public final class ListDialog { 
    private static final String TAG = "ListDialog";
    /**
     * Static field, so one list dialog exists per process; a new show replaces any earlier one
     * rather than stacking a second.
     */
    private static AlertDialog mDialog = null;
    
    /**
     * @param context {@link Context} The context of caller.
     * @param title The title of dialog, null means no title
     * @param items The list to be selected.
     * @param itemsListener Notify the selected item when called.
     * @param ok The caption of ok button, null means no ok button.
     * @param okListener Notify when ok button is pressed, can be null.
     * @return Return boolean indicates succeed or failed to display dialog.
     */
    public static boolean show(Context context, String title, String[] items,
            DialogInterface.OnClickListener itemsListener,
            String ok,
            DialogInterface.OnClickListener okListener) {
        boolean result = false;
        // A null context returns false and leaves any current dialog untouched.
        if (context != null) {
            // Dismiss the previous dialog first; otherwise the reference would be overwritten and
            // that dialog could no longer be closed through this class.
            if (mDialog != null) {
                Log.w(TAG, "show(): mDialog is showing");
                close();
            }
            // Builder.show() creates and displays the dialog in one step, so the stored reference
            // always points at a dialog that has been shown.
            mDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(items, itemsListener)
                    .setNegativeButton(ok, okListener)
                    .show();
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
