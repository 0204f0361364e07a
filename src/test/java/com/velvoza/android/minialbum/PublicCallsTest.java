/*
 * Calls public methods of the dialog, scanner and async bitmap loader that ListWindow does not
 * call itself. Each test builds a plain Activity as host. The loader test gathers callback results
 * on a blocking queue, id then payload, and polls it with a timeout, because results arrive from
 * another thread.
 */
package com.velvoza.android.minialbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.velvoza.android.advertisement.cache.BitmapCacheAsync;
import com.velvoza.android.advertisement.cache.BitmapCacheAsyncCallback;
import com.velvoza.android.framework.dialog.MessageDialog;
import com.velvoza.android.minialbum.imageplayer.ImageInfo;
import com.velvoza.android.minialbum.imageplayer.ImageScanner;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9 to 11 of JOBS.md: public calls that the app itself does not make. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends AlbumFixture {
    @Test
    public void messageDialogShowsOneOrTwoButtonsAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener count presses.
        final int[] pressed = { 0 };
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pressed[0]++;
            }
        };
        // The two-button form shows the negative button, and a positive click runs the listener
        // exactly once.
        assertTrue(MessageDialog.show(activity, "Title", "Message", ok, "OK", null, "Cancel"));
        assertTrue(MessageDialog.isShowing());
        assertEquals(View.VISIBLE, MessageDialog.getInstance().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        MessageDialog.getInstance().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(10);
        assertEquals(1, pressed[0]);

        // The one-button form replaces the open dialog with one whose negative button is GONE.
        // Close must both dismiss it and clear isShowing.
        assertTrue(MessageDialog.show(activity, "Title", "Message", ok, "OK"));
        assertEquals(View.GONE, MessageDialog.getInstance().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        AlertDialog dialog = MessageDialog.getInstance();
        MessageDialog.close();
        assertFalse(dialog.isShowing());
        assertFalse(MessageDialog.isShowing());
    }

    /**
     * Only the one image written under the app's files folder is expected, reported by its
     * absolute path.
     */
    @Test
    public void internalImagesAreTheImagesInTheAppsFiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = image(new File(activity.getFilesDir(), "Saved"), "inside.jpg", 8, 8);
        List<ImageInfo> images = ImageScanner.getInternalImages(activity);
        assertEquals(1, images.size());
        assertEquals(file.getAbsolutePath(), images.get(0).getPath());
    }

    @Test
    public void loadImageFetchesCachesAndReportsErrors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);
        BitmapCacheAsyncCallback callback = new BitmapCacheAsyncCallback() {
            @Override
            public void onData(Integer id, Bitmap bitmap) {
                results.add(id);
                results.add(bitmap);
            }

            @Override
            public void onError(Integer id, Exception exception) {
                results.add(id);
                results.add(exception);
            }
        };
        BitmapCacheAsync cache = new BitmapCacheAsync(activity);
        File file = image(activity.getCacheDir(), "fetched.png", 12, 6);
        // The loader is given a file URI. The first result, 12 pixels wide, must match the written
        // image.
        assertTrue(cache.loadImage(1, file.toURI().toString(), "fetched", callback));
        assertEquals(1, results.poll(5, TimeUnit.SECONDS));
        Bitmap fetched = (Bitmap) results.poll(5, TimeUnit.SECONDS);
        assertEquals(12, fetched.getWidth());
        // This scans the Linux /proc/self/fd links, so it only works where procfs exists. No
        // descriptor may still point at the fetched file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("the download stays open", file.getCanonicalPath().equals(fd.getCanonicalPath()));
        }

        // The file is missing, but the key fetched is already cached, so the same Bitmap object
        // comes back without the URL being read.
        File missing = new File(activity.getCacheDir(), "missing.png");
        assertTrue(cache.loadImage(2, missing.toURI().toString(), "fetched", callback));
        assertEquals(2, results.poll(5, TimeUnit.SECONDS));
        assertSame(fetched, results.poll(5, TimeUnit.SECONDS));

        // The file is missing and the key missing is uncached, so the callback gets the id and an
        // exception instead of a bitmap.
        assertTrue(cache.loadImage(3, missing.toURI().toString(), "missing", callback));
        assertEquals(3, results.poll(5, TimeUnit.SECONDS));
        assertNotNull((Exception) results.poll(5, TimeUnit.SECONDS));
    }
}
