package com.sankuai.xm.base.voicemail;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into an AMR file through the device's MediaRecorder, and reads the
 * loudness while it does. Every recording stops by itself after the maximum duration.
 */
public class SoundMeterImpl {
    private static volatile int sMaxRecordDuration = 60000;

    private MediaRecorder mRecorder;

    public static void setMaxRecordDuration(int duration) {
        sMaxRecordDuration = duration;
    }

    public static int getMaxRecordDuration() {
        return sMaxRecordDuration;
    }

    /**
     * Starts writing to path; listener hears when the maximum duration is reached.
     */
    public synchronized void start(String path, MediaRecorder.OnInfoListener listener) throws IOException {
        stop();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.setMaxDuration(sMaxRecordDuration);
            recorder.setOnInfoListener(listener);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }
        mRecorder = recorder;
    }

    /**
     * Stops and frees the recorder; false when a recording this short could not be finished.
     */
    public synchronized boolean stop() {
        if (mRecorder == null) {
            return true;
        }
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start leaves no valid file
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        return ok;
    }

    /**
     * The highest amplitude since the last call, 0 when not recording.
     */
    public synchronized int getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        try {
            return mRecorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
