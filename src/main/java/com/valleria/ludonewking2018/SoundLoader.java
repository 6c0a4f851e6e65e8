package com.valleria.ludonewking2018;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * The application: loads the game's sounds once at start-up, before any mode shows its view, and
 * plays them for the views.
 */
public class SoundLoader extends Application {
    /**
     * Set in onCreate, so it is ready whichever mode is opened first.
     */
    public static SoundLoader player;
    SoundPool soundPool;
    /**
     * SoundPool ids by the numbers that the views play: 1 the dice roll, 3 a step, 4 a jump along
     * a path.
     */
    private final SparseIntArray soundIds = new SparseIntArray();

    @Override
    public void onCreate() {
        super.onCreate();
        // Up to three sounds play at once; load returns before a sound is ready.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(1, soundPool.load(this, R.raw.roll, 1));
        soundIds.put(3, soundPool.load(this, R.raw.step, 1));
        soundIds.put(4, soundPool.load(this, R.raw.jump, 1));
        // Set only after the loads are queued, so any code reading player finds the sound ids in
        // place.
        player = this;
    }

    /**
     * Plays one of the loaded sounds.
     *
     * @param sound  1, 3 or 4, as above
     * @param volume from 0 to 1, for both channels
     * @param loop   whether the sound repeats until stopped
     */
    public void playSound(int sound, float volume, boolean loop) {
        // A number not put above gives id 0 from SparseIntArray.get, which names no loaded sound.
        // A loop count of -1 repeats until stopped, 0 plays once.
        soundPool.play(soundIds.get(sound), volume, volume, 1, loop ? -1 : 0, 1f);
    }
}
