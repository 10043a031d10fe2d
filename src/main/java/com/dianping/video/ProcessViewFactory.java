/*
 * Deprecated builder that collects transcoding settings in a single TranscodeVideoModel and runs
 * them through processVideo, which passes the model and listener to the MediaTranscoder singleton.
 * processVideo first opens a MediaMetadataRetriever on the source path and keeps it open through
 * audio preparation, because the fallback length for decoding background music is read from it.
 * The retriever is released before transcoding, or on any early exit. Background music is decoded
 * to a temporary PCM file and, for a video without audio, turned into AAC when needed, and finally
 * deletes those files. Any exception makes processVideo return false.
 */
package com.dianping.video;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.audio.AudioDecodeFactory;
import com.dianping.video.audio.AudioEngine;
import com.dianping.video.model.SectionFilterData;
import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.util.LogManager;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageExtTexFilter;
import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.MediaTranscoder;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * process local video
 */
@Deprecated
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProcessViewFactory {

    private static final String TAG = "ProcessViewFactory";

    /**
     * The model written by every setter and read by processVideo; values stay set across repeated
     * calls.
     */
    private TranscodeVideoModel videoModel;
    private MediaTranscoder.OnTranscodeListener transcodeListener;

    public ProcessViewFactory(String originVideoPath, String targetVideoPath) {
        videoModel = new TranscodeVideoModel();
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
    }

    public ProcessViewFactory setRenderFilter(GPUImageFilterGroup filters) {
        videoModel.gpuImageFilterGroup = filters;
        return this;
    }

    /**
     * The bounds are stored unchecked. They count as a window only when end > 0, start >= 0 and
     * end > start; otherwise the video's own duration limits the music decode.
     */
    public ProcessViewFactory setVideoDurationClip(long videoStart, long videoEnd) {
        videoModel.clipVideoStart = videoStart;
        videoModel.clipVideoEnd = videoEnd;
        return this;
    }

    /**
     * Records the margins and sets clipSize, which nothing here sets back to false.
     */
    public ProcessViewFactory setVideoSizeClip(float leftP, float topP, float rightP, float bottomP) {
        videoModel.leftMargin = leftP;
        videoModel.topMargin = topP;
        videoModel.rightMargin = rightP;
        videoModel.bottomMargin = bottomP;
        videoModel.clipSize = true;
        return this;
    }

    public ProcessViewFactory setVideoLocation(double longitude, double latitude) {
        videoModel.longitude = longitude;
        videoModel.latitude = latitude;
        return this;
    }

    public ProcessViewFactory setSquare(boolean isSquare) {
        videoModel.isSquare = isSquare;
        return this;
    }

    //若未调用此接口，将会设置为 getSuitableMediaFormatStrategy(isSquare)
    public ProcessViewFactory setFormatStrategy(MediaFormatStrategy formatStrategy) {
        // The object is used as it is, and processVideo calls setAudioPass on it.
        videoModel.formatStrategy = formatStrategy;
        return this;
    }

    /**
     * Temporary PCM and AAC files go into the directory of audioPath, and mixType 2 skips decoding
     * entirely.
     */
    public ProcessViewFactory setBackgroundMusic(String audioPath, int mixType) {
        videoModel.originAudioPath = audioPath;
        videoModel.mixType = mixType;
        videoModel.needProcessAudio = true;
        return this;
    }

    public ProcessViewFactory setSectionFilterDatas(ArrayList<SectionFilterData> sectionFilterDatas) {
        videoModel.sectionFilterDatas = sectionFilterDatas;
        return this;
    }

    public ProcessViewFactory setIFrameInterval(long iFrameInternal) {
        // Zero or negative values leave the earlier interval and flag untouched.
        if (iFrameInternal > 0) {
            videoModel.iFrameInternal = iFrameInternal;
            videoModel.isInsertIFrame = true;
        }
        return this;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ProcessViewFactory setReverseVideo(boolean isReverseVideo) {
        // Clears the interval but not isInsertIFrame, so a later setIFrameInterval call restores a
        // positive interval.
        videoModel.isReverseVideo = isReverseVideo;
        videoModel.iFrameInternal = 0;
        return this;
    }

    public ProcessViewFactory collectVideoInfo(boolean collectVideoInfo, HashMap<String, String> videoInfos) {
        // With false, any previously stored map is kept.
        videoModel.needCollectVideoInfo = collectVideoInfo;
        if (collectVideoInfo) {
            videoModel.videoInfos = videoInfos;
        }
        return this;
    }

    public ProcessViewFactory setVideoClipExactly(boolean clipExactly) {
        videoModel.clipVideoExactly = clipExactly;
        return this;
    }

    public ProcessViewFactory setTranscodeListener(MediaTranscoder.OnTranscodeListener listener) {
        transcodeListener = listener;
        return this;
    }

    /**
     * Reads rotation and bitrate, picks a strategy, prepares the music, sets audio pass-through,
     * defaults the filters and transcodes, returning the transcoder's result or false on any
     * failure.
     */
    public boolean processVideo() {
        boolean result = false;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // A failure to open the path, including IllegalArgumentException, goes to the outer
            // catch and yields false.
            retriever.setDataSource(videoModel.originVideoPath);

            String rotation = null;
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Rotation and bitrate replace the model's values only when the metadata has them, and
            // "270" gives 270. A non-numeric value throws and yields false.
            if (!TextUtils.isEmpty(rotation))
                videoModel.rotationDegree = Integer.parseInt(rotation);

            String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrateStr))
                videoModel.originVideoBitrate = Integer.parseInt(bitrateStr);

            // Picked after the metadata read, so setSquare must come before processVideo to affect
            // the default.
            if (videoModel.formatStrategy == null) {
                videoModel.formatStrategy = VideoUtils.getSuitableMediaFormatStrategy(videoModel.isSquare);
            }

            if (videoModel.needProcessAudio) {
                // read the audio format of the origin video; if it has no audio track,
                // the background music is used as aac directly or re-encoded from pcm
                boolean hasAudioTrack = true;
                int audioSampleRate = 44100, channelCount = 0;
                MediaFormat audioFormat = null;
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoModel.originVideoPath);
                    // count equals the track count only when no track is audio: [video, audio]
                    // gives 1 of 2, so audio exists, while [video] gives 1 of 1, meaning no audio.
                    int count = 0;
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/")) {
                            hasAudioTrack = true;
                            audioFormat = format;
                            Log.d(TAG, "originVideo audioInfo: index = " + i);
                            break;
                        } else {
                            count++;
                        }
                    }
                    if (extractor.getTrackCount() == count) {
                        hasAudioTrack = false;
                    }
                    if (hasAudioTrack) {
                        if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }

                        if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                        Log.d(TAG, "originVideo audioInfo: sampleRate = " + audioSampleRate + " channelCount = " + channelCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    extractor.release();
                }

                // Any mixType other than 2 decodes the music to PCM; 2 makes no temporary files.
                if (videoModel.mixType != 2) {
                    //decode audio to pcm
                    long originVideoDuration;
                    // A valid window gives its length, so start 2000 and end 7000 give 5000.
                    // Otherwise the metadata duration, which is in milliseconds, is multiplied by
                    // 1000 to give microseconds, so 12000 becomes 12,000,000. A missing duration
                    // makes parseLong throw, which yields false.
                    if (videoModel.clipVideoEnd > 0 && videoModel.clipVideoStart >= 0 && videoModel.clipVideoEnd > videoModel.clipVideoStart) {
                        originVideoDuration = videoModel.clipVideoEnd - videoModel.clipVideoStart;
                    } else {
                        originVideoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;

                    }
                    // Named with the current time in milliseconds plus "pcm.pcm" and stored in the
                    // model so that finally deletes it.
                    videoModel.originAudioPcmPath = new File(videoModel.originAudioPath).getParent() + File.separator + System.currentTimeMillis() + "pcm.pcm";
                    result = new AudioDecodeFactory(videoModel.originAudioPath, videoModel.originAudioPcmPath)
                            .setIsVideo(false)
                            .setAudioDecodeTime(0, originVideoDuration)
                            .setAudioBitRate(16)
                            .setAudioSampleRate(audioSampleRate)
                            .setAudioChannels(1)
                            .decode();
                    Log.d(TAG, "decode audio result = " + result);
                    boolean isAAC = false;
                    // A video without its own audio needs the music as AAC: the music file is
                    // reused if its first audio track is AAC, otherwise a temporary file is
                    // encoded from the PCM.
                    if (!hasAudioTrack) {

                        extractor = new MediaExtractor();
                        try {
                            extractor.setDataSource(videoModel.originAudioPath);
                            for (int i = 0; i < extractor.getTrackCount(); i++) {
                                MediaFormat format = extractor.getTrackFormat(i);
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                if (mime.startsWith("audio/")) {
                                    isAAC = mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            extractor.release();
                        }
                        if (isAAC) {
                            videoModel.originAudioAacPath = videoModel.originAudioPath;
                        } else {
                            //encode to aac
                            videoModel.originAudioAacPath = new File(videoModel.originAudioPath).getParent() + File.separator + System.currentTimeMillis() + "aac.aac";
                            // Replaces the decode result, so the check below tests the encoding on
                            // this path.
                            result = AudioEngine.encodeAacFromPcm(videoModel.originAudioPcmPath, videoModel.originAudioAacPath);
                            Log.d(TAG, "encode pcm to aac result = " + result);
                        }
                    }
                    // The retriever is released before this early return; finally still removes
                    // the temporary files.
                    if (!result) {
                        retriever.release();
                        return false;
                    }
                }
                // Background music turns off source audio pass-through; without it, pass-through
                // is on.
                videoModel.formatStrategy.setAudioPass(false);
            } else {
                videoModel.formatStrategy.setAudioPass(true);
            }
            // Nulled after release so the catch block does not release it again if transcoding
            // throws.
            retriever.release();
            retriever = null;
            // With no filter group set, a group holding one GPUImageExtTexFilter is used.
            if (videoModel.gpuImageFilterGroup == null) {
                videoModel.gpuImageFilterGroup = new GPUImageFilterGroup();
                videoModel.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
            }

            //transcodeVideo
            result = MediaTranscoder.getInstance().transcodeVideo(videoModel, transcodeListener);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            // Reached with a non-null retriever only when the failure came before it was released,
            // so it is released exactly once.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            result = false;
        } finally {
            //clear pcm file and aac file
            if (videoModel.originAudioPcmPath != null) {
                // Runs only when a PCM path was set. The PCM file is deleted, and the AAC file is
                // deleted only when it is a temporary copy rather than the caller's music file.
                try {
                    File pcmFile = new File(videoModel.originAudioPcmPath);
                    pcmFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (videoModel.originAudioAacPath != null && !videoModel.originAudioAacPath.equals(videoModel.originAudioPath)) {
                        File aacFile = new File(videoModel.originAudioAacPath);
                        aacFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
