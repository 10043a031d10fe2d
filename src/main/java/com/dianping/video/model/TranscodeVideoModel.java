package com.dianping.video.model;

import com.dianping.video.videofilter.gpuimage.GPUImageFilterGroup;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Everything one transcode needs: source and target, the time clip (microseconds), the crop (as
 * fractions of the frame), the filters, the output format and the background audio.
 */
public class TranscodeVideoModel {

    public String originVideoPath;
    public String targetVideoPath;

    /**
     * Clip start and end in microseconds; an end of 0 means to the end.
     */
    public long clipVideoStart;
    public long clipVideoEnd;
    public boolean clipVideoExactly;

    /**
     * Crop fractions of the frame, used when clipSize is set.
     */
    public boolean clipSize;
    public float leftMargin;
    public float topMargin;
    public float rightMargin;
    public float bottomMargin;

    public boolean isSquare;
    public int rotationDegree;
    public int originVideoBitrate;
    public int outputVideoWidth;
    public int outputVideoHeight;
    public long iFrameInternal;
    public boolean isInsertIFrame;
    public boolean isReverseVideo;

    public double longitude;
    public double latitude;

    public MediaFormatStrategy formatStrategy;
    public GPUImageFilterGroup gpuImageFilterGroup;
    public ArrayList<SectionFilterData> sectionFilterDatas;

    public boolean needProcessAudio;
    /**
     * How the background audio is mixed; 2 uses it without decoding to PCM.
     */
    public int mixType;
    public String originAudioPath;
    public String originAudioPcmPath;
    public String originAudioAacPath;

    public boolean needCollectVideoInfo;
    public HashMap<String, String> videoInfos;

    @Override
    public String toString() {
        return "TranscodeVideoModel{" + originVideoPath + " -> " + targetVideoPath
                + ", clip=" + clipVideoStart + "-" + clipVideoEnd + ", rotation=" + rotationDegree + "}";
    }
}
