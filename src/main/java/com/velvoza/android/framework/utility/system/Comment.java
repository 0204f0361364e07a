package com.velvoza.android.framework.utility.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page on Google Play, where the user can rate and comment on it.
 */
public final class Comment {
    /**
     * @param context {@link Context} The context of caller.
     * @param url The address of the page to open.
     */
    public static void startGooglePlayComment(Context context, String url) {
        // With no app that takes ACTION_VIEW for this url, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
