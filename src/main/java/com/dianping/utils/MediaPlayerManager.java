/*
 * Plays a raw sound resource a set number of times, twice by default. In non-debug builds it
 * raises the music stream to full volume while the sound plays and restores it afterwards. The
 * player, audio manager and saved volume are static and shared through the singleton, so starting
 * a new sound releases the previous player, and either the last completion or stopPLay puts the
 * volume back.
 */
package com.dianping.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dianping.app.Environment;

/**
 * @link{MediaPlayerManager} is used to control play sound
 */
public class MediaPlayerManager {
    private static MediaPlayerManager mediaPlayerManager;
    private static AudioManager mAudioManager;
    private static MediaPlayer mp;
    private static int DEFAULR_REPEAT_COUNT = 2;
    private static int originVolume = 0;
    private static boolean volumeRaised = false;

    public static synchronized MediaPlayerManager getInstance() {
        if (mediaPlayerManager == null) {
            mediaPlayerManager = new MediaPlayerManager();
        }
        return mediaPlayerManager;
    }

    protected MediaPlayerManager() {
    }


    public void startPlay(Context context, int soundRes){
        startPlayRepeat(context,soundRes,DEFAULR_REPEAT_COUNT);
    }
    public void startPlayRepeat(Context context, int soundRes,final int repeatCount) {
        if(mp != null){
            mp.release();
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (!Environment.isDebug()) {
            // The volume is saved only on the first raise, so a sound started while another has
            // already raised it does not record the maximum as the original.
            if (!volumeRaised) {
                originVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            volumeRaised = true;
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }

        mp = MediaPlayer.create(context, soundRes);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Counts plays including the first. With repeatCount 2, the first completion restarts
            // (1 < 2, count becomes 2) and the second completion ends (2 < 2 is false), so the
            // sound plays twice; a repeatCount of 1 or less plays once.
            int playTimes = 1;

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (playTimes < repeatCount) {
                    // Restarts the shared static player field rather than the callback's argument.
                    mp.start();
                    playTimes++;
                } else {
                    if (mAudioManager != null && !Environment.isDebug()) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, 0);
                        volumeRaised = false;
                    }
                    // The player is released and cleared after the last play, so a later stopPLay
                    // finds null and leaves it alone.
                    mp.release();
                    mp = null;
                }
            }
        });
        mp.start();
    }

    public void stopPLay() {
        // Restores the volume only if this class raised it; playback stops without releasing the
        // player, which the next startPlayRepeat releases.
        if (mAudioManager != null && volumeRaised) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, 0);
            volumeRaised = false;
        }
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
    }
}
