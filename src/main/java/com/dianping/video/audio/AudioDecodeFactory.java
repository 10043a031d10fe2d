/*
 * Collects the settings of one audio decode through chained setters, each returning this, and runs
 * it with decode(). Only the paths, the time range and isVideo reach DecodeEngine.
 */
package com.dianping.video.audio;

/**
 * Builder of one audio decode (source file to PCM file); see {@link DecodeEngine}.
 */
public class AudioDecodeFactory {

    private final String srcPath;
    private final String pcmPath;
    private boolean isVideo;
    private long startUs;
    /**
     * -1 together with a start of 0 asks for the whole file.
     */
    private long endUs = -1;
    private int bitRate = 16;
    private int sampleRate = 44100;
    private int channels = 1;

    public AudioDecodeFactory(String srcPath, String pcmPath) {
        this.srcPath = srcPath;
        this.pcmPath = pcmPath;
    }

    public AudioDecodeFactory setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
        return this;
    }

    /**
     * The part to decode, in microseconds.
     */
    public AudioDecodeFactory setAudioDecodeTime(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
        return this;
    }

    public AudioDecodeFactory setAudioBitRate(int bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public AudioDecodeFactory setAudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public AudioDecodeFactory setAudioChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public boolean decode() {
        // The one-element array receives the decoded duration, which decode() does not pass on;
        // only the success flag comes back.
        return DecodeEngine.decodeMusicFile(srcPath, pcmPath, startUs, endUs, isVideo, new long[]{0});
    }
}
