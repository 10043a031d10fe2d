/*
 * Keeps one SoundMeterImpl and at most one current MediaPlayer, with the state of the recording
 * and playback in progress held in fields guarded by the engine's lock. Recording runs
 * startRecordVoice, then stopRecordVoice, which reports onFinish or onError; the recorder's
 * max-duration info also calls stopRecordVoice. Playback runs playVoiceMail, which prepares
 * asynchronously; the player's own callbacks and stopPlayVoiceMail all end in releasePlayer. The
 * speaker flag picks the output stream each time a player is built.
 */
package com.sankuai.xm.base.voicemail;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.sankuai.xm.log.MLog;

import java.io.File;

/**
 * Records voice mail through SoundMeterImpl and plays it back with the device's MediaPlayer. One
 * recording and one playback at a time: a new one ends the previous.
 */
public class VoiceMailEngine {
    private static final String TAG = "VoiceMailEngine";

    /**
     * The maximum duration lives in a static field of SoundMeterImpl, so setting it through any
     * engine changes it for every engine.
     */
    private final SoundMeterImpl mSoundMeter = new SoundMeterImpl();
    /**
     * mRecordPath is non-null only while a recording started here is running; the other recording
     * methods test it.
     */
    private IRecordListener mRecordListener;
    private String mRecordPath;
    private long mRecordStart;

    /**
     * mPlayPath and mPlayListener are kept only so speakPhoneModeChange can start the same voice
     * mail again; releasePlayer clears all three together.
     */
    private MediaPlayer mPlayer;
    private String mPlayPath;
    private IAudioPlayListener mPlayListener;
    private boolean mSpeakerPhoneOn = true;

    public VoiceMailEngine() {
    }

    public VoiceMailEngine(int maxRecordDuration) {
        setMaxRecordDuration(maxRecordDuration);
    }

    public void setMaxRecordDuration(int maxRecordDuration) {
        SoundMeterImpl.setMaxRecordDuration(maxRecordDuration);
    }

    /**
     * Starts recording into path; the listener hears onStart, then onFinish once stopped (or the
     * maximum duration is reached), or onError.
     */
    public synchronized void startRecordVoice(String path, IRecordListener listener) {
        // A recording still running is stopped and its file deleted, and its listener hears
        // nothing.
        cancelRecordVoice();
        File file = new File(path);
        // getParentFile is null for a bare file name, and then there is no directory to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            mSoundMeter.start(path, new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecordVoice();
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(TAG, e);
            // Any partly written file is removed; onStart is never called for this path.
            file.delete();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            return;
        }
        mRecordPath = path;
        mRecordListener = listener;
        // elapsedRealtime is not moved by wall-clock changes, so the duration stays correct if the
        // user sets the clock.
        mRecordStart = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onStart(path);
        }
    }

    public synchronized void stopRecordVoice() {
        // Without a running recording this does nothing, so the max-duration callback after a
        // manual stop is harmless.
        if (mRecordPath == null) {
            return;
        }
        boolean ok = mSoundMeter.stop();
        // Measured after the recorder stops, e.g. started at 10000 and stopped at 13500 gives 3500
        // ms.
        long duration = SystemClock.elapsedRealtime() - mRecordStart;
        File file = new File(mRecordPath);
        IRecordListener listener = mRecordListener;
        // State is cleared before calling the listener, so a listener that starts a new recording
        // is not undone here.
        mRecordPath = null;
        mRecordListener = null;
        // With no listener the file is kept as it is, whether or not the stop succeeded.
        if (listener == null) {
            return;
        }
        // ok is false when the recorder could not stop, as for a recording too short to finish.
        if (ok && file.exists()) {
            listener.onFinish(duration, file.length(), file);
        } else {
            file.delete();
            listener.onError("record failed");
        }
    }

    /**
     * Stops recording and deletes the file, without telling the listener.
     */
    public synchronized void cancelRecordVoice() {
        if (mRecordPath == null) {
            return;
        }
        // The stop result does not matter here because the file is deleted anyway.
        mSoundMeter.stop();
        new File(mRecordPath).delete();
        mRecordPath = null;
        mRecordListener = null;
    }

    public int getAmplitude() {
        return mSoundMeter.getAmplitude();
    }

    public void playVoiceMail(String path, IAudioPlayListener listener, int position) {
        playVoiceMail(null, path, listener, position);
    }

    /**
     * Plays the file at path from position (ms); aid names the voice mail in the log. The listener
     * hears onPrepared when playback starts, then onCompletion or onError.
     */
    public synchronized void playVoiceMail(String aid, String path, final IAudioPlayListener listener, final int position) {
        // The previous player is stopped and released; its listener gets no callback.
        stopPlayVoiceMail();
        MLog.i(TAG, "playVoiceMail, aid=%s, path=%s", aid, path);
        final MediaPlayer player = new MediaPlayer();
        try {
            // The stream is fixed for this player: STREAM_MUSIC for the loudspeaker,
            // STREAM_VOICE_CALL for the earpiece.
            player.setAudioStreamType(mSpeakerPhoneOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A position of 0 or less plays from the start.
                    if (position > 0) {
                        mp.seekTo(position);
                    }
                    mp.start();
                    if (listener != null) {
                        listener.onPrepared(mp);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is already released when the listener sees it.
                    releasePlayer(mp);
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releasePlayer(mp);
                    // The listener's answer is returned; false when there is no listener.
                    return listener != null && listener.onError(mp, what, extra);
                }
            });
            // Stored before prepareAsync so stopPlayVoiceMail or speakPhoneModeChange can reach
            // the player while it prepares.
            mPlayer = player;
            mPlayPath = path;
            mPlayListener = listener;
            player.prepareAsync();
        } catch (Exception e) {
            MLog.e(TAG, e);
            // The fields already point at this player, so releasePlayer clears them too.
            releasePlayer(player);
            if (listener != null) {
                // The listener gets MEDIA_ERROR_UNKNOWN with extra 0 and the released player; its
                // return value is ignored.
                listener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public synchronized void stopPlayVoiceMail() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException while the player is still preparing.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            releasePlayer(mPlayer);
        }
    }

    private synchronized void releasePlayer(MediaPlayer player) {
        // Fields are cleared only for the current player, so releasing an older one leaves a newer
        // playback's state intact.
        if (player == mPlayer) {
            mPlayer = null;
            mPlayPath = null;
            mPlayListener = null;
        }
        player.release();
    }

    /**
     * Switches playback between the loudspeaker and the earpiece; with needRestart a voice mail
     * playing now starts again where it was, on the new output.
     */
    public synchronized void speakPhoneModeChange(boolean speakerPhoneOn, boolean needRestart) {
        mSpeakerPhoneOn = speakerPhoneOn;
        if (needRestart && mPlayer != null) {
            int position = 0;
            try {
                // Before preparation ends the position cannot be read, and playback restarts from
                // 0.
                position = mPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                // not prepared yet
            }
            // The arguments are read before playVoiceMail's stopPlayVoiceMail clears mPlayPath and
            // mPlayListener; the listener then hears onPrepared again.
            playVoiceMail(null, mPlayPath, mPlayListener, position);
        }
    }

    /**
     * Neither the recording listener nor the playback listener is told.
     */
    public void release() {
        cancelRecordVoice();
        stopPlayVoiceMail();
    }
}
