/*
 * Plays two-player mode through taps on the dice and forces each face once the roll has stopped.
 * State 2 marks Player 1's stopped roll and state 6 Player 2's. It checks that the players
 * alternate, that either piece jumps along a path it ends a walk on, and that a roll past index 99
 * leaves the piece where it is and passes the turn. It also checks that a win shows a banner until
 * a dice tap resets both pieces and gives the dice back to Player 1.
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
public class TwoPlayerTest {
    private TwoPlayerView view;
    private float diceX;
    private float diceY;

    @Before
    public void launch() {
        view = Play.content(Play.launch(TwoPlayerGameActivity.class).get());
        diceX = 5 * view.cellWidth;
        diceY = 13 * view.cellHeight;
    }

    /**
     * Taps the dice for the player whose turn it is and, once the dice has stopped rolling,
     * turns it to the given face; then lets the turn run out.
     */
    private void play(int face) {
        assertTrue(Play.tap(view, diceX, diceY));
        // Waits for either player's stopped-roll state, so one helper serves both turns.
        Play.idleUntil(() -> view.state == 2 || view.state == 6);
        view.diceValue = face;
        Play.idle(3000);
    }

    /**
     * Taps the dice after a win: the tap puts both pieces back and starts Player 1's turn.
     */
    private void restartOnTheDiceAndSeePlayer1Play() {
        assertTrue(Play.tap(view, diceX, diceY));
        // The reset happens within the tap: both pieces are at 0 as soon as it returns, before any
        // step.
        assertEquals(0, (int) view.player1Position);
        assertEquals(0, (int) view.player2Position);
        assertFalse(view.secondPlayerTurn);
        Play.idleUntil(() -> view.inputEnabled);
        assertTrue(view.player1Position > 0);
        assertEquals(0, (int) view.player2Position);
        // Player 1's restart turn has run and left the dice with Player 2, whose piece has not
        // moved.
        assertTrue(view.secondPlayerTurn);
    }

    @Test
    public void tapsPlayPlayer1AndPlayer2InTurn() {
        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.state == 2);
        int rolled = view.diceValue;
        Play.idle(3000);
        assertEquals(rolled == 6 ? 27 : rolled, (int) view.player1Position);
        assertEquals(0, (int) view.player2Position);
        assertTrue(view.secondPlayerTurn);
        // After Player 1's turn the flag points to Player 2, and taps are taken again.
        assertTrue(view.inputEnabled);

        assertTrue(Play.tap(view, diceX, diceY));
        Play.idleUntil(() -> view.state == 6);
        int rolled2 = view.diceValue;
        PlayerPiece target = view.cells.get(rolled2);
        // Player 2's target square is outlined in red.
        Play.look(view, Color.RED).assertOutlined(target.getPositionX(), target.getPositionY(), view.cellWidth, view.cellHeight);
        Play.idle(400);
        // 400 ms after Player 2's roll stops, the piece has made its first step.
        assertEquals(1, (int) view.player2Position);
        Play.idle(3000);
        assertEquals(rolled2 == 6 ? 27 : rolled2, (int) view.player2Position);
        assertFalse(view.secondPlayerTurn);
        assertTrue(view.inputEnabled);
        // One roll sound plays per turn.
        assertEquals(2, Play.played(R.raw.roll));
    }

    @Test
    public void endingTheWalkOnAPathSquareMovesEitherPieceToThePathsEnd() {
        view.player1Position = 16;
        view.player2Position = 92;
        play(6);
        // 16 + 6 = 22 starts ladder1, which ends on 76. Then Player 2 goes 92 + 6 = 98, which
        // starts track1 and ends on 11.
        assertEquals(76, (int) view.player1Position);
        play(6);
        assertEquals(11, (int) view.player2Position);
        assertFalse(view.secondPlayerTurn);
        assertTrue(view.inputEnabled);
    }

    @Test
    public void aRollPastSquare100LeavesThePieceAndPassesTheTurn() {
        view.player1Position = 97;
        view.player2Position = 98;
        play(3);
        assertEquals(97, (int) view.player1Position);
        assertTrue(view.secondPlayerTurn);
        // Player 2's 98 + 3 = 101 also overshoots. The turn passes back and the view returns to
        // state 0 with input enabled.
        play(3);
        assertEquals(98, (int) view.player2Position);
        assertEquals(0, (int) view.state);
        assertTrue(view.inputEnabled);
        play(2);
        // Player 1's 97 + 2 = 99 is exact and wins.
        assertTrue(Play.look(view, Color.RED).texts.contains("Player 1 wins!!"));
        restartOnTheDiceAndSeePlayer1Play();
    }

    @Test
    public void anExactRollWinsAndTheNextTouchPutsBothPiecesBack() {
        view.player1Position = 96;
        view.player2Position = 97;
        play(1);
        play(2);
        // Player 1 goes from 96 to 97, then Player 2's 97 + 2 = 99 wins.
        assertEquals(99, (int) view.player2Position);
        assertTrue(Play.look(view, Color.RED).texts.contains("Player 2 wins!!"));
        restartOnTheDiceAndSeePlayer1Play();
        // The banner is gone once the restart tap has reset the board.
        assertFalse(Play.look(view, Color.RED).texts.contains("Player 2 wins!!"));
    }
}
