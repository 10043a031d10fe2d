/*
 * Reads a media file's duration metadata as a string, in milliseconds per the platform key, or
 * returns null if the source cannot be read.
 */
package com.dianping.util;

import android.media.MediaMetadataRetriever;

import lombok.SneakyThrows;

public class VideoUtils {
    @SneakyThrows
    public static String getVideoAudioDuration(String mUri) {
        String duration = null;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(mUri);
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released even when reading fails.
            mmr.release();
        }

        return duration;
    }
}
