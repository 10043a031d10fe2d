/*
 * Lets encoders emit samples before all output formats are known. Until setOutputFormat has
 * received the video format, and the audio one when hasAudio, writeSampleData copies each sample
 * into one growing direct buffer and records its type, size, time and flags. Once the formats are
 * complete, the listener runs, the tracks are added, the muxer starts and the queued samples are
 * replayed at their packed offsets. Later writes go straight to the muxer.
 */
package com.dianping.video.videofilter.transcoder.engine;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the samples written before every track's format is known, then adds the tracks, starts
 * the muxer and writes them out in order.
 */
public class QueuedMuxer {

    /**
     * Initial size of the queue buffer; it doubles past the needed size when a sample does not
     * fit.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    public enum SampleType {VIDEO, AUDIO}

    public interface Listener {
        void onDetermineOutputFormat();
    }

    private final MediaMuxer mMuxer;
    private final Listener mListener;
    private final boolean mHasAudio;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrackIndex;
    private int mAudioTrackIndex;
    private ByteBuffer mByteBuffer;
    private final List<SampleInfo> mSampleInfoList = new ArrayList<>();
    /**
     * Set once the muxer has started. From then on, writeSampleData bypasses the queue.
     */
    private boolean mStarted;

    public QueuedMuxer(MediaMuxer muxer, boolean hasAudio, Listener listener) {
        mMuxer = muxer;
        mHasAudio = hasAudio;
        mListener = listener;
    }

    public void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            mVideoFormat = format;
        } else {
            mAudioFormat = format;
        }
        onSetOutputFormat();
    }

    private void onSetOutputFormat() {
        // Nothing happens until the video format, and the audio format when audio is expected,
        // have both arrived.
        if (mVideoFormat == null || (mHasAudio && mAudioFormat == null)) {
            return;
        }
        if (mListener != null) {
            // The listener runs before any track is added or the muxer started.
            mListener.onDetermineOutputFormat();
        }
        mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        if (mHasAudio) {
            mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
        }
        mMuxer.start();
        mStarted = true;

        // With no sample queued, an empty buffer stands in, so the flip and the empty replay loop
        // below need no special case.
        if (mByteBuffer == null) {
            mByteBuffer = ByteBuffer.allocate(0);
        }
        // flip turns the written region into the readable one. Queued samples lie back to back, so
        // each offset is the sum of the earlier sizes; sizes 100 and 200 give offsets 0 and 100.
        mByteBuffer.flip();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 0;
        for (SampleInfo sampleInfo : mSampleInfoList) {
            sampleInfo.writeToBufferInfo(bufferInfo, offset);
            mMuxer.writeSampleData(getTrackIndexForSampleType(sampleInfo.mSampleType), mByteBuffer, bufferInfo);
            offset += sampleInfo.mSize;
        }
        mSampleInfoList.clear();
        mByteBuffer = null;
    }

    public void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (mStarted) {
            mMuxer.writeSampleData(getTrackIndexForSampleType(sampleType), byteBuf, bufferInfo);
            return;
        }
        // Limit and position frame just this sample inside byteBuf. The put below then consumes
        // the caller's buffer up to that limit.
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        if (mByteBuffer == null) {
            mByteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE).order(ByteOrder.nativeOrder());
        }
        if (mByteBuffer.remaining() < bufferInfo.size) {
            // Growth keeps what was queued. For example, with capacity 65536 and a 2000-byte
            // sample that no longer fits, the new capacity is (65536+2000)*2 = 135072, and the old
            // contents are copied in first.
            ByteBuffer bigger = ByteBuffer.allocateDirect((mByteBuffer.capacity() + bufferInfo.size) * 2)
                    .order(ByteOrder.nativeOrder());
            mByteBuffer.flip();
            bigger.put(mByteBuffer);
            mByteBuffer = bigger;
        }
        mByteBuffer.put(byteBuf);
        // Only size, time and flags are kept; the offset comes from the queue order at replay
        // time.
        mSampleInfoList.add(new SampleInfo(sampleType, bufferInfo.size, bufferInfo));
    }

    private int getTrackIndexForSampleType(SampleType sampleType) {
        return sampleType == SampleType.VIDEO ? mVideoTrackIndex : mAudioTrackIndex;
    }

    private static class SampleInfo {
        private final SampleType mSampleType;
        private final int mSize;
        private final long mPresentationTimeUs;
        private final int mFlags;

        private SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            mSampleType = sampleType;
            mSize = size;
            mPresentationTimeUs = bufferInfo.presentationTimeUs;
            mFlags = bufferInfo.flags;
        }

        private void writeToBufferInfo(MediaCodec.BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, mSize, mPresentationTimeUs, mFlags);
        }
    }
}
