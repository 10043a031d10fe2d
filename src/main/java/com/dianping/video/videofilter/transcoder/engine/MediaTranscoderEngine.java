/*
 * transcodeVideo is the only working method. setDataSource must be called first, and
 * setProgressCallback is optional. It selects every audio and video track, adds each one to an MP4
 * muxer, and seeks to the clip start. It then copies interleaved samples with timestamps shifted
 * so the output starts at zero, reporting progress per written sample. It throws when the output
 * path or source is missing, and on thread interruption.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dianping.video.model.TranscodeVideoModel;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts model's clip out of the source into model.targetVideoPath. Re-encoding (size, filters,
 * bitrate) needs the device's MediaCodec encoders, which this build has no stand-in for, so the
 * video and audio tracks are copied as they are, from the key frame at or before the clip start
 * to the clip end, with the source's rotation.
 */
public class MediaTranscoderEngine {

    /**
     * Invoked on the thread running transcodeVideo, once per written sample and once more with 1.0
     * after the muxer stops.
     */
    public interface ProgressCallback {
        /**
         * progress runs from 0 to 1.
         */
        void onProgress(double progress);
    }

    /**
     * Set by setDataSource and required by transcodeVideo, which throws IllegalStateException when
     * it is still null.
     */
    private FileDescriptor mInputFileDescriptor;
    private ProgressCallback mProgressCallback;

    public void setDataSource(FileDescriptor fileDescriptor) {
        mInputFileDescriptor = fileDescriptor;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    public boolean transcodeVideo(TranscodeVideoModel model) throws IOException, InterruptedException {
        if (model.targetVideoPath == null) {
            throw new NullPointerException("Output path cannot be null.");
        }
        if (mInputFileDescriptor == null) {
            throw new IllegalStateException("Data source is not set.");
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(mInputFileDescriptor);
            muxer = new MediaMuxer(model.targetVideoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation must be set on the muxer before start(); it is written as a playback
            // hint, not applied to frames.
            muxer.setOrientationHint(model.rotationDegree);

            int trackCount = extractor.getTrackCount();
            // Maps each source track index to its muxer track, with -1 for tracks that are neither
            // audio nor video, so their samples are skipped.
            int[] muxTracks = new int[trackCount];
            long durationUs = 0;
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                muxTracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        // The clip end defaults to the longest track duration, for example 10 s
                        // for video and 9.8 s for audio gives 10 s.
                        durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The read buffer must hold the largest sample, so it grows past 1 MiB
                        // when any track declares a bigger maximum input size.
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            long startUs = Math.max(0, model.clipVideoStart);
            // A clip end not after the start means "to the end". For example, start 2000000 and
            // end 0 give endUs equal to the source duration.
            long endUs = model.clipVideoEnd > startUs ? model.clipVideoEnd : durationUs;
            if (startUs > 0) {
                // Seeking to the previous sync sample keeps the first video frame decodable. The
                // output may therefore begin slightly before the requested start.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstSampleUs = -1;
            while (true) {
                // Thread.interrupted clears the interrupt flag as it checks, letting a caller
                // cancel between samples. The finally block then releases the extractor and muxer.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long sampleUs = extractor.getSampleTime();
                // The first sample from any track that lies past the end stops the whole copy,
                // since tracks arrive interleaved by time. With endUs at 0 (no duration known),
                // the copy runs to the end of the source.
                if (endUs > 0 && sampleUs > endUs) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && muxTracks[track] >= 0) {
                    // The first written sample's time becomes the output origin. For example, a
                    // key frame at 1960000 µs makes a later sample at 2500000 µs land at 540000
                    // µs.
                    if (firstSampleUs < 0) {
                        firstSampleUs = sampleUs;
                    }
                    // Negative shifted times, from samples earlier than the first written one, are
                    // clamped to 0.
                    info.set(0, size, Math.max(0, sampleUs - firstSampleUs),
                            (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                    muxer.writeSampleData(muxTracks[track], buffer, info);
                    // Progress is the share of the clip covered so far, clamped to 0..1. For
                    // example, start 2 s, end 6 s and a sample at 4 s give 0.5; samples before the
                    // start report 0.
                    if (mProgressCallback != null && endUs > startUs) {
                        mProgressCallback.onProgress(Math.max(0.0, Math.min(1.0, (sampleUs - startUs) / (double) (endUs - startUs))));
                    }
                }
                extractor.advance();
            }
            muxer.stop();
            if (mProgressCallback != null) {
                mProgressCallback.onProgress(1.0);
            }
            // True only if at least one sample was written.
            return firstSampleUs >= 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // A runtime error while releasing is dropped, so it cannot hide the result or
                    // an exception from the try block.
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}
