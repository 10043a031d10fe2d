/*
 * Shares one transient audio focus request among callers identified by integer keys. Focus is
 * requested when the first key arrives and abandoned when the last key is released. Focus gain and
 * transient loss are passed on to registered listeners. All of this state lives in a single
 * process-wide instance.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AudioFocusManager {
    private static AudioFocusManager instance = new AudioFocusManager();

    public static AudioFocusManager getInstance() {
        return instance;
    }

    private AudioManager mAudioManager = null;
    private MyAudioFocusListener audioFocusListener;
    private Set<AudioFocusListener> focusListeners;
    /**
     * Keys of callers that currently want focus; it is a set, so requesting twice with one key
     * counts once and one release clears it.
     */
    private Set<Integer> keySet;

    public void requestAudioFocus(Context mContext, int key) {
        // Set up on the first request, using the application context rather than the caller's.
        if (mAudioManager == null) {
            keySet = new HashSet<>();
            mAudioManager = (AudioManager) mContext.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new MyAudioFocusListener();
        }

        // Only the first key triggers the system request; later keys just join the set.
        if (keySet.size() == 0) {
            mAudioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        keySet.add(key);
    }

    /**
     * Abandons focus whenever the set is empty after removal, even if the key was never present.
     */
    public void releaseAudioFocus(int key) {
        if (keySet != null) {
            keySet.remove(key);
            if (keySet.size() == 0) {
                if (mAudioManager != null) {
                    mAudioManager.abandonAudioFocus(audioFocusListener);
                }
            }
        }

    }

    private class MyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusListeners != null) {
                // Only AUDIOFOCUS_LOSS_TRANSIENT and AUDIOFOCUS_GAIN reach listeners; any other
                // change is ignored.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        for (AudioFocusListener listener : focusListeners) {
                            listener.onAudioFocusChange(false);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        for (AudioFocusListener listener : focusListeners) {
                            listener.onAudioFocusChange(true);
                        }
                        break;
                }
            } else {
                // With no listener set yet, this event is dropped and an empty set is created.
                focusListeners = new HashSet<>();
            }
        }
    }

    public void addAudioFocusListener(AudioFocusListener focusListener) {
        if (focusListeners == null) {
            focusListeners = new HashSet<>();
        }
        focusListeners.add(focusListener);
    }

    public void removeAudioFocusListener(AudioFocusListener focusListener) {
        if (focusListeners != null) {
            focusListeners.remove(focusListener);
        }
    }

    /**
     * hasFocus is true on gain and false on transient loss.
     */
    public interface AudioFocusListener {
        void onAudioFocusChange(boolean hasFocus);
    }
}
