/*
 * Opens a video file with MediaExtractor and writes its track formats and a per-sample frame-type
 * string into the caller's map. Format strings of video and audio tracks go into separate keys,
 * and then each sample of the chosen video track is read in order. A sync sample adds "K" and any
 * other adds "B". Only an IOException makes the method return false, and the extractor is released
 * in every case.
 */
package com.dianping.video.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * 分析视频转码的信息
 */
public class VideoAnalyzeFactory {
    public static boolean analyzeVideo(String orginVideoPath,HashMap<String, String> videoInfos) {
        boolean result = true;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(orginVideoPath);
            // Stays 0 if no track has a video MIME type, so track 0 is read whatever it holds.
            int videoTrackIndex = 0;
            int trackCount = extractor.getTrackCount();
            // With several video tracks, the last one wins, both for the selected index and for
            // the overwritten map entry.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    videoTrackIndex = i;
                    videoInfos.put("videoTrackInfo",format.toString());
                } else if(format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    videoInfos.put("audioTrackInfo",format.toString());
                }
            }
            extractor.selectTrack(videoTrackIndex);
            // 500 * 1024 = 512,000 bytes, reused for every sample because each read writes at
            // offset 0.
            ByteBuffer videoSampleBuffer = ByteBuffer.allocate(500 * 1024);
            StringBuilder videoFrameBuilder = new StringBuilder();
            while (true) {
                int sampleSize = extractor.readSampleData(videoSampleBuffer, 0);
                if (sampleSize < 0) {
                    break;
                }
                // A clip that starts with a sync frame followed by three other frames yields
                // "KBBB".
                boolean keyframe = ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0);
                if(keyframe){
                    videoFrameBuilder.append("K");
                }else{
                    videoFrameBuilder.append("B");
                }
                // Moves to the next sample; readSampleData returns a negative size once the track
                // is exhausted, which ends the loop.
                extractor.advance();
            }
            videoInfos.put("videoFrameInfos",videoFrameBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            extractor.release();
        }

        return result;
    }
}
