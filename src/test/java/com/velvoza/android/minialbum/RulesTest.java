/*
 * Checks the rules under the jobs: both memory caches, thumbnail sizing, WaterfallFlowScroll's
 * callbacks and switch, the dialogs' one-at-a-time handling, and how the scanner and loader refuse
 * missing input. Most tests use a plain Activity. The thumbnail and waterfall tests launch
 * ListWindow through AlbumFixture.
 */
package com.velvoza.android.minialbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velvoza.android.advertisement.cache.BitmapCacheAsync;
import com.velvoza.android.advertisement.cache.BitmapCacheAsyncCallback;
import com.velvoza.android.framework.dialog.ListDialog;
import com.velvoza.android.framework.dialog.LoadingDialog;
import com.velvoza.android.minialbum.cache.BitmapMemoryCache;
import com.velvoza.android.minialbum.imageplayer.ImageScanner;
import com.velvoza.android.minialbum.ui.view.WaterfallFlowScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AlbumFixture {
    /**
     * 10 × 10 ARGB_8888 is 400 bytes, so a cache started with one bitmap's byte count has room for
     * only one bitmap.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void memoryCachesKeepEvictedBitmapsSoftlyAndRefuseEmptyKeys() {
        Bitmap first = bitmap();
        Bitmap second = bitmap();
        BitmapMemoryCache album = new BitmapMemoryCache();
        // The album cache has room for one bitmap. After "2" is added, "1" must still be returned,
        // by the same object, so an evicted bitmap is kept softly rather than dropped.
        album.start(first.getByteCount());
        assertTrue(album.putBitmap("1", first));
        assertTrue(album.putBitmap("2", second));
        assertSame(first, album.getBitmap("1"));
        // Any one of a null key, an empty key or a null bitmap must make putBitmap return false.
        assertFalse(album.putBitmap(null, first) || album.putBitmap("", first) || album.putBitmap("3", null));
        assertNull(album.getBitmap(""));
        // Clear must drop both the held and the softly kept bitmaps.
        album.clear();
        assertNull(album.getBitmap("1"));
        assertNull(album.getBitmap("2"));

        // The ad cache gets the same one-bitmap room and must still return both bitmaps by the
        // same objects.
        com.velvoza.android.advertisement.cache.BitmapMemoryCache ads = new com.velvoza.android.advertisement.cache.BitmapMemoryCache();
        ads.start(first.getByteCount());
        assertTrue(ads.putBitmap("a", first));
        assertTrue(ads.putBitmap("b", second));
        assertSame(first, ads.getBitmap("a"));
        assertSame(second, ads.getBitmap("b"));
        assertFalse(ads.putBitmap(null, first) || ads.putBitmap("", first) || ads.putBitmap("c", null));
        assertNull(ads.getBitmap(null));
    }

    /**
     * A 1600 × 400 image has a 4:1 ratio. Its thumbnail is a third of the screen wide and a
     * quarter of that high, within one pixel for rounding; a 100-pixel width gives a height of 25.
     */
    @Test
    public void aLargeWideImageIsThumbnailedAThirdOfTheScreenWideKeepingItsRatio() throws Exception {
        image(new File(Environment.getExternalStorageDirectory(), "Wide"), "wide.png", 1600, 400);
        launch(1);
        int width = window.getResources().getDisplayMetrics().widthPixels / 3;
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) frame(0).findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
        assertEquals(width, thumbnail.getWidth());
        assertEquals(width / 4.0, thumbnail.getHeight(), 1.0);
    }

    @Test
    public void waterfallReportsBottomTopAndScrollOnLiftingAndSwallowsTouchesWhenOff() throws Exception {
        images(1);
        launch(1);
        final List<String> calls = new ArrayList<String>();
        // This is a standalone scroll, 100 pixels high around a 300-pixel child, so its scroll
        // range is 0 to 200.
        WaterfallFlowScroll scroll = new WaterfallFlowScroll(window);
        View child = new View(window);
        scroll.addView(child);
        scroll.init();
        scroll.setCallback(new WaterfallFlowScroll.Callback() {
            public void onTop() {
                calls.add("top");
            }

            public void onBottom() {
                calls.add("bottom");
            }

            public void onScroll() {
                calls.add("scroll");
            }
        });
        child.setMinimumHeight(300);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        // Each drag moves 0 pixels, so the scroll stays where scrollTo put it. Lifting at 0 gives
        // top, at 100 scroll, and at 200 bottom.
        for (int y : new int[] { 0, 100, 200 }) {
            scroll.scrollTo(0, y);
            drag(scroll, 50, 50);
            run(200);
        }
        assertEquals("[top, scroll, bottom]", calls.toString());

        scroll.scrollTo(0, 0);
        // With events off, a drag of 80 pixels upward must neither scroll the view nor fire a
        // callback.
        scroll.setEventState(false);
        drag(scroll, 90, 10);
        run(200);
        assertEquals(0, scroll.getScrollY());
        assertEquals(3, calls.size());

        ((WaterfallFlowScroll) window.findViewById(R.id.waterfallFlowScroll)).setEventState(false);
        // Turning off the window's own scroll also stops a tap on a frame from opening the big
        // view.
        frame(0).performClick();
        assertEquals(View.INVISIBLE, window.findViewById(R.id.layoutDetailed).getVisibility());
    }

    /**
     * Down, move and up are sent 10 ms apart at x 5, so the scroll sees a full drag.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 5, toY, 0));
    }

    @Test
    public void dialogsKeepOneAtATimeAndCloseHarmlesslyWhenNoneIsOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Closing when no dialog is open must not throw.
        ListDialog.close();
        LoadingDialog.close();
        assertFalse(ListDialog.isShowing() || LoadingDialog.isShowing());

        assertTrue(ListDialog.show(activity, "List", new String[] { "one" }, null, "Cancel", null));
        Dialog firstList = ShadowDialog.getLatestDialog();
        // A second show closes the first dialog and leaves one open.
        assertTrue(ListDialog.show(activity, "List", new String[] { "two" }, null, "Cancel", null));
        assertFalse(firstList.isShowing());
        assertTrue(ListDialog.isShowing());

        assertTrue(LoadingDialog.show(activity, "Hint", "Loading"));
        Dialog firstLoading = ShadowDialog.getLatestDialog();
        assertTrue(LoadingDialog.show(activity, "Hint", "Loading"));
        assertFalse(firstLoading.isShowing());
        assertTrue(LoadingDialog.isShowing());
        // A null activity makes both show methods return false.
        assertFalse(ListDialog.show(null, "List", new String[0], null, null, null) || LoadingDialog.show(null, "Hint", "Loading"));
    }

    @Test
    public void scannerAndLoaderRefuseMissingInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null context gives empty lists, and deleting a null path reports 0 rows.
        assertTrue(ImageScanner.getExternalImages(null).isEmpty());
        assertTrue(ImageScanner.getInternalImages(null).isEmpty());
        assertEquals(0, ImageScanner.deleteExternalImage(activity, null));

        final List<Integer> calls = new ArrayList<Integer>();
        BitmapCacheAsyncCallback callback = new BitmapCacheAsyncCallback() {
            public void onData(Integer id, Bitmap bitmap) {
                calls.add(id);
            }

            public void onError(Integer id, Exception exception) {
                calls.add(id);
            }
        };
        BitmapCacheAsync loader = new BitmapCacheAsync(activity);
        // A null id, a null URL or an empty URL each makes loadImage return false, and the
        // callback is never called.
        assertFalse(loader.loadImage(null, "file:///a.png", "a", callback));
        assertFalse(loader.loadImage(1, null, "a", callback));
        assertFalse(loader.loadImage(2, "", "a", callback));
        assertTrue(calls.isEmpty());
    }
}
