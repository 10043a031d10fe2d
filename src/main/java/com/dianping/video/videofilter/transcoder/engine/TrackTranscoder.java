package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;

/**
 * One track of a transcode, driven step by step by the engine.
 */
public interface TrackTranscoder {

    void setup();

    /**
     * The output format once known, else null.
     */
    MediaFormat getDeterminedFormat();

    /**
     * Moves the track on by one step; true when something was done.
     */
    boolean stepPipeline(long timeUs);

    long getWrittenPresentationTimeUs();

    boolean isFinished();

    void seekTo(long timeUs);

    void setConfig(TranscodeVideoModel transcodeVideoEntity);

    /**
     * Ends the track early.
     */
    void focusFinish();

    void release();
}
