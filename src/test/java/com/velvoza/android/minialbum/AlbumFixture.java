package com.velvoza.android.minialbum;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import com.velvoza.android.framework.dialog.ListDialog;
import com.velvoza.android.framework.dialog.LoadingDialog;
import com.velvoza.android.framework.dialog.MessageDialog;
import com.velvoza.android.minialbum.ui.view.PhotoFrame;
import com.velvoza.android.minialbum.ui.window.ListWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.media.MediaStoreProvider;

/** The host's part for the tests: images in external storage, the media store, ListWindow. */
public abstract class AlbumFixture {
    protected ActivityController<ListWindow> controller;
    protected ListWindow window;

    @Before
    public void registerMediaStore() {
        // MediaStore queries reach this provider only if it is registered under the "media"
        // authority before the window starts.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** The dialog classes hold their dialog statically; none may outlive its test's window. */
    @After
    public void closeDialogs() {
        // Closing each kind after every test stops a dialog held statically from one test being
        // seen by the next.
        ListDialog.close();
        LoadingDialog.close();
        MessageDialog.close();
    }

    /** Writes a solid PNG of the given size; the folder makes the media store's bucket. */
    protected static File image(File dir, String name, int width, int height) throws Exception {
        // The result is ignored, since the folder may already exist from an earlier image.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The hue comes from the name, kept in 0..359 by the remainder, so images with different
        // names mostly differ in colour.
        bitmap.eraseColor(Color.HSVToColor(new float[] { Math.abs(name.hashCode() % 360), 1, 1 }));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes count small images into external storage, named so that path order is index order. */
    protected static File[] images(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            // %02d keeps the names two digits wide, so img09 sorts before img10; the order holds
            // only up to 100 images.
            files[i] = image(new File(Environment.getExternalStorageDirectory(), "Album"), String.format("img%02d.png", i), 60, 40);
        }
        return files;
    }

    protected void launch(int expectedFrames) throws Exception {
        controller = Robolectric.buildActivity(ListWindow.class).setup();
        window = controller.get();
        awaitFrames(expectedFrames);
    }

    /** Runs the main looper (and so the loader's posts) until the grid holds that many frames and the loader is done. */
    protected void awaitFrames(int expected) throws Exception {
        // At most 250 rounds of 20 ms, so a count that never arrives ends the wait after about 5 s
        // instead of hanging.
        for (int i = 0; i < 250 && (frameCount() != expected || LoadingDialog.isShowing()); i++) {
            run(20);
        }
        // One more round lets posts that land after the last frame take effect.
        run(20);
    }

    protected static void run(long millis) throws InterruptedException {
        // The sleep gives the loader thread real time; idleFor then moves the looper clock and
        // runs what it has posted.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected LinearLayout container() {
        return window.findViewById(R.id.layoutContainer);
    }

    protected int frameCount() {
        int count = 0;
        for (int i = 0; i < container().getChildCount(); i++) {
            count += ((LinearLayout) container().getChildAt(i)).getChildCount();
        }
        return count;
    }

    /** The frame that shows image id, found in the column that the rule gives it. */
    protected PhotoFrame frame(int id) {
        // Image id sits in column id % 3 under the view id id, e.g. image 7 in column 1.
        return container().getChildAt(id % 3).findViewById(id);
    }
}
