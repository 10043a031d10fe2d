/*
 * Copies the compressed samples of a separate audio file straight into the shared muxer, without
 * decoding, and keeps them in step with the main extractor's sample time. The constructor opens
 * the file, selects its audio track and passes that track's format to the muxer. Each stepPipeline
 * call writes the samples that are behind the main extractor. Once the source runs out, or after
 * focusFinish, it writes one end-of-stream buffer and marks the track finished. setup, seekTo and
 * setConfig do nothing.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dianping.video.model.TranscodeVideoModel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NullAudioTrackTranscoder
        implements TrackTranscoder {

    private static final boolean DEBUG = false;
    private static final String TAG = "NullAudioTrack";
    private MediaExtractor mExtractor;
    private QueuedMuxer mMuxer;
    private QueuedMuxer.SampleType mSampleType;
    private String mOriginAudioPath;
    /**
     * Each source sample is read whole into this direct buffer, so a sample must fit in 64 KiB.
     */
    private int mBufferSize = 64 * 1024;

    private long mWrittenPresentationTimeUs;
    private boolean mIsEOS;
    private MediaExtractor mBgmExtractor;
    private ByteBuffer mBuffer;
    private MediaFormat mActualOutputFormat;
    /**
     * One BufferInfo is reused for every write, so its fields only hold the last sample's values.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Set by focusFinish; the next stepPipeline writes end-of-stream instead of copying samples.
     */
    private boolean mFocusFinish = false;

    public NullAudioTrackTranscoder(MediaExtractor extractor, QueuedMuxer muxer, String originAudioPath, QueuedMuxer.SampleType sampleType) {
        mExtractor = extractor;
        mMuxer = muxer;
        mSampleType = sampleType;
        mOriginAudioPath = originAudioPath;

        mBuffer = ByteBuffer.allocateDirect(mBufferSize).order(ByteOrder.nativeOrder());
        mBgmExtractor = new MediaExtractor();

        try {

            mBgmExtractor.setDataSource(mOriginAudioPath);
            int trackCount = mBgmExtractor.getTrackCount();
            // Stays 0 if no track has an audio MIME type, so track 0 is used then.
            int audioTrackIndex = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mBgmExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }

            mBgmExtractor.selectTrack(audioTrackIndex);
            mActualOutputFormat = mBgmExtractor.getTrackFormat(audioTrackIndex);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read original audio: " + mOriginAudioPath, e);
        }
        // The muxer gets the source track's own format, so getDeterminedFormat has nothing to
        // return.
        mMuxer.setOutputFormat(mSampleType, mActualOutputFormat);
    }

    @Override
    public void setup() {

    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return null;
    }

    @Override
    public boolean stepPipeline(long timeUs) {
        boolean trackEnded = false;

        if (mIsEOS) {
            return trackEnded;
        }

        if (!mFocusFinish) {
            // Copy the original audio samples up to the current position of the main extractor.
            while (mBgmExtractor.getSampleTime() < mExtractor.getSampleTime()) {
                mBuffer.clear();
                int trackDataSize = mBgmExtractor.readSampleData(mBuffer, 0);
                // A negative size means the source has no samples left. MediaExtractor's
                // getSampleTime is -1 then, which keeps the loop condition true until this branch
                // runs.
                if (trackDataSize < 0) {
                    mBuffer.clear();
                    mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
                    trackEnded = true;
                    mIsEOS = true;
                    return trackEnded;
                }

                boolean isKeyFrame = (mBgmExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Example: if the main extractor is at 40000 us and the source samples are at 0
                // and 23220 us, both are copied and the loop stops at the next sample, at or after
                // 40000.
                mBufferInfo.set(0, trackDataSize, mBgmExtractor.getSampleTime(), flags);
                mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
                mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
                mBgmExtractor.advance();
            }
        } else {
            // A forced finish ends the track at once, even if source samples remain.
            mBuffer.clear();
            mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
            trackEnded = true;
            mIsEOS = true;
            return trackEnded;
        }


        return trackEnded;

    }

    @Override
    public void release() {
        // Only the extractor created in the constructor is released; the main extractor and the
        // muxer are not released here.
        if (mBgmExtractor != null) {
            mBgmExtractor.release();
        }
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return mIsEOS;
    }

    @Override
    public void seekTo(long timeUs) {

    }

    @Override
    public void setConfig(TranscodeVideoModel transcodeVideoEntity) {

    }

    @Override
    public void focusFinish() {
        mFocusFinish = true;
    }
}
