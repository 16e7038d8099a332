package com.ralvilix.scanner.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds (the scan bleep) through a SoundPool. A sound is loaded on its first
 * play and, when not ready yet, played as soon as its loading ends.
 */
public class SoundPlayer {
    private final Context mContext;
    private final SoundPool mSoundPool;
    private final SparseIntArray mSoundIds = new SparseIntArray();
    private int mPendingSoundId;

    @SuppressWarnings("deprecation")
    public SoundPlayer(Context context) {
        mContext = context.getApplicationContext();
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                synchronized (SoundPlayer.this) {
                    if (status == 0 && sampleId == mPendingSoundId) {
                        mPendingSoundId = 0;
                        soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            }
        });
    }

    /** Plays the raw resource once; callable from any thread. */
    public synchronized void playSound(int rawId) {
        int soundId = mSoundIds.get(rawId);
        if (soundId == 0) {
            soundId = mSoundPool.load(mContext, rawId, 1);
            mSoundIds.put(rawId, soundId);
        }
        if (mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f) == 0) {
            mPendingSoundId = soundId;
        }
    }

    /** Frees the sound pool; nothing plays after this. */
    public synchronized void release() {
        mSoundPool.release();
    }
}
