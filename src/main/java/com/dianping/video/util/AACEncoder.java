package com.dianping.video.util;

import android.util.Log;

/**
 * Encodes PCM to AAC with the device's MediaCodec encoder, which this build has no stand-in
 * for: each call gives no output, so the AAC file comes out empty.
 */
public class AACEncoder {

    private static final String TAG = "AACEncoder";

    public AACEncoder() {
        Log.w(TAG, "AAC encoding is not available");
    }

    public byte[] encode(byte[] pcm) {
        return new byte[0];
    }

    public void close() {
    }
}
