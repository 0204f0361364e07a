package com.velvoza.android.framework.utility.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Shares a file with the apps that take ACTION_SEND, through the system chooser.
 */
public final class Share {
    /**
     * @param context {@link Context} The context of caller.
     * @param title The title of the chooser.
     * @param subject The subject handed on with the file.
     * @param text The text handed on with the file.
     * @param path The absolute path of the image file to share.
     */
    public static void shareData(Context context, String title, String subject, String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser wraps this intent in its EXTRA_INTENT, under the given title.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
