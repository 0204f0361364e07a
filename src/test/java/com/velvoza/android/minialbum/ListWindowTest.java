/*
 * Drives ListWindow under Robolectric through AlbumFixture. Each test writes images to external
 * storage, launches the window and waits for the grid to fill. It then sends clicks, key presses,
 * swipes and raw touches, and checks the views, dialogs, toasts, started intents, wallpaper and
 * log lines that follow. The ad tests pass their online parameters through the umeng.online.config
 * system property, which names a properties file.
 */
package com.velvoza.android.minialbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 8 of JOBS.md, each through ListWindow as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ListWindowTest extends AlbumFixture {
    /**
     * Clearing the property after each test keeps one test's ad list from reaching the next test.
     */
    @After
    public void clearOnlineConfig() {
        System.clearProperty("umeng.online.config");
    }

    private int screenWidth() {
        return window.getResources().getDisplayMetrics().widthPixels;
    }

    private ImageView detailed() {
        // The app reuses the big view's id for the index of the image that it shows.
        return (ImageView) ((ViewGroup) window.findViewById(R.id.layoutDetailed)).getChildAt(0);
    }

    /**
     * A down then an up event is sent, as a real key press would send them, so the window reacts
     * whether it handles the down or the up.
     */
    private void key(int keyCode) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * This throws ClassCastException when the latest dialog is not an AlertDialog, such as the
     * loading ProgressDialog.
     */
    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * With 20 images only 18 frames appear at first. Frame id sits in column id % 3 at row id / 3,
     * so id 7 is in column 1, row 2. Every frame is a third of the screen wide.
     */
    @Test
    public void openShowsTheFirst18ThumbnailsInThreeColumns() throws Exception {
        images(20);
        launch(18);
        // The first dialog shown is the loading ProgressDialog, and it must be closed once the
        // grid is filled.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(18, frameCount());
        for (int id = 0; id < 18; id++) {
            assertEquals(id / 3, ((ViewGroup) container().getChildAt(id % 3)).indexOfChild(frame(id)));
            assertEquals(screenWidth() / 3, frame(id).getWidth());
        }
    }

    /**
     * Scrolling to the container's full height reaches the bottom, and lifting there loads the
     * next page. Only 2 images are left, making 20 frames. Image 19 lands in column 19 % 3 = 1 at
     * row 19 / 3 = 6.
     */
    @Test
    public void liftingAtTheBottomLoadsTheNext18() throws Exception {
        images(20);
        launch(18);
        ScrollView scroll = window.findViewById(R.id.waterfallFlowScroll);
        scroll.scrollTo(0, container().getHeight());
        long now = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        awaitFrames(20);
        assertEquals(20, frameCount());
        assertEquals(6, ((ViewGroup) container().getChildAt(1)).indexOfChild(frame(19)));
    }

    /**
     * Down and up are sent 50 ms apart with only the x coordinate changing. The 500 ms run lets
     * the window's posted work settle before anything is checked.
     */
    private void swipe(View view, float fromX, float toX) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
        run(500);
    }

    /**
     * The tapped image fills the screen width. Tapping the surrounding layout or pressing back
     * hides it. Back while the big view is up must not leave a dialog showing, unlike back from
     * the grid.
     */
    @Test
    public void tappingAThumbnailShowsItScreenWideUntilTappedAroundOrBack() throws Exception {
        images(5);
        launch(5);
        frame(4).performClick();
        assertEquals(View.VISIBLE, detailed().getVisibility());
        assertEquals(screenWidth(), ((BitmapDrawable) detailed().getDrawable()).getBitmap().getWidth());
        window.findViewById(R.id.layoutDetailed).performClick();
        assertEquals(View.INVISIBLE, detailed().getVisibility());
        frame(4).performClick();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, window.findViewById(R.id.layoutDetailed).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A swipe from x 300 to 100 turns to the next image, and from 100 to 300 to the previous one.
     * Past either end the index stays put and a no_more_photos toast shows.
     */
    @Test
    public void swipesTurnToTheNextAndPreviousImageAndToastPastTheEnds() throws Exception {
        images(2);
        launch(2);
        frame(0).performClick();
        swipe(detailed(), 300, 100);
        assertEquals(1, detailed().getId());
        assertNull(ShadowToast.getTextOfLatestToast());
        swipe(detailed(), 300, 100);
        assertEquals(window.getString(R.string.no_more_photos), ShadowToast.getTextOfLatestToast());
        swipe(detailed(), 100, 200);
        assertEquals(1, detailed().getId());
        swipe(detailed(), 100, 300);
        assertEquals(0, detailed().getId());
        // The earlier toast has the same text, so resetting makes the last check prove that a new
        // toast was shown.
        ShadowToast.reset();
        swipe(detailed(), 100, 300);
        assertEquals(window.getString(R.string.no_more_photos), ShadowToast.getTextOfLatestToast());
    }

    /**
     * This is a long press made by hand: a down event, a wait past the tap and long-press
     * timeouts, then an up event. It must open the four-item options dialog (share, wallpaper,
     * info, delete) without opening the big view.
     */
    @Test
    public void optionsShareSetWallpaperInfoAndDelete() throws Exception {
        File[] files = images(4);
        launch(4);
        long now = SystemClock.uptimeMillis();
        frame(2).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        frame(2).dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        run(20);
        assertEquals(View.INVISIBLE, detailed().getVisibility());
        assertEquals(4, shadowOf(latestDialog()).getItems().length);
        shadowOf(latestDialog()).clickOnItem(0);
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT, and that intent's stream
        // is the long-pressed file's Uri.
        Intent chooser = shadowOf(window).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(files[2]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        frame(1).performLongClick();
        shadowOf(latestDialog()).clickOnItem(1);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(window)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(screenWidth(), wallpaper.getWidth());

        frame(3).performLongClick();
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals("Path: " + files[3].getPath(), shadowOf(latestDialog()).getItems()[0].toString());

        // Menu, pressed while image 3 is shown big, opens the same options for that image. Delete
        // then removes the file, hides the big view and reloads the grid to 3 frames.
        frame(3).performClick();
        key(KeyEvent.KEYCODE_MENU);
        shadowOf(latestDialog()).clickOnItem(3);
        awaitFrames(3);
        assertFalse(files[3].exists());
        assertEquals(View.INVISIBLE, detailed().getVisibility());
        assertEquals(3, frameCount());
    }

    /**
     * Back from the grid with no ads shows the exit_hint message. Negative dismisses it, and a
     * second back shows the same dialog object again. Positive finishes the window and kills the
     * process.
     */
    @Test
    public void backWithoutAdsOffersThePlainExitPromptAndOkEndsTheProcess() throws Exception {
        images(1);
        launch(1);
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = latestDialog();
        assertEquals(window.getString(R.string.exit_hint), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(10);
        assertFalse(dialog.isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertSame(dialog, latestDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(10);
        assertTrue(window.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * The properties file holds an AdvertisementParam JSON list with one ad whose image is a local
     * file URI, so no network is needed.
     */
    @Test
    public void backWithAdsListsThemAndOpensTheirLinks() throws Exception {
        images(1);
        File config = File.createTempFile("online", ".properties");
        File icon = image(config.getParentFile(), "ad.png", 20, 20);
        try (Writer out = new FileWriter(config)) {
            out.write("AdvertisementParam={\"list\":[{\"id\":7,\"name\":\"Some app\",\"image\":\""
                    + icon.toURI() + "\",\"link\":\"https://play.google.com/store/apps/details?id=some.app\"}]}\n");
        }
        System.setProperty("umeng.online.config", config.getPath());
        launch(1);
        com.velvoza.android.advertisement.cache.BitmapMemoryCache ads = new com.velvoza.android.advertisement.cache.BitmapMemoryCache();
        // This polls for up to 100 × 20 ms until the ad cache holds the icon under the ad's name,
        // so the list row is drawn with a bitmap.
        for (int i = 0; i < 100 && ads.getBitmap("Some app") == null; i++) {
            run(20);
        }
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = latestDialog();
        ListView list = dialog.findViewById(R.id.listViewAd);
        assertEquals(window.getString(R.string.more), shadowOf(dialog).getTitle().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Some app", ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.imageViewIcon)).getDrawable() instanceof BitmapDrawable);
        // Clicking the row must start an ACTION_VIEW intent whose data is the ad's link.
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=some.app", view.getDataString());
        // Back closes the ad list. Back again shows that same dialog, whose positive button then
        // ends the window.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        key(KeyEvent.KEYCODE_BACK);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(10);
        assertTrue(window.isFinishing());
    }

    /**
     * With no images the grid is empty, but the banner is still added as the content view's last
     * child, at the top centre. Destroying the activity must take it off its parent.
     */
    @Test
    public void bannerStandsAtTheTopCentreUntilDestroy() throws Exception {
        launch(0);
        ViewGroup content = window.findViewById(android.R.id.content);
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        controller.pause().stop().destroy();
        assertNull(banner.getParent());
    }

    /**
     * The MobclickAgent log tag is expected to hold the resume line first and the pause line
     * second, each naming the window's class.
     */
    @Test
    public void resumeAndPauseAreReportedToUmeng() throws Exception {
        launch(0);
        controller.pause();
        assertEquals("onResume: " + window.getClass().getName(), ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
        assertEquals("onPause: " + window.getClass().getName(), ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
    }
}
