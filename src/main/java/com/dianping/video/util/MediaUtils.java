/*
 * Media helpers built on Android's MediaExtractor, MediaMuxer and MediaCodecList. Two routines
 * take the first video track of one file and the first audio track of another and copy their
 * encoded samples, without re-encoding, into a new MP4 with a rotation hint. The two routines
 * differ in how they set video timestamps. The remaining methods log track indices, check whether
 * any device codec handles a MIME type, and map a short codec name to its MIME type through a
 * static table.
 */
package com.dianping.video.util;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MediaUtils {
    private final static String Tag = "MediaUtils";
    /**
     * Maps short codec names to MIME types. The static block fills it once, with only the "h264"
     * entry.
     */
    private static Map<String, String> codecMap = new HashMap<String, String>();

    static {
        codecMap.put("h264", MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    /**
     * Only logs, at error level, which track indices hold video and audio. The extractor is
     * released on both the failure path and the normal path.
     */
    public static void getVideoInfo(String videouri) {
        MediaExtractor videoextractor = new MediaExtractor();
        try {
            videoextractor.setDataSource(videouri);
        } catch (IOException e) {
            e.printStackTrace();
            videoextractor.release();
            return;
        }
        for (int i = 0; i < videoextractor.getTrackCount(); i++) {
            MediaFormat format = videoextractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Log.e(Tag, "video track index : " + i);
            }
            if (mime.startsWith("audio/")) {
                Log.e(Tag, "audio track index : " + i);
            }
        }
        videoextractor.release();
    }

    /**
     * Returns true if any encoder or decoder on the device lists the format's MIME type, compared
     * ignoring case. It does not check profile, size or whether the codec encodes or decodes.
     */
    public static boolean isSupportedThisFormat(MediaFormat format) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(format.getString(MediaFormat.KEY_MIME))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies all video samples, then all audio samples, into outUri, keeping source timestamps
     * except where they go backwards. Returns false if a source or the output cannot be opened, or
     * if stopping the muxer fails, and releases everything opened so far on each of these paths.
     * The rotation hint and every addTrack call must come before start, hence this order.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean combineToVideo(String videoUri, String audioUri, String outUri, int degress) {
        MediaExtractor videoextractor = new MediaExtractor();
        try {
            videoextractor.setDataSource(videoUri);
        } catch (IOException e) {
            e.printStackTrace();
            videoextractor.release();
            return false;
        }
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(outUri, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(degress);
        } catch (IOException e) {
            e.printStackTrace();
            videoextractor.release();
            return false;
        }
        // Source indices stay -1 if no matching track is found. The muxer's own track indices come
        // from addTrack and need not equal the source ones.
        int sourcevideotrack = -1, sourceaudiotrack = -1;
        int MAX_BYTE_BUFFER_SIZE = 0, AMAX_BYTE_BUFFER_SIZE = 0;
        int videotrack = 0, audiotrack = 0;

        for (int i = 0; i < videoextractor.getTrackCount(); i++) {
            MediaFormat format = videoextractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                sourcevideotrack = i;
                MAX_BYTE_BUFFER_SIZE = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                videotrack = muxer.addTrack(format);
                videoextractor.selectTrack(i);
                break;
            }
        }

        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(audioUri);
        } catch (IOException e) {
            e.printStackTrace();
            audioExtractor.release();
            muxer.release();
            videoextractor.release();
            return false;
        }
        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            MediaFormat format = audioExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                sourceaudiotrack = i;
                audiotrack = muxer.addTrack(format);
                break;
            }
        }
        // The capacity comes from the video track's KEY_MAX_INPUT_SIZE, and every sample of both
        // tracks is read into this one buffer.
        int maxByteBufferSize = (MAX_BYTE_BUFFER_SIZE > AMAX_BYTE_BUFFER_SIZE ? MAX_BYTE_BUFFER_SIZE : AMAX_BYTE_BUFFER_SIZE);
        ByteBuffer inputBuffer = ByteBuffer.allocate(maxByteBufferSize);
        muxer.start();

        videoextractor.selectTrack(sourcevideotrack);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;
        long presentationTimeUslast = 0;
        // readSampleData returns a negative size at the end of the track, which ends the loop.
        // Sample time and flags are read before advance, because advance moves on to the next
        // sample.
        while (true) {
            int sampleSize = videoextractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                videoextractor.unselectTrack(sourcevideotrack);
                break;
            }
            long presentationTimeUs = videoextractor.getSampleTime();
            int sampleFlag = videoextractor.getSampleFlags();
            videoextractor.advance();

            info.offset = 0;
            info.size = sampleSize;
            info.flags = sampleFlag;
            info.presentationTimeUs = presentationTimeUs;
            // Keeps timestamps from going backwards: a sample earlier than the last one written is
            // moved to one microsecond after it, so 0, 33000, 20000 become 0, 33000, 33001. A last
            // value of 0 counts as nothing written yet, so a zero timestamp just re-seeds the
            // check.
            if (presentationTimeUslast == 0) {
                presentationTimeUslast = info.presentationTimeUs;
            } else {
                if (presentationTimeUslast > info.presentationTimeUs) {
                    info.presentationTimeUs = presentationTimeUslast + 1;
                }
                presentationTimeUslast = info.presentationTimeUs;
            }
            muxer.writeSampleData(videotrack, inputBuffer, info);
        }
        // The audio track is selected only here, after the video pass, so the two tracks are
        // written one after the other rather than interleaved.
        audioExtractor.selectTrack(sourceaudiotrack);
        MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
        audioInfo.presentationTimeUs = 0;
        // Reset so the audio timestamps are checked apart from the video ones.
        presentationTimeUslast = 0;
        while (true) {
            int sampleSize = audioExtractor.readSampleData(inputBuffer, 0);
            if (sampleSize < 0) {
                audioExtractor.unselectTrack(sourceaudiotrack);
                break;
            }
            audioExtractor.getSampleTrackIndex();
            long presentationTimeUs = audioExtractor.getSampleTime();
            int sampleFlag = audioExtractor.getSampleFlags();
            audioExtractor.advance();

            audioInfo.offset = 0;
            audioInfo.size = sampleSize;
            audioInfo.presentationTimeUs = presentationTimeUs;
            audioInfo.flags = sampleFlag;
            if (presentationTimeUslast == 0) {
                presentationTimeUslast = audioInfo.presentationTimeUs;
            } else {
                if (presentationTimeUslast > audioInfo.presentationTimeUs) {
                    audioInfo.presentationTimeUs = presentationTimeUslast + 1;
                }
                presentationTimeUslast = audioInfo.presentationTimeUs;
            }
            muxer.writeSampleData(audiotrack, inputBuffer, audioInfo);
        }

        // stop finalises the MP4. A failure there returns false, and finally releases the muxer
        // and both extractors in either case.
        try {
            muxer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            muxer.release();
            videoextractor.release();
            audioExtractor.release();
        }

        return true;
    }

    /**
     * Like combineToVideo, but it rebuilds video timestamps as an even series from a measured
     * frame interval, while audio keeps its source times. A fixed buffer of 500 * 1024 bytes holds
     * each sample, so every sample must fit in it. An IOException returns false. Any extractor or
     * muxer already created is released in finally, also when other exceptions escape.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean combineVideo(String videoUri, String audioUri, String outUri, int degress){
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer mediaMuxer = null;
        try
        {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoUri);
            int videoTrackIndex = -1;
            MediaFormat videoFormat = null;
            for (int i = 0, count = videoExtractor.getTrackCount(); i < count; i++)
            {
                videoFormat = videoExtractor.getTrackFormat(i);
                String mimeType = videoFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/"))
                {
                    videoTrackIndex = i;
                    break;
                }
            }

            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioUri);
            int audioTrackIndex = -1;
            MediaFormat audioFormat = null;
            for (int i = 0, count = audioExtractor.getTrackCount(); i < count; i++)
            {
                audioFormat = audioExtractor.getTrackFormat(i);
                String mimeType = audioFormat.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/"))
                {
                    audioTrackIndex = i;
                    break;
                }
            }
            // If a track search found no match, its index stays -1 and its format variable holds
            // the last track examined.
            videoExtractor.selectTrack(videoTrackIndex);
            audioExtractor.selectTrack(audioTrackIndex);
            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            // The orientation hint is set and both tracks are added before start, as MediaMuxer
            // requires.
            mediaMuxer = new MediaMuxer(outUri, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaMuxer.setOrientationHint(degress);
            int writeVideoTrackIndex = mediaMuxer.addTrack(videoFormat);
            int writeAudioTrackIndex = mediaMuxer.addTrack(audioFormat);
            mediaMuxer.start();

            // Measures the frame interval: a leading sync sample is skipped, then the times of the
            // next two samples are taken. For example, times 0 (sync), 33333 and 66666 give an
            // interval of 33333. Math.abs keeps the interval positive when the two samples are out
            // of presentation order.
            ByteBuffer byteBuffer = ByteBuffer.allocate(500 * 1024);
            videoExtractor.readSampleData(byteBuffer, 0);
            if (videoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC)
            {
                videoExtractor.advance();
            }
            videoExtractor.readSampleData(byteBuffer, 0);
            long firstVideoPTS = videoExtractor.getSampleTime();
            videoExtractor.advance();
            long SecondVideoPTS = videoExtractor.getSampleTime();
            long videoSampleTime = Math.abs(SecondVideoPTS - firstVideoPTS);

            videoExtractor.unselectTrack(videoTrackIndex);
            videoExtractor.selectTrack(videoTrackIndex);
            while (true)
            {
                int readVideoSampleSize = videoExtractor.readSampleData(byteBuffer, 0);
                if (readVideoSampleSize < 0)
                {
                    break;
                }
                videoBufferInfo.size = readVideoSampleSize;
                // videoBufferInfo starts at 0, so the first sample written gets one interval, not
                // zero: with an interval of 33333 the stamps run 33333, 66666, 99999. Source times
                // of the copied video samples are not used.
                videoBufferInfo.presentationTimeUs += videoSampleTime;
                videoBufferInfo.offset = 0;
                videoBufferInfo.flags = videoExtractor.getSampleFlags();
                mediaMuxer.writeSampleData(writeVideoTrackIndex, byteBuffer, videoBufferInfo);
                videoExtractor.advance();
            }


            while (true)
            {
                int readAudioSampleSize = audioExtractor.readSampleData(byteBuffer, 0);
                if (readAudioSampleSize < 0)
                {
                    break;
                }
                audioBufferInfo.size = readAudioSampleSize;
                // Audio uses its own BufferInfo and keeps its own sample times from the source.
                audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                audioBufferInfo.offset = 0;
                audioBufferInfo.flags = audioExtractor.getSampleFlags();
                mediaMuxer.writeSampleData(writeAudioTrackIndex, byteBuffer, audioBufferInfo);
                audioExtractor.advance();
            }
            // Reached only after both copy loops finish; stop finalises the output file.
            mediaMuxer.stop();

        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            if (videoExtractor != null)
            {
                videoExtractor.release();
            }
            if (audioExtractor != null)
            {
                audioExtractor.release();
            }
            if (mediaMuxer != null)
            {
                mediaMuxer.release();
            }
        }

        return true;
    }

    /**
     * Returns the mapped MIME type, or "" for any name not in codecMap.
     */
    public static String findVideoCodecName(String ffcodename) {
        if (codecMap.containsKey(ffcodename)) {
            return codecMap.get(ffcodename);
        }
        return "";
    }

    /**
     * Scans every codec's supported types for an exact, case-sensitive match with the MIME type
     * mapped from the name, stopping at the first hit. The inner break leaves only the type loop,
     * so the flag check is what ends the outer loop.
     */
    public static boolean isSupportCodec(String ffcodecname) {
        boolean supportvideo = false;
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            String[] tyeps = MediaCodecList.getCodecInfoAt(i).getSupportedTypes();
            for (int j = 0; j < tyeps.length; j++) {
                if (tyeps[j].equals(findVideoCodecName(ffcodecname))) {
                    supportvideo = true;
                    break;
                }
            }
            if (supportvideo) {
                break;
            }
        }
        return supportvideo;
    }
}
