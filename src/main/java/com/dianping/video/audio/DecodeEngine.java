package com.dianping.video.audio;

import android.util.Log;

/**
 * Decodes the audio track of a media file to 16-bit PCM. That needs the device's MediaCodec
 * decoders, which this build has no stand-in for, so decoding always reports failure and the
 * callers leave the audio as it is.
 */
public class DecodeEngine {

    private static final String TAG = "DecodeEngine";

    /**
     * @param startUs  start of the part to decode, in microseconds
     * @param endUs    end of it, -1 for the whole file
     * @param isVideo  whether the source is a video file
     * @param duration receives the decoded duration in [0]
     * @return whether the PCM file was written
     */
    public static boolean decodeMusicFile(String srcPath, String pcmPath, long startUs, long endUs,
                                          boolean isVideo, long[] duration) {
        Log.w(TAG, "audio decoding is not available: " + srcPath);
        return false;
    }
}
