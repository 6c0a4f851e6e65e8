package com.valleria.ludonewking2018;

import android.app.Activity;
import android.os.Bundle;

/**
 * Solitaire mode: shows a SolitaireView, which runs the turns.
 */
public class GameActivity extends Activity {
    /**
     * True while this activity is shown. SolitaireView reads it before every step of a turn, so a
     * game that is left stops its turn chain.
     */
    public static boolean gameRunning = false;

    /**
     * Each SolitaireView created here starts its turns only while gameRunning is true, which
     * onResume sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SolitaireView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause, so the next step of a running turn sees the game left and
        // waits; onResume sets it again and the turn plays on.
        gameRunning = false;
    }
}
