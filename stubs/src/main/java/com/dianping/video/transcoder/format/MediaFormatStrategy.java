// Stand-in for the short-video transcoder's format strategy (MediaCodec output formats).
package com.dianping.video.transcoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
