// Stand-in for the video SDK's transcoder format presets: H.264 output formats of a given size.
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class MediaFormatStrategyPresets {

    public static final int DEFAULT_BITRATE = 2000 * 1000;
    public static final int DEFAULT_FRAME_RATE = 30;
    public static final int DEFAULT_I_FRAME_INTERVAL = 1;

    /**
     * Keeps the input's width and height.
     */
    public static MediaFormatStrategy createExportPresetNoSizeStategy() {
        return new SizeStrategy(-1, -1);
    }

    /**
     * Encodes to width x height.
     */
    public static MediaFormatStrategy createExportPresetXxYStategy(int width, int height) {
        return new SizeStrategy(width, height);
    }

    static class SizeStrategy implements MediaFormatStrategy {
        private final int width;
        private final int height;
        private boolean audioPass = true;

        SizeStrategy(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotation) {
            int w = width;
            int h = height;
            if (w <= 0 || h <= 0) {
                w = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                h = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
            }
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", w, h);
            format.setInteger(MediaFormat.KEY_BIT_RATE, DEFAULT_BITRATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, DEFAULT_I_FRAME_INTERVAL);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            return format;
        }

        @Override
        public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
            if (audioPass) {
                return null;
            }
            int sampleRate = inputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                    ? inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            int channels = inputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                    ? inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1000);
            return format;
        }

        @Override
        public void setAudioPass(boolean audioPass) {
            this.audioPass = audioPass;
        }
    }
}
