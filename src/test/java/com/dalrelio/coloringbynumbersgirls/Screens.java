/*
 * Helpers shared by the screen tests. They start the launcher or colouring screen and wait on the
 * paused main looper, then read effects back through Robolectric shadows: sounds played from
 * Sound's private pool, log lines, dialogs and the number overlays of the picture view. tapPicture
 * maps picture coordinates through onView, so a tap lands where that point is drawn whatever the
 * view's scale and offset.
 */
package com.dalrelio.coloringbynumbersgirls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braveren.coloringlib.NumberView;
import com.braveren.coloringlib.TouchView;
import com.braveren.coloringlib.utils.Sound;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: drives the app as a user does, on the main looper that Robolectric pauses.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Polls done up to 500 times, sleeping 10 ms and then running queued main-looper work each
     * round, so background work gets about five seconds of wall time; the final assert fails with
     * "timed out" if done is still false.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper on for the given time: animations end. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher screen and waits for ImageLoad to store the pictures. */
    public static MainActivity startApp() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idleUntil(() -> MyApplication.getInstance().getImageModels() != null);
        return main;
    }

    /** Opens picture i on the colouring screen, as the selection screen does, and waits for it. */
    public static ActivityController<ColoringActivity> openColoring(int i) throws InterruptedException {
        // Loads the picture list first when no earlier call did, since get(i) needs it.
        if (MyApplication.getInstance().getImageModels() == null) startApp();
        MyApplication.getInstance().setImageModel(MyApplication.getInstance().getImageModels().get(i));
        ActivityController<ColoringActivity> controller = Robolectric.buildActivity(ColoringActivity.class).setup();
        ColoringActivity activity = controller.get();
        // The wait ends once loadingBack is GONE; the further 1500 ms of looper time lets
        // animations finish.
        idleUntil(() -> activity.findViewById(R.id.loadingBack).getVisibility() == View.GONE);
        idleFor(1500);
        return controller;
    }

    public static boolean played(int rawId) throws ReflectiveOperationException {
        // Reads Sound's private static mSoundPool by reflection, with get(null) because the field
        // is static, and asks the pool's shadow whether rawId was ever played.
        Field pool = Sound.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return ((ShadowSoundPool) shadowOf((android.media.SoundPool) pool.get(null))).wasResourcePlayed(rawId);
    }

    public static boolean logged(String tag, String text) {
        // True when any log line under this tag contains text as a substring; for example,
        // logged("Ads", "initialized") matches any Ads message containing that word.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Presses a button of the dialog shown last. */
    public static void pressDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be either AlertDialog class, so the cast follows its real type;
        // any other dialog type throws ClassCastException.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;

    /** The palette button of colour group g. */
    public static View paletteButton(ColoringActivity activity, int g) {
        ViewGroup palette = activity.findViewById(R.id.selectionPalette);
        return palette.getChildAt(g).findViewById(R.id.colorPaletteImage);
    }

    /** Where picture point (x, y) is drawn, in the picture view's pixels. */
    public static PointF onView(TouchView view, float x, float y) {
        // Worked example: for a drawable 1000 px wide, shown 500 px wide from pos.x 20, picture x
        // 400 lands at 20 + 400 * 500 / 1000 = 220.
        float w = view.getDrawable().getIntrinsicWidth(), h = view.getDrawable().getIntrinsicHeight();
        PointF pos = view.getPos();
        return new PointF(pos.x + x * view.getImageWidth() / w, pos.y + y * view.getImageHeight() / h);
    }

    /** A quick tap on picture point (x, y). */
    public static void tapPicture(ColoringActivity activity, float x, float y) {
        TouchView view = activity.findViewById(R.id.coloringView);
        PointF p = onView(view, x, y);
        // Down and up share one position and are 50 ms apart; idling afterwards runs the work that
        // the touch handling posted to the main looper.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ArrayList<NumberView> numbers(ColoringActivity activity) {
        // Number overlays are siblings of the picture view inside its parent and are found by
        // type; the list follows child order and is empty when there are none.
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.coloringView).getParent();
        ArrayList<NumberView> numbers = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof NumberView) numbers.add((NumberView) parent.getChildAt(i));
        return numbers;
    }
}
