/*
 * End-to-end Robolectric tests of the colouring screen. Each test opens ColoringActivity, mostly
 * on picture 0, through the statically imported Screens helpers. It then drives the screen with
 * palette clicks, taps at picture coordinates, raw motion events and dialog answers. The checks
 * cover the displayed bitmap's pixels, the number labels, which panels are visible, toasts, sounds
 * played, started intents, preferences, and the files the activity writes. Picture 0 is 200 pixels
 * wide with three zones, so every coordinate below is in picture pixels.
 */
package com.dalrelio.coloringbynumbersgirls;

import static com.dalrelio.coloringbynumbersgirls.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.NumberView;
import com.braveren.coloringlib.TouchView;
import com.braveren.coloringlib.model.ImageModel;
import com.dalrelio.coloringbynumbersgirls.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ColoringScreenTest {

    // Picture 0: colour 1 (#E53935) has the zones centred at (48, 100) and (152, 100), colour 2
    // (#43A047) the one at (100, 100).
    private static final int RED = Color.parseColor("#E53935"), GREEN = Color.parseColor("#43A047");

    /**
     * Reads the bitmap the picture view is actually showing, so the result reflects highlights and
     * fills already drawn. x and y are picture pixels.
     */
    private static int pixel(ColoringActivity activity, int x, int y) {
        TouchView view = activity.findViewById(R.id.coloringView);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * The text of counterH, which shows the number of hints left.
     */
    private static String hints(ColoringActivity activity) {
        return ((TextView) activity.findViewById(R.id.counterH)).getText().toString();
    }

    /**
     * Colours every zone of picture 0, red twice and then green, and then idles for 3 s so the
     * delayed steps of finishing, such as showing the share panel, have run.
     */
    private static void colourAll(ColoringActivity activity) {
        paletteButton(activity, 0).performClick();
        tapPicture(activity, 48, 100);
        tapPicture(activity, 152, 100);
        paletteButton(activity, 1).performClick();
        tapPicture(activity, 100, 100);
        idleFor(3000);
    }

    @Test
    public void openingAPictureShowsPaletteAndNumbers() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        ProgressBar progress = activity.findViewById(R.id.loadingProgress);
        assertTrue(progress.getMax() > 40000 && progress.getProgress() >= 40000);
        // loadingBack is gone once loading has finished, and the palette is then shown.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBack).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectionPalette).getVisibility());
        assertEquals(RED, paletteButton(activity, 0).getTag());
        assertEquals(GREEN, paletteButton(activity, 1).getTag());
        ArrayList<String> labels = new ArrayList<>();
        for (NumberView number : numbers(activity)) {
            assertEquals(View.VISIBLE, number.getVisibility());
            labels.add(number.getText().toString());
        }
        // Labels are in zone order and read by colour number: zones 0 and 1 are colour 1, zone 2
        // is colour 2.
        assertEquals("[1, 1, 2]", labels.toString());
        // The interstitial is shown when the picture opens, as the Ads log tag records.
        assertTrue(logged("Ads", "interstitial interstitial-ad-unit opened"));
    }

    @Test
    public void missingPictureFailsThenTriesOnlineOnceWithoutCrashing() throws Exception {
        startApp();
        ImageModel missing = new ImageModel();
        // No asset carries any of these names, so the local load fails.
        missing.setPicName("missing.png");
        missing.setPic_colName("missing_col.png");
        missing.setZoneName("zones_missing.xml");
        MyApplication.getInstance().setImageModel(missing);
        ColoringActivity activity = Robolectric.buildActivity(ColoringActivity.class).setup().get();

        // Waits for the failure image and for two entries under the activity's log tag, one for
        // the local attempt and one for the single online attempt.
        idleUntil(() -> activity.findViewById(R.id.loadingBackImage).getVisibility() == View.VISIBLE
                && ShadowLog.getLogsForTag("ColoringActivityLog").size() == 2);
        // The failed model is switched to online for the retry, and the retry fails too. Loading
        // never completes and the loading screen stays up.
        assertTrue(missing.isOnline());
        assertFalse(activity.isLoadComplete());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBack).getVisibility());
    }

    @Test
    public void colouringByNumbersFillsOnlyTheChosenColourAndEndsOnTheSharePanel() throws Exception {
        ColoringActivity activity = openColoring(0).get();
        // The pixel of the green zone before anything is chosen, used as the blank reference.
        int blank = pixel(activity, 100, 100);

        paletteButton(activity, 0).performClick();
        // Choosing red highlights its zones, so the red zone's pixel changes before any fill.
        assertNotEquals(blank, pixel(activity, 48, 100));
        tapPicture(activity, 100, 100);
        // Tapping the green zone while red is chosen leaves it blank.
        assertEquals(blank, pixel(activity, 100, 100));
        tapPicture(activity, 48, 100);
        int filled = pixel(activity, 48, 100);
        // A filled red pixel has a red channel more than twice its green channel.
        assertTrue(Color.red(filled) > 2 * Color.green(filled));
        assertFalse(numbers(activity).get(0).isActive());
        assertEquals(View.INVISIBLE, numbers(activity).get(0).getVisibility());
        assertTrue(numbers(activity).get(2).isActive());

        tapPicture(activity, 152, 100);
        // Finishing the last red zone hides red's palette button and plays colorwin, but not win,
        // because green is still left.
        assertEquals(View.INVISIBLE, paletteButton(activity, 0).getVisibility());
        assertTrue(played(R.raw.colorwin));
        assertFalse(played(R.raw.win));

        paletteButton(activity, 1).performClick();
        tapPicture(activity, 100, 100);
        idleFor(3000);
        // Finishing the picture plays win, hides the palette and shows the share panel with a
        // clickable save button.
        assertTrue(played(R.raw.win));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectionPalette).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.saveBtn).isClickable());
    }

    @Test
    public void hintZoomsToTheChosenColoursNextZoneAndCountsDown() throws Exception {
        ColoringActivity activity = openColoring(0).get();
        TouchView view = activity.findViewById(R.id.coloringView);
        // Picture 0 opens with 3 hints.
        assertEquals("3", hints(activity));

        // With no colour chosen, the hint button only asks for a colour and uses no hint.
        activity.findViewById(R.id.buttonH).performClick();
        assertEquals(activity.getString(R.string.choose_color), ShadowToast.getTextOfLatestToast());
        assertEquals("3", hints(activity));

        paletteButton(activity, 0).performClick();
        tapPicture(activity, 48, 100);
        activity.findViewById(R.id.buttonH).performClick();
        // With red chosen, a hint costs one and zooms to 25 on red's next uncoloured zone, (152,
        // 100). That zone's on-screen point lands at the view's centre within a pixel.
        assertEquals("2", hints(activity));
        assertEquals(25, view.getCurrentZoom(), 0);
        PointF zone = onView(view, 152, 100);
        assertEquals(view.getWidth() / 2f, zone.x, 1);
        assertEquals(view.getHeight() / 2f, zone.y, 1);
    }

    @Test
    public void hintAtZeroOffersARewardedVideoThatAddsThreeAndTheCountIsKept() throws Exception {
        startApp();
        // Zero hints are committed under hintsCount before the activity opens and reads the count.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit().putInt("hintsCount", 0).commit();
        ActivityController<ColoringActivity> controller = openColoring(0);
        ColoringActivity activity = controller.get();

        activity.findViewById(R.id.buttonH).performClick();
        assertEquals(activity.getString(R.string.rewarded_dialog_text_hint), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Accepting the rewarded-video offer adds three hints.
        pressDialog(YES);
        assertEquals("3", hints(activity));

        // Pausing writes the hint count back to the default preferences.
        controller.pause();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("hintsCount", -1));
    }

    @Test
    public void pinchZoomsDragPansAndZoomButtonFitsAgain() throws Exception {
        ColoringActivity activity = openColoring(0).get();
        TouchView view = activity.findViewById(R.id.coloringView);
        View zoomButton = activity.findViewById(R.id.zoomBtn);
        NumberView number = numbers(activity).get(0);
        float numberX = number.getX();
        // At zoom 1 the zoom button is hidden.
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());

        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Pointer index 1 shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 90, cy, 0));
        // The second finger comes down 90 px right of centre, then both fingers spread 20 px per
        // step. The half-spacing grows from 90 to 290, so the span grows from 180 to 580, a factor
        // of about 3.2, which the zoom ceiling may cut.
        for (int step = 0; step <= 10; step++)
            view.dispatchTouchEvent(pinch(t, step == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, cx, cy, 90 + 20 * step, t + 20 * step));
        // The second finger lifts. TouchView takes the next one-finger move only as a new
        // reference point, so the lift causes no jump.
        view.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | second, cx, cy, 290, t + 240));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, cx - 290, cy, 0));
        assertTrue(view.getCurrentZoom() > 2);
        assertEquals(View.VISIBLE, zoomButton.getVisibility());
        // The labels are moved to follow the zoom.
        assertNotEquals(numberX, number.getX(), 1);

        // A one-finger drag of 30 px right moves the picture 30 px right, and the label with it.
        // There is room to pan because the zoomed picture is larger than the view.
        PointF pos = view.getPos();
        numberX = number.getX();
        view.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 300, MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 400, MotionEvent.ACTION_MOVE, cx + 30, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 300, t + 600, MotionEvent.ACTION_UP, cx + 30, cy, 0));
        assertEquals(pos.x + 30, view.getPos().x, 0.5);
        assertEquals(numberX + 30, number.getX(), 0.5);

        // zoomBtn fits the picture again at zoom 1 and hides itself. The square 200-pixel picture
        // then spans the view's full width, so width is the limiting side here.
        zoomButton.performClick();
        assertEquals(1, view.getCurrentZoom(), 0);
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());
        assertEquals(view.getWidth(), view.getImageWidth(), 0.5);
    }

    /**
     * Builds a two-finger event with pointer ids 0 and 1, placed half to the left and half to the
     * right of (cx, cy). The shared downTime ties every event into one gesture.
     */
    private static MotionEvent pinch(long downTime, int action, float cx, float cy, float half, long time) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
            coords[i].pressure = coords[i].size = 1;
        }
        return MotionEvent.obtain(downTime, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void progressIsKeptAndAFinishedPictureReopensOnTheSharePanel() throws Exception {
        ActivityController<ColoringActivity> controller = openColoring(0);
        ColoringActivity activity = controller.get();
        paletteButton(activity, 0).performClick();
        tapPicture(activity, 48, 100);
        int filled = pixel(activity, 48, 100);
        // Taking the activity through pause, stop and destroy saves progress: the miniature
        // pic_0m.png and zones_pic_0.xml, both checked below.
        controller.pause().stop().destroy();

        assertTrue(new File(activity.getDir("bitmaps", Context.MODE_PRIVATE), "pic_0m.png").isFile());
        assertTrue(activity.getFileStreamPath("zones_pic_0.xml").isFile());
        controller = openColoring(0);
        activity = controller.get();
        assertEquals(RED, paletteButton(activity, 0).getTag());
        assertEquals(GREEN, paletteButton(activity, 1).getTag());
        // Zone centres, which labels are active, and the palette order all survive reopening.
        assertEquals(new android.graphics.Point(152, 100), numbers(activity).get(1).getCoord());
        assertFalse(numbers(activity).get(0).isActive());
        assertTrue(numbers(activity).get(1).isActive());
        assertTrue(numbers(activity).get(2).isActive());
        // The restored fill is compared loosely, within 60 on the red channel.
        assertEquals(Color.red(filled), Color.red(pixel(activity, 48, 100)), 60);

        colourAll(activity);
        controller.pause().stop().destroy();
        activity = openColoring(0).get();
        // A finished picture reopens straight on the share panel, with the palette button, picture
        // input and hint button all off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        assertEquals(View.INVISIBLE, paletteButton(activity, 0).getVisibility());
        assertFalse(activity.findViewById(R.id.coloringView).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hintBtn).getVisibility());
    }

    @Test
    public void cleanAsksThenResetsEverything() throws Exception {
        ColoringActivity activity = openColoring(0).get();
        int blank = pixel(activity, 48, 100);
        colourAll(activity);

        activity.findViewById(R.id.cleanBtn).performClick();
        // Answering NO keeps the finished state unchanged.
        pressDialog(NO);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        assertFalse(numbers(activity).get(0).isActive());

        activity.findViewById(R.id.cleanBtn).performClick();
        // Answering YES resets the picture. After the wait, a toast confirms the reset, the blank
        // pixel returns, every label is active again, and the palette and picture input come back.
        pressDialog(YES);
        idleFor(3000);
        assertEquals(activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.red(blank), Color.red(pixel(activity, 48, 100)), 3);
        for (NumberView number : numbers(activity)) assertTrue(number.isActive());
        assertEquals(View.VISIBLE, paletteButton(activity, 0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectionPalette).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shareContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.coloringView).isEnabled());
    }

    /**
     * Lists the app's save folder under the public Pictures directory. listFiles gives null when
     * that path is missing or is not a directory, and that null is mapped to an empty array.
     */
    private static File[] savedPictures(Context context) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.saveFolderName)).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveAsksForThePermissionThenSavesAJpeg() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        // Without the permission, the first tap only requests it with FileUtil's request code and
        // writes nothing.
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, savedPictures(activity).length);

        // The permission is granted in the shadow as well as in the delivered result, so any later
        // self-check by the activity also passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        File[] saved = savedPictures(activity);
        assertEquals(1, saved.length);
        assertEquals("saved in " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // 200 is picture 0's width, so the JPEG is saved at the picture's own size.
        assertEquals(200, jpeg.getWidth());
    }

    @Test
    public void saveImageJpgWritesAJpeg() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        // Writes into the app-private directory pics, which getDir resolves below.
        activity.saveImageJPG(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "pics", "j.jpg");

        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(new File(activity.getDir("pics", Context.MODE_PRIVATE), "j.jpg"))) {
            assertEquals(2, in.read(head));
        }
        // 0xFF 0xD8 is the start-of-image marker that every JPEG file begins with.
        assertEquals(0xFF, head[0] & 0xFF);
        assertEquals(0xD8, head[1] & 0xFF);
    }

    @Test
    public void saveRefusedOrWithNoFolderSavesNothing() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        activity.findViewById(R.id.saveBtn).performClick();
        // A denied result only shows the permission message.
        activity.onRequestPermissionsResult(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_message), ShadowToast.getTextOfLatestToast());

        // A file where the folder should be: no new file can be made.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.saveFolderName));
        folder.getParentFile().mkdirs();
        // A plain file at the folder's path makes mkdirs fail, so FileUtil.getNewFile returns null
        // and nothing is written.
        assertTrue(folder.createNewFile());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals("the file is null", ShadowToast.getTextOfLatestToast());
        // Neither ImageSaver listing finds anything, because that path holds no directory.
        assertTrue(new ImageSaver(activity).setExternal(true).setDirectoryName(folder.getName()).getDirectoryFileList().isEmpty());
        assertTrue(new ImageSaver(activity).setExternal(true).getDirectoriesFileList(new String[]{folder.getName()}).isEmpty());
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        activity.findViewById(R.id.shareBtn).performClick();

        // The started intent is a chooser, with the ACTION_SEND intent carried in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is written under cache/images and exposed through the app's FileProvider
        // authority, with read permission granted to the receiving app.
        assertEquals("content://com.dalrelio.coloringbynumbersgirls.fileprovider/images/ColoringActivity.png", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The share text is the share_comment string followed by the app's store page link.
        assertEquals(activity.getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id=com.dalrelio.coloringbynumbersgirls",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(activity.getCacheDir(), "images/ColoringActivity.png").isFile());
    }

    @Test
    public void rateLeadsToTheStoreOrAMail() throws Exception {
        ColoringActivity activity = openColoring(0).get();

        // Two YES answers open the store app through a market: URI.
        activity.findViewById(R.id.rateBtn).performClick();
        pressDialog(YES);
        pressDialog(YES);
        assertEquals("market://details?id=com.dalrelio.coloringbynumbersgirls", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.rateBtn).performClick();
        // NO and then YES start a chooser holding a mailto: intent to the app's address.
        pressDialog(NO);
        pressDialog(YES);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:" + activity.getString(R.string.mail_email)));

        // With no store app, the store page opens in the browser.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity fail for intents that nothing resolves. Only
        // this web URL is given a handler, so the market: intent fails and the browser link is
        // opened instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalrelio.coloringbynumbersgirls"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.findViewById(R.id.rateBtn).performClick();
        pressDialog(YES);
        pressDialog(YES);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backCancelsLoadingAndClosesTheScreen() throws Exception {
        startApp();
        MyApplication.getInstance().setImageModel(MyApplication.getInstance().getImageModels().get(0));
        ArrayList<Runnable> loads = new ArrayList<>();
        // Background loads are queued instead of run, so the back action below happens in the
        // middle of loading.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ColoringActivity activity = Robolectric.buildActivity(ColoringActivity.class).setup().get();

        // goBack finishes the screen and cancels the pending load.
        activity.goBack(null);

        assertTrue(activity.isFinishing());
        // The load, run to its end after the cancel, starts nothing.
        loads.forEach(Runnable::run);
        idleFor(100);
        // loadingBack is still visible, so the late completion did not open the colouring view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBack).getVisibility());

        // A second activity, whose load is also still queued, closes with the system back key as
        // well.
        ColoringActivity other = Robolectric.buildActivity(ColoringActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
