package com.valleria.ludonewking2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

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
        assertEquals(expected, labels);
    }

    @Test
    public void aModeThatIsLeftStopsItsTurnUntilItIsShownAgain() {
        ActivityController<GameActivity> solitaire = Play.launch(GameActivity.class);
        SolitaireView view = Play.content(solitaire.get());
        assertTrue(Play.tap(view, 5 * view.cellWidth, 13 * view.cellHeight));
        Play.idle(700);
        solitaire.pause();
        Play.idle(3000);
        assertEquals(0, (int) view.currentIndex);
        solitaire.resume();
        assertTrue(GameActivity.gameRunning);

        ActivityController<TwoPlayerGameActivity> two = Play.launch(TwoPlayerGameActivity.class).pause();
        assertFalse(TwoPlayerGameActivity.gameRunning);
        two.resume();
        assertTrue(TwoPlayerGameActivity.gameRunning);
        ActivityController<VsCompGameActivity> computer = Play.launch(VsCompGameActivity.class).pause();
        assertFalse(VsCompGameActivity.gameRunning);
        computer.resume();
        assertTrue(VsCompGameActivity.gameRunning);
        ActivityController<MultiPlayerGameActivity> four = Play.launch(MultiPlayerGameActivity.class).pause();
        assertFalse(MultiPlayerGameActivity.active);
        four.resume();
        assertTrue(MultiPlayerGameActivity.active);
    }
}
