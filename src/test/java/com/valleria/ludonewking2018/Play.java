package com.valleria.ludonewking2018;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a player does to the app: starts a mode from the launcher, taps, waits, looks.
 */
class Play {

    /**
     * Starts a mode as the launcher does, from its launcher entry in the manifest.
     */
    static <T extends Activity> ActivityController<T> launch(Class<T> mode) {
        // The same intent the launcher sends, so a mode missing from the manifest fails here.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(mode.getName())) {
                Intent start = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                // setup runs create, start and resume, so the mode's running flag is already true.
                return Robolectric.buildActivity(mode, start).setup();
            }
        }
        throw new AssertionError(mode.getSimpleName() + " is no launcher entry");
    }

    /**
     * The view that a mode shows.
     */
    @SuppressWarnings("unchecked")
    static <V extends View> V content(Activity activity) {
        // The first child of the content frame is the view the mode passed to setContentView.
        return (V) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Touches the view at (x, y) and lifts; returns whether the view took the touch.
     */
    static boolean tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean down = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the touch; only the touch's result is returned, since that is
        // where a view takes or refuses the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return down;
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the time and moves the clock on by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the game run, 10 ms at a time, until it reaches the given point, for at most 20 s.
     */
    static void idleUntil(BooleanSupplier reached) {
        // Checked before each 10 ms wait, so a point already reached costs no time; at most 2000
        // waits.
        for (int waited = 0; !reached.getAsBoolean(); waited += 10) {
            assertTrue("still waiting after 20 s", waited < 20000);
            idle(10);
        }
    }

    /**
     * How often the sound in the given raw resource has played.
     */
    static int played(int sound) {
        // Counted by raw resource id, not SoundPool id; SoundLoader.player is set by the
        // application's onCreate before any mode starts.
        return shadowOf(SoundLoader.player.soundPool).getResourcePlaybacks(sound).size();
    }

    /**
     * Draws the view once and keeps its texts and the rectangles outlined in the given colour.
     */
    static Screen look(View view, int outlineColour) {
        Screen screen = new Screen(outlineColour);
        view.draw(screen);
        return screen;
    }

    static class Screen extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<String> outlines = new ArrayList<>();
        private final int outlineColour;

        Screen(int outlineColour) {
            this.outlineColour = outlineColour;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Only stroked rectangles in the given colour count; filled cells and other outlines
            // are ignored.
            if (paint.getStyle() == Paint.Style.STROKE && paint.getColor() == outlineColour) {
                // Rounded to whole pixels so float corners compare as text: 490.9 becomes 491.
                outlines.add(Math.round(left) + "," + Math.round(top));
            }
        }

        /**
         * Asserts that the square at (column, row) of a board with these cell sizes is outlined.
         */
        void assertOutlined(int column, int row, float cellWidth, float cellHeight) {
            // The corner of column 5, row 2 with cells of 98.18 by 106.67 px is "491,213".
            String square = Math.round(column * cellWidth) + "," + Math.round(row * cellHeight);
            assertTrue(outlines + " holds no " + square, outlines.contains(square));
        }
    }
}
