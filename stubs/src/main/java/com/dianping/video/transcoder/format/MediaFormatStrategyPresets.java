// Stand-in for the short-video transcoder's presets: a 960x540 H.264 output format.
package com.dianping.video.transcoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class MediaFormatStrategyPresets {

    /**
     * Scales the longer side to 960 and the shorter to 540; audio passes through.
     */
    public static MediaFormatStrategy createExportPreset960x540Strategy() {
        return new MediaFormatStrategy() {
            @Override
            public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
                int w = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
                int h = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                MediaFormat format = w >= h ? MediaFormat.createVideoFormat("video/avc", 960, 540)
                        : MediaFormat.createVideoFormat("video/avc", 540, 960);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 5500 * 1000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                return format;
            }

            @Override
            public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
                return null;
            }
        };
    }
}
