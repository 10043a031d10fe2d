/*
 * Builds a transcoding request one setting at a time and then runs it. Each chained setter writes
 * into a single TranscodeVideoModel owned by the instance. processVideo then fills in whatever was
 * left unset, prepares background music as temporary PCM or AAC files, and hands the model and the
 * listener to the MediaTranscoder singleton. Setters only record values, so they must be called
 * before processVideo, and calling them afterwards changes the same model for a later run.
 * processVideo reports every failure as false instead of throwing, and its finally block deletes
 * the temporary audio files it made.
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
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * process local video
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProcessVideoFactory {

    private static final String TAG = "ProcessVideoFactory";

    /**
     * The one mutable model shared by every setter and by processVideo. It is passed to the
     * transcoder as it stands, so values set here persist from one run to the next.
     */
    private TranscodeVideoModel videoModel;
    /**
     * Passed straight through to transcodeVideo, and stays null if setTranscodeListener is never
     * called.
     */
    private MediaTranscoder.OnTranscodeListener transcodeListener;

    public ProcessVideoFactory(String originVideoPath, String targetVideoPath) {
        videoModel = new TranscodeVideoModel();
        videoModel.originVideoPath = originVideoPath;
        videoModel.targetVideoPath = targetVideoPath;
    }

    public ProcessVideoFactory setRenderFilter(GPUImageFilterGroup filters) {
        videoModel.gpuImageFilterGroup = filters;
        return this;
    }

    /**
     * The bounds are stored unchecked. processVideo treats them as a window only when end > 0,
     * start >= 0 and end > start, and otherwise decodes the background music with Long.MAX_VALUE
     * as the end time.
     */
    public ProcessVideoFactory setVideoDurationClip(long videoStart, long videoEnd) {
        videoModel.clipVideoStart = videoStart;
        videoModel.clipVideoEnd = videoEnd;
        return this;
    }

    /**
     * Records the four margins and sets clipSize; no call on this instance sets clipSize back to
     * false.
     */
    public ProcessVideoFactory setVideoSizeClip(float leftP, float topP, float rightP, float bottomP) {
        videoModel.leftMargin = leftP;
        videoModel.topMargin = topP;
        videoModel.rightMargin = rightP;
        videoModel.bottomMargin = bottomP;
        videoModel.clipSize = true;
        return this;
    }

    public ProcessVideoFactory setVideoLocation(double longitude, double latitude) {
        videoModel.longitude = longitude;
        videoModel.latitude = latitude;
        return this;
    }

    public ProcessVideoFactory setSquare(boolean isSquare) {
        videoModel.isSquare = isSquare;
        return this;
    }

    //若未调用此接口，将会设置为 getSuitableMediaFormatStrategy(isSquare)
    public ProcessVideoFactory setFormatStrategy(MediaFormatStrategy formatStrategy) {
        // A strategy given here is used as it is, and processVideo later calls setAudioPass on
        // this same object.
        videoModel.formatStrategy = formatStrategy;
        return this;
    }

    /**
     * Turns on audio processing. The temporary PCM and AAC files are written into the same
     * directory as audioPath, and with mixType 2 the music is not decoded at all.
     */
    public ProcessVideoFactory setBackgroundMusic(String audioPath, int mixType) {
        videoModel.originAudioPath = audioPath;
        videoModel.mixType = mixType;
        videoModel.needProcessAudio = true;
        return this;
    }

    public ProcessVideoFactory setSectionFilterDatas(ArrayList<SectionFilterData> sectionFilterDatas) {
        videoModel.sectionFilterDatas = sectionFilterDatas;
        return this;
    }

    /**
     * Zero and negative values are ignored, leaving any earlier interval and the isInsertIFrame
     * flag unchanged. For example, -1 does nothing, while 2 sets the interval to 2 and turns
     * insertion on.
     */
    public ProcessVideoFactory setIFrameInterval(long iFrameInternal) {
        if (iFrameInternal > 0) {
            videoModel.iFrameInternal = iFrameInternal;
            videoModel.isInsertIFrame = true;
        }
        return this;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ProcessVideoFactory setReverseVideo(boolean isReverseVideo) {
        // Resets the interval to 0 but leaves isInsertIFrame as it was, so the order of calls
        // matters: calling setIFrameInterval after this one brings back a positive interval.
        videoModel.isReverseVideo = isReverseVideo;
        videoModel.iFrameInternal = 0;
        return this;
    }

    public ProcessVideoFactory collectVideoInfo(boolean collectVideoInfo, HashMap<String, String> videoInfos) {
        // The map is stored only when collection is turned on; passing false keeps any map set
        // earlier.
        videoModel.needCollectVideoInfo = collectVideoInfo;
        if (collectVideoInfo) {
            videoModel.videoInfos = videoInfos;
        }
        return this;
    }

    public ProcessVideoFactory setVideoClipExactly(boolean clipExactly) {
        videoModel.clipVideoExactly = clipExactly;
        return this;
    }

    public ProcessVideoFactory setOriginVideoBitrate(int originBitrate) {
        // Kept only if the rotation degree is zero or more when processVideo runs; otherwise a
        // bitrate found in the file's metadata replaces it.
        videoModel.originVideoBitrate = originBitrate;
        return this;
    }

    public ProcessVideoFactory setOriginVideoOrientation(int degree) {
        // A value of 0 or more makes processVideo skip reading both rotation and bitrate from the
        // file, while a negative value makes it read both from metadata.
        videoModel.rotationDegree = degree;
        return this;
    }

    public ProcessVideoFactory setTranscodeListener(MediaTranscoder.OnTranscodeListener listener) {
        transcodeListener = listener;
        return this;
    }

    /**
     * Runs these steps in order: choose a format strategy, read rotation and bitrate if needed,
     * prepare the background music, set audio pass-through, default the filter group, make sure
     * the target file exists, then transcode and return the transcoder's result. It returns false
     * when audio preparation fails or any exception is thrown.
     */
    public boolean processVideo() {
        boolean result = false;
        try {
            // The default strategy is chosen only here, so setSquare has to be called before
            // processVideo to affect it, and a strategy passed to setFormatStrategy takes
            // precedence.
            if(videoModel.formatStrategy == null){
                videoModel.formatStrategy = VideoUtils.getSuitableMediaFormatStrategy(videoModel.isSquare);
                Log.d(TAG, "create format strategy");
                LogManager.getLogManager().addLog("create format strategy");
            }

            LogManager.getLogManager().addLog(videoModel.toString());

            //get origin video info(rotation angle )
            if(videoModel.rotationDegree < 0)
            {
                // Metadata is read only when no rotation of 0 or more was supplied beforehand.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {

                FileInputStream inputStream = null;
                try {
                    // Opening by path can throw IllegalArgumentException, so the fallback opens
                    // the file itself and passes its descriptor. The stream is closed right after
                    // setDataSource. A FileNotFoundException from opening it reaches the outer
                    // catch, making processVideo return false.
                    retriever.setDataSource(videoModel.originVideoPath);
                } catch (IllegalArgumentException ex) {
                    // fall back to a file descriptor when the path cannot be opened directly
                    try {
                        inputStream = new FileInputStream(videoModel.originVideoPath);
                        FileDescriptor fd = inputStream.getFD();
                        retriever.setDataSource(fd);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception ex2) {
                                Log.e(TAG, "Can't close input stream: ", ex2);
                            }
                        }
                    }
                }

                String rotation = null;
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing or empty rotation counts as 0, and "90" gives 90. A non-numeric value
                // throws NumberFormatException, which the outer catch turns into false.
                videoModel.rotationDegree = TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation);

                String bitrateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // The bitrate is overwritten only when the metadata has one; otherwise the value
                // from setOriginVideoBitrate stays.
                if(!TextUtils.isEmpty(bitrateStr))
                    videoModel.originVideoBitrate = Integer.parseInt(bitrateStr);
                
                } finally {
                    // Releasing in finally frees the retriever even when reading metadata throws.
                    retriever.release();
                }
                Log.d(TAG, "get origin video info");
                LogManager.getLogManager().addLog("get origin video info");
            }

            if (videoModel.needProcessAudio) {
                // read the audio format of the origin video; if it has no audio track,
                // the background music is used as aac directly or re-encoded from pcm
                boolean hasAudioTrack = true;
                // 44100 remains the decode sample rate when the video has no audio track, when its
                // format gives no rate, or when reading the video fails. channelCount is only
                // logged.
                int audioSampleRate = 44100, channelCount = 0;
                MediaFormat audioFormat = null;
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoModel.originVideoPath);
                    // count tallies the non-audio tracks seen before the first audio track, so it
                    // equals the track count only when no track is audio. Tracks [video, audio]
                    // give count 1 of 2, so audio exists. A lone video track gives 1 of 1, and a
                    // file with no tracks gives 0 of 0, and both mean no audio.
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
                    if(hasAudioTrack){
                        if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }

                        if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                        Log.d(TAG, "originVideo audioInfo: sampleRate = " + audioSampleRate + " channelCount = " + channelCount);
                    }
                } catch (Exception e) {
                    // Errors while reading the video are printed, and audio preparation continues
                    // with whatever values were found before the error.
                    e.printStackTrace();
                } finally {
                    extractor.release();
                }

                // For mixType 2 nothing is decoded and no temporary files are made; any other
                // value decodes the music to PCM.
                if (videoModel.mixType != 2) {
                    //decode audio to pcm
                    long originVideoDuration;
                    // The clip length is used only for a valid window: start 2000 and end 7000
                    // give 5000. Otherwise Long.MAX_VALUE is passed as the end time.
                    if (videoModel.clipVideoEnd > 0 && videoModel.clipVideoStart >= 0 && videoModel.clipVideoEnd > videoModel.clipVideoStart) {
                        originVideoDuration = videoModel.clipVideoEnd - videoModel.clipVideoStart;
                    } else {
                        originVideoDuration = Long.MAX_VALUE;
                    }
                    // The PCM file is named with the current time in milliseconds followed by
                    // "pcm.pcm", in the music file's directory. Its path is stored in the model so
                    // that finally can delete it.
                    videoModel.originAudioPcmPath = new File(videoModel.originAudioPath).getParent() + File.separator + System.currentTimeMillis() + "pcm.pcm";
                    // Decodes the music from time 0, passing 16 to setAudioBitRate, the sample
                    // rate found in the video, and 1 channel.
                    result = new AudioDecodeFactory(videoModel.originAudioPath, videoModel.originAudioPcmPath)
                            .setIsVideo(false)
                            .setAudioDecodeTime(0, originVideoDuration)
                            .setAudioBitRate(16)
                            .setAudioSampleRate(audioSampleRate)
                            .setAudioChannels(1)
                            .decode();
                    Log.d(TAG, "decode audio result = " + result);
                    LogManager.getLogManager().addLog("decode audio result = " + result);
                    boolean isAAC = false;
                    // When the video has no audio track of its own, the music has to reach the
                    // transcoder as AAC. The music file itself is used if its first audio track is
                    // already AAC; otherwise a new file is encoded from the PCM.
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
                            // Because this points at the caller's own file, finally compares the
                            // AAC path with originAudioPath before deleting anything.
                            videoModel.originAudioAacPath = videoModel.originAudioPath;
                        } else {
                            //encode to aac
                            videoModel.originAudioAacPath = new File(videoModel.originAudioPath).getParent() + File.separator + System.currentTimeMillis() + "aac.aac";
                            // This result replaces the decode result, so on this path the check
                            // below tests the encoding step.
                            result = AudioEngine.encodeAacFromPcm(videoModel.originAudioPcmPath, videoModel.originAudioAacPath);
                            Log.d(TAG, "encode pcm to aac result = " + result);
                            LogManager.getLogManager().addLog("encode pcm to aac result = " + result);
                        }
                    }
                    // Returning here still runs finally, which removes the PCM file and any
                    // temporary AAC file.
                    if (!result) {
                        LogManager.getLogManager().addLog("AudioDecodeFactory decode audio failed");
                        return false;
                    }
                }
                // With background music the strategy is told not to pass the source audio through;
                // without it, pass-through is turned on.
                videoModel.formatStrategy.setAudioPass(false);
            } else {
                videoModel.formatStrategy.setAudioPass(true);
            }

            if (videoModel.gpuImageFilterGroup == null) {
                // With no filter group set, a group holding a single GPUImageExtTexFilter is used.
                videoModel.gpuImageFilterGroup = new GPUImageFilterGroup();
                videoModel.gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
                Log.d(TAG, "create gpuImageFilterGroup");
            }

            try {
                // Creates an empty target file if none exists. A failure is only logged, and an
                // exception here is printed without stopping the transcode.
                if (!new File(videoModel.targetVideoPath).exists()) {
                    if (!new File(videoModel.targetVideoPath).createNewFile()) {
                        LogManager.getLogManager().addLog("create targetVideoPath failed");
                    }
                    Log.d(TAG, "try to create target video file");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //transcodeVideo
            result = MediaTranscoder.getInstance().transcodeVideo(videoModel, transcodeListener);
            Log.d(TAG, "transcodeVideo result = " + result);
        } catch (Exception e) {

            e.printStackTrace();
            try {
                // Any exception ends in false. Logging whether the source file exists helps tell a
                // missing input apart from other failures.
                File originFile = new File(videoModel.originVideoPath);
                boolean isExits = originFile.exists();
                LogManager.getLogManager().addLog("file exists = " + isExits);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            LogManager.getLogManager().addLog(e);
            result = false;
        } finally {
            //clear pcm file and aac file
            if (videoModel.originAudioPcmPath != null) {
                // Cleanup runs only when a PCM path was set, meaning the music was decoded. The
                // PCM file is deleted, and so is the AAC file when it is a temporary copy rather
                // than the caller's music file; the result of each delete is ignored.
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
                Log.d(TAG, "delete tmp files");
            }
        }
        return result;
    }
}
