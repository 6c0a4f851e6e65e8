/*
 * Plays four-player mode through taps, with the dice face forced once each roll stops. It checks
 * that the colours take turns 0 to 3, that a walk ending on a path's first square jumps to its
 * last, that a roll past index 99 passes the turn, and that an exact roll wins until the next tap
 * resets the board.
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
public class MultiPlayerTest {
    private MultiPlayerView view;
    private float diceX;
    private float diceY;

    @Before
    public void launch() {
        view = Play.content(Play.launch(MultiPlayerGameActivity.class).get());
        diceX = 5 * view.cellWidth;
        diceY = 13 * view.cellHeight;
    }

    /**
     * Taps the dice and, once it has stopped rolling, turns it to the given face; then lets the
     * turn run out.
     */
    private void play(int face) {
        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.state == 2);
        // State 2 is reached once the dice has stopped, so writing the face here replaces the
        // random roll before the piece walks it.
        view.diceValue = face;
        Play.idle(3000);
    }

    @Test
    public void eachTapPlaysTheNextColourInTurn() {
        for (int player = 0; player < 4; player++) {
            assertEquals(player, (int) view.currentPlayer);
            assertTrue(Play.tap(view, diceX, diceY));
            Play.idleUntil(() -> view.state == 2);
            int to = view.diceValue;
            if (player == 1) {
                PlayerPiece target = view.cells.get(to);
                // Only player 1's target is checked, because these tests look for player 1's
                // outline in green.
                Play.look(view, Color.GREEN).assertOutlined(target.getPositionX(), target.getPositionY(), view.cellWidth, view.cellHeight);
            }
            Play.idleUntil(() -> view.canRoll);
            // From index 0 a roll of 6 lands on 6, where ladder4 starts, and the piece climbs to
            // 27.
            assertEquals(to == 6 ? 27 : to, (int) view.positions[player]);
        }
        // After four turns the dice is back with colour 0.
        assertEquals(0, (int) view.currentPlayer);
    }

    @Test
    public void endingTheWalkOnAPathSquareMovesThePieceToThePathsEnd() {
        view.positions[0] = 92;
        play(6);
        // 92 + 6 = 98 is the first entry of track1, whose last entry is 11.
        assertEquals(11, (int) view.positions[0]);
        assertEquals(1, Play.played(R.raw.jump));
    }

    @Test
    public void aRollPastSquare100HandsTheTurnOnAndTheNextColourPlaysAtOnce() {
        view.positions[0] = 97;
        play(3);
        // 97 + 3 = 100 is past index 99, so the piece stays where it was.
        assertEquals(97, (int) view.positions[0]);
        Play.idleUntil(() -> view.canRoll && view.state == 0);
        // Colour 1 has played without a tap, and the dice has moved on to colour 2.
        assertEquals(2, (int) view.currentPlayer);
        assertTrue(view.positions[1] > 0);
    }

    @Test
    public void anExactRollWinsAndTheNextTouchPutsAllPiecesBack() {
        view.positions[0] = 44;
        view.positions[1] = 97;
        play(1);
        // Colour 0 goes from 44 to 45, then colour 1 goes from 97 + 2 = 99 to win, and the banner
        // names it GREEN.
        play(2);
        assertTrue(Play.look(view, Color.GREEN).texts.contains("Player GREEN wins!!"));
        assertTrue(Play.tap(view, diceX, diceY));
        for (int player = 0; player < 4; player++) {
            assertEquals(0, (int) view.positions[player]);
        }
        assertFalse(Play.look(view, Color.GREEN).texts.contains("Player GREEN wins!!"));
        Play.idleUntil(() -> view.canRoll);
        assertTrue(view.positions[0] > 0);
        // The restart tap also plays colour 0's turn, after which colour 1 holds the dice.
        assertEquals(1, (int) view.currentPlayer);
    }
}
