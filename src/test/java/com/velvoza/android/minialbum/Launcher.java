package com.velvoza.android.minialbum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velvoza.android.framework.dialog.LoadingDialog;
import com.velvoza.android.minialbum.ui.window.ListWindow;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.media.MediaStoreProvider;

/**
 * The start: plays the Android host for MiniAlbum under Robolectric.
 * mvn -q test -Dtest=Launcher -Dminialbum.images=DIR [-Dumeng.online.config=FILE]
 * Prints the app's log, shows the images under DIR and saves the window as target/minialbum.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // The app's log goes to standard output.
        ShadowLog.stream = System.out;
        String images = System.getProperty("minialbum.images");
        // Without the property the default external storage of the environment stays in place.
        if (images != null && images.length() > 0) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(images).toAbsolutePath());
        }
        // Registered before the window is built, so the scan at launch reaches it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ListWindow.class.getName());
        ListWindow window = Robolectric.buildActivity(ListWindow.class, intent).setup().get();

        // The loader thread closes the loading dialog once it has posted every thumbnail.
        long deadline = System.currentTimeMillis() + 60000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (LoadingDialog.isShowing() && System.currentTimeMillis() < deadline);
        // Runs what the loader posted just before it closed the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        View root = window.getWindow().getDecorView();
        endAnimations(root);
        // createBitmap throws on a width or height of 0, so the decor view must already be laid
        // out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/minialbum.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/minialbum.png");
    }

    /** A view animation that was never drawn would stay at its first frame in the bitmap. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
