/*
 * Drives the vs-computer board view under Robolectric by tapping at cell-sized coordinates. Each
 * test then waits on the view's turnState, diceValue, playerPos, cpuPos and inputEnabled fields to
 * check one player turn followed by the computer's automatic turn. Each test gets a fresh activity
 * from launch. Several tests preset both positions before rolling so that path squares and the end
 * of the board are reached in one turn.
 */
package com.valleria.ludonewking2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VsCompTest {
    private VsCompView view;
    private float diceX;
    private float diceY;

    @Before
    public void launch() {
        view = Play.content(Play.launch(VsCompGameActivity.class).get());
        // The dice sits at cell column 5, row 13; taps are given in pixels, so both coordinates
        // scale by the measured cell size.
        diceX = 5 * view.cellWidth;
        diceY = 13 * view.cellHeight;
    }

    /**
     * Taps the dice, turns it to the player's face once it has stopped rolling, then to the
     * computer's, and lets the computer's turn run out.
     */
    private void play(int face, int computerFace) {
        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.turnState == 2);
        // Overwriting diceValue only once turnState reaches 2 replaces the rolled face before the
        // piece walks; turnState 6 marks the computer's roll, whose face is overwritten the same
        // way.
        view.diceValue = face;
        Play.idleUntil(() -> view.turnState == 6);
        view.diceValue = computerFace;
        Play.idle(3000);
    }

    @Test
    public void aTapPlaysTheTurnThenTheComputerPlaysByItself() {
        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.turnState == 2);
        int rolled = view.diceValue;
        Play.idleUntil(() -> view.turnState == 6);
        // A 6 from the start ends on a path square that moves the piece on to 27, so 27 is
        // expected instead of 6.
        assertEquals(rolled == 6 ? 27 : rolled, (int) view.playerPos);
        assertTrue(view.isCpuTurn);
        int computerRolled = view.diceValue;
        PlayerPiece target = view.cells.get(computerRolled);
        Play.look(view, Color.RED).assertOutlined(target.getPositionX(), target.getPositionY(), view.cellWidth, view.cellHeight);
        Play.idleUntil(() -> view.inputEnabled);
        assertEquals(computerRolled == 6 ? 27 : computerRolled, (int) view.cpuPos);
        assertFalse(view.isCpuTurn);
    }

    @Test
    public void aTapOnTheYouMarkerPlaysTooAndOtherTouchesDoNothing() {
        Play.tap(view, view.cellWidth, 5 * view.cellHeight);
        Play.tap(view, 8 * view.cellWidth, 13 * view.cellHeight);
        // Neither column 1, row 5 nor column 8, row 13 starts a turn, so input stays enabled and
        // turnState stays 0.
        Play.idle(3000);
        assertTrue(view.inputEnabled);
        assertEquals(0, (int) view.turnState);
        Play.tap(view, 2 * view.cellWidth, 13 * view.cellHeight);
        assertFalse(view.inputEnabled);
        Play.idleUntil(() -> view.inputEnabled);
        // turnState 7 is the value left once both turns have finished.
        assertEquals(7, (int) view.turnState);
    }

    @Test
    public void endingTheWalkOnAPathSquareMovesEitherPieceToThePathsEnd() {
        view.playerPos = 16;
        view.cpuPos = 92;
        play(6, 6);
        // 16 + 6 = 22 is a path square leading to 76, and 92 + 6 = 98 leads down to 11.
        assertEquals(76, (int) view.playerPos);
        assertEquals(11, (int) view.cpuPos);
        assertTrue(view.inputEnabled);
    }

    @Test
    public void aRollPastSquare100LeavesThePieceAndOnlyAnExactOneWins() {
        view.playerPos = 97;
        view.cpuPos = 98;
        play(3, 3);
        // 97 + 3 = 100 and 98 + 3 = 101 both pass 99, so neither piece moves; the player's next
        // roll of 97 + 2 = 99 wins.
        assertEquals(97, (int) view.playerPos);
        assertEquals(98, (int) view.cpuPos);
        assertTrue(view.inputEnabled);
        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.turnState == 2);
        view.diceValue = 2;
        Play.idle(3000);
        assertTrue(Play.look(view, Color.RED).texts.contains("You Win!!"));
    }

    @Test
    public void theComputerReachingSquare100LosesAndTheNextTouchPutsBothPiecesBack() {
        view.playerPos = 96;
        view.cpuPos = 97;
        play(1, 2);
        // The player's 96 + 1 = 97 falls short, while the computer's 97 + 2 = 99 ends the game.
        assertEquals(99, (int) view.cpuPos);
        assertTrue(Play.look(view, Color.RED).texts.contains("You Lose!!"));
        // This touch, which starts no turn during play, resets both pieces to 0 and clears the
        // message.
        Play.tap(view, view.cellWidth, 5 * view.cellHeight);
        assertEquals(0, (int) view.playerPos);
        assertEquals(0, (int) view.cpuPos);
        assertFalse(Play.look(view, Color.RED).texts.contains("You Lose!!"));
    }
}
