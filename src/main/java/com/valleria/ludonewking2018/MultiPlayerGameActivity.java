package com.valleria.ludonewking2018;

import android.app.Activity;
import android.os.Bundle;

/**
 * Four players mode: shows a MultiPlayerView, which runs the turns.
 */
public class MultiPlayerGameActivity extends Activity {
    /**
     * True while this activity is shown. MultiPlayerView reads it before every step of a turn, so a
     * game that is left stops its turn chain.
     */
    public static boolean active = false;

    /**
     * Each MultiPlayerView created here starts its turns only while active is true, which onResume
     * sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new MultiPlayerView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared after super.onPause, so the next step of a running turn sees the game left and
        // waits; onResume sets it again and the turn plays on.
        active = false;
    }
}
