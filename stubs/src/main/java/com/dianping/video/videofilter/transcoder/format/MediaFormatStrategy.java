// Stand-in for the video SDK's transcoder format strategies (MediaCodec output formats).
package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    /**
     * The encoder format for the video track, or null to pass the track through. rotation is the
     * input's rotation in degrees.
     */
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotation);

    /**
     * The encoder format for the audio track, or null to pass it through.
     */
    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);

    void setAudioPass(boolean audioPass);
}
