package com.sankuai.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Used to support sound playback. Specifically, just use this code in your application:
 * <p/>
 * <pre class="prettyprint">
 * // Plays short beep sound in Resource res/raw/
 * SoundPlayer player = new SoundPlayer();
 * public void onClick(View v) {
 * player.play(this, R.raw.beep);
 * }
 * public void onDestroy() {
 * player.release();
 * super.onDestroy();
 * }
 * </pre>
 */
public final class SoundPlayer {
    private static final boolean DEBUG = false;
    private static final String TAG = "SoundPlayer";
    /**
     * The maximum number of simultaneous streams for <a href=
     * "http://developer.android.com/reference/android/media/SoundPool.html">SoundPool</a>
     * constructor.
     * <p>
     * Reset it to 1 if we don't need playing multiple sounds at one time.
     */
    private static final int MAX_STREAMS = 5;

    /**
     * Plays the specific sound resource.
     *
     * @param context
     * @param resId   The ID of the resource to play
     */
    public void play(final Context context, final int resId) {
        play(context, resId, 0);
    }

    public void play(final Context context, final int resId, final int loop) {
        final int id = mSoundPoolCache.get(resId);
        // SparseIntArray returns 0 for a missing key and SoundPool sample IDs are non-zero, so 0
        // means the sound is not loaded yet.
        if (id == 0) {
            final int soundId = mSoundPool.load(context, resId, 1);
            mSoundPoolCache.put(resId, soundId);

            // The pool holds a single listener, so each new load replaces the previous one. A
            // sound plays only after its own load completes with status 0.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0 && soundId == sampleId) {
                        // Priority 5, with loop as given: 0 plays once, -1 repeats until stopped.
                        mSoundPool.play(soundId, 1.0f, 1.0f, 5, loop, 1.0F);
                    }
                }
            });
        } else {
            mSoundPool.play(id, 1.0f, 1.0f, 5, loop, 1.0F);
        }
    }

    /**
     * Releases all resources used for this player.
     */
    public void release() {
        // After release both fields are null, so play must not be called again.
        if (mSoundPoolCache != null) {
            final int N = mSoundPoolCache.size();
            for (int i = 0; i < N; i++) {
                mSoundPool.unload(mSoundPoolCache.valueAt(i));
            }
            mSoundPoolCache.clear();
            mSoundPoolCache = null;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    private SoundPool mSoundPool;
    private SparseIntArray mSoundPoolCache = null;

    public SoundPlayer() {
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolCache = new SparseIntArray();
    }
}
