/*
 * Drives solitaire mode with taps on the dice at column 5, row 13, and checks its timing and
 * rules. While rolling, the dice face changes every 160 ms, and then the piece steps one square
 * each 200 ms. A walk ending on a path's first square jumps to its last. Only an exact roll
 * reaches index 99. A touch off the dice, or one during a turn, starts nothing.
 */
package com.valleria.ludonewking2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolitaireTest {
    private SolitaireView view;
    private float diceX;
    private float diceY;

    @Before
    public void launch() {
        view = Play.content(Play.launch(GameActivity.class).get());
        diceX = 5 * view.cellWidth;
        diceY = 13 * view.cellHeight;
    }

    /**
     * Taps the dice and, once it has stopped rolling, turns it to the given face.
     */
    private void roll(int face) {
        assertTrue(Play.tap(view, diceX, diceY));
        // 700 ms is past the four 160 ms face changes, and the first step is not seen until about
        // 1240 ms in the first test, so the forced face is the one the piece walks.
        Play.idle(700);
        view.diceValue = face;
    }

    @Test
    public void aTapRollsTheDiceAndThePieceWalksTheRollSquareBySquare() {
        assertTrue(Play.tap(view, diceX, diceY));
        for (int tick = 0; tick < 4; tick++) {
            int face = view.diceValue;
            Play.idle(160);
            // Each 160 ms tick must show a new face.
            assertNotEquals(face, (int) view.diceValue);
        }
        int rolled = view.diceValue;
        Square target = view.squares.get(rolled);
        // Before the first step, the target square is outlined in yellow at its column and row.
        Play.look(view, Color.YELLOW).assertOutlined(target.getColumn(), target.getRow(), view.cellWidth, view.cellHeight);
        Play.idle(600);
        assertEquals(1, (int) view.currentIndex);
        for (int square = 2; square <= rolled; square++) {
            Play.idle(200);
            assertEquals(square, (int) view.currentIndex);
        }
        Play.idle(1000);
        // A 6 from index 0 ends on 6, the foot of ladder4, and the piece climbs to 27.
        assertEquals(rolled == 6 ? 27 : rolled, (int) view.currentIndex);
        assertTrue(view.idle);
        assertEquals(1, Play.played(R.raw.roll));
        // One roll sound plays per turn and one step sound per square walked.
        assertEquals(rolled, Play.played(R.raw.step));
    }

    @Test
    public void endingTheWalkOnAPathSquareMovesThePieceToThePathsEnd() {
        view.currentIndex = 16;
        roll(6);
        Play.idle(2000);
        // 16 + 6 = 22 is the start of ladder1, which ends on 76. Below, 92 + 6 = 98 starts track1,
        // which ends on 11.
        assertEquals(76, (int) view.currentIndex);
        view.currentIndex = 92;
        roll(6);
        Play.idle(2000);
        assertEquals(11, (int) view.currentIndex);
        assertTrue(view.idle);
        assertEquals(2, Play.played(R.raw.jump));
    }

    @Test
    public void onlyAnExactRollReachesSquare100AndTheNextTouchStartsAgain() {
        view.currentIndex = 97;
        roll(3);
        Play.idle(2000);
        // 97 + 3 = 100 passes index 99, so the piece stays and the view is idle again.
        assertEquals(97, (int) view.currentIndex);
        assertTrue(view.idle);
        roll(2);
        Play.idle(2000);
        assertEquals(99, (int) view.currentIndex);
        assertTrue(Play.look(view, Color.YELLOW).texts.contains("You Win!!"));
        // A touch well away from the dice is enough to reset the board after a win.
        Play.tap(view, view.cellWidth, 5 * view.cellHeight);
        assertEquals(0, (int) view.currentIndex);
        assertFalse(Play.look(view, Color.YELLOW).texts.contains("You Win!!"));
    }

    @Test
    public void aTouchAwayFromTheDiceOrDuringATurnStartsNothing() {
        Play.tap(view, view.cellWidth, 5 * view.cellHeight);
        Play.idle(3000);
        assertEquals(0, (int) view.currentIndex);
        roll(1);
        // During a turn the dice tap is refused, so the piece moves just the 1 rolled.
        assertFalse(Play.tap(view, diceX, diceY));
        Play.idle(3000);
        assertEquals(1, (int) view.currentIndex);
    }
}
