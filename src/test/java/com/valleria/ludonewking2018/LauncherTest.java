/*
 * Starts each of the four modes through its launcher entry and checks how a mode behaves around
 * its lifecycle. Each mode must have its own labelled entry. A turn that is under way when the
 * mode is paused must halt until the mode resumes. A mode that is closed must leave no task on the
 * main looper. A tap anywhere on the drawn dice must start a turn. The helpers place the dice at
 * column 5, row 13 of a grid that splits the screen into 11 columns and 18 rows.
 */
package com.valleria.ludonewking2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private static final List<Class<? extends Activity>> MODES = Arrays.asList(GameActivity.class,
            TwoPlayerGameActivity.class, VsCompGameActivity.class, MultiPlayerGameActivity.class);

    @Test
    public void eachModeIsALauncherEntryWithItsOwnLabel() {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Map<String, String> labels = new HashMap<>();
        for (ResolveInfo entry : packages.queryIntentActivities(main, 0)) {
            labels.put(entry.activityInfo.name, entry.loadLabel(packages).toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put(GameActivity.class.getName(), "Solitaire");
        expected.put(TwoPlayerGameActivity.class.getName(), "Two Players");
        expected.put(VsCompGameActivity.class.getName(), "Vs Computer");
        expected.put(MultiPlayerGameActivity.class.getName(), "Four Players");
        // Comparing the whole maps also fails if any other activity of the package answers the
        // launcher intent.
        assertEquals(expected, labels);
    }

    /**
     * Taps the middle of the dice that the mode shows, lets the dice roll a while, then leaves the
     * mode for three seconds; returns the view.
     */
    private static <V extends View> V leaveMidTurn(ActivityController<?> mode) {
        V view = Play.content(mode.get());
        // The tap must be taken, or no turn would be running when the mode is paused.
        assertTrue(Play.tap(view, 5 * cellWidth(view), 13 * cellHeight(view)));
        Play.idle(700);
        // Pausing clears the activity's static running flag, which the view reads before each
        // step. The 3 s that follow show whether the turn chain really stops.
        mode.pause();
        Play.idle(3000);
        return view;
    }

    private static float cellWidth(View view) {
        return view.getResources().getDisplayMetrics().widthPixels / 11f;
    }

    private static float cellHeight(View view) {
        return view.getResources().getDisplayMetrics().heightPixels / 18f;
    }

    @Test
    public void aModeLeftMidTurnWaitsAndPlaysTheTurnOnWhenItIsShownAgain() {
        ActivityController<GameActivity> solitaire = Play.launch(GameActivity.class);
        SolitaireView alone = leaveMidTurn(solitaire);
        // Still on index 0 after 3 s away: the piece made no step while the mode was paused.
        assertEquals(0, (int) alone.currentIndex);
        // Resuming sets the flag again, and the halted turn must carry on to its end without
        // another tap.
        solitaire.resume();
        Play.idleUntil(() -> alone.idle);
        assertTrue(alone.currentIndex > 0);

        ActivityController<TwoPlayerGameActivity> two = Play.launch(TwoPlayerGameActivity.class);
        TwoPlayerView pair = leaveMidTurn(two);
        assertEquals(0, (int) pair.player1Position);
        two.resume();
        Play.idleUntil(() -> pair.inputEnabled);
        assertTrue(pair.player1Position > 0);

        ActivityController<VsCompGameActivity> computer = Play.launch(VsCompGameActivity.class);
        VsCompView versus = leaveMidTurn(computer);
        assertEquals(0, (int) versus.playerPos);
        computer.resume();
        Play.idleUntil(() -> versus.inputEnabled);
        assertTrue(versus.playerPos > 0 && versus.cpuPos > 0);

        ActivityController<MultiPlayerGameActivity> four = Play.launch(MultiPlayerGameActivity.class);
        MultiPlayerView all = leaveMidTurn(four);
        assertEquals(0, (int) all.positions[0]);
        four.resume();
        Play.idleUntil(() -> all.canRoll);
        assertTrue(all.positions[0] > 0);
        // In four-player mode the finished turn hands the dice to the next colour, index 1.
        assertEquals(1, (int) all.currentPlayer);
    }

    @Test
    public void aModeClosedMidTurnLeavesNothingRunning() {
        for (Class<? extends Activity> mode : MODES) {
            ActivityController<? extends Activity> game = Play.launch(mode);
            leaveMidTurn(game);
            game.stop().destroy();
            Play.idle(1000);
            // Robolectric reports Duration.ZERO when the main looper has nothing scheduled, so any
            // turn step still posted after destroy would show up here.
            assertEquals(mode.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aTapAnywhereOnTheDrawnDiceStartsATurn() {
        for (Class<? extends Activity> mode : MODES) {
            View view = Play.content(Play.launch(mode).get());
            float x = 5 * cellWidth(view);
            float y = 13 * cellHeight(view);
            // The tap lands 0.9 of a cell width right of the point the other tests tap, and must
            // still be on the dice as drawn at this density.
            assertTrue(Play.tap(view, x + 0.9f * cellWidth(view), y));
            // A view with a turn running refuses a second tap, so a refused tap at the dice's
            // usual point shows that the edge tap started a turn.
            assertFalse(mode.getSimpleName() + " took no turn", Play.tap(view, x, y));
        }
    }
}
