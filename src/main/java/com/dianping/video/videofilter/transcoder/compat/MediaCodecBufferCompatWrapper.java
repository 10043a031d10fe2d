/*
 * Hides the MediaCodec buffer API split by Android version: before Lollipop, buffers come from
 * arrays fetched from the codec, while from Lollipop on each index is looked up on the codec
 * directly.
 */
package com.dianping.video.videofilter.transcoder.compat;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

public class MediaCodecBufferCompatWrapper {
    final MediaCodec mMediaCodec;

    final ByteBuffer[] mInputBuffers;
    final ByteBuffer[] mOutputBuffers;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public MediaCodecBufferCompatWrapper(MediaCodec mediaCodec) {
        mMediaCodec = mediaCodec;

        // On Lollipop and later both arrays stay null; the getters branch on the same SDK check,
        // so the null arrays are never indexed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = mediaCodec.getInputBuffers();
            mOutputBuffers = mediaCodec.getOutputBuffers();
        } else {
            mInputBuffers = null;
            mOutputBuffers = null;
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getInputBuffer(index);
        } else {
            return mInputBuffers[index];
        }
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getOutputBuffer(index);
        } else {
            return mMediaCodec.getOutputBuffers()[index];
        }
    }
}
