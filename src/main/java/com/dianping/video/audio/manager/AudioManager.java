/*
 * Puts a new soundtrack into MP4 videos: it mixes a music file with the video's own audio,
 * replaces that audio with looped music, strips the audio out, or writes a silent or replacement
 * track into a file in place. Each path decodes its sources to PCM through DecodeEngine, builds or
 * mixes PCM with AudioEngine, encodes AAC, and hands the list of AAC files to
 * VideoUtils.composeVideo to mux with the video. Intermediate files go under a caller-given cache
 * directory, which is joined directly to file names, so it should end with a separator. Progress
 * reaches a Listener as fractions from 0 to 1.
 */
package com.dianping.video.audio.manager;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.audio.AudioEngine;
import com.dianping.video.audio.DecodeEngine;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.LogManager;
import com.dianping.video.util.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioManager {

    /**
     * Mode codes for addAudio; any other value makes it return false without touching any file.
     */
    public static final int MIX = 0;
    public static final int REPLACE = 1;
    public static final int REMOVE = 2;

    public static boolean UseJni = false;
    public static boolean BeautyAudio = false;
    private static final boolean DEBUG = false;
    private static final String TAG = "AudioManager";

    /**
     * Dispatches on type. For MIX the video is first scanned for an audio track: with one, its
     * sound is mixed with the music; without one there is nothing to mix, so the music replaces
     * the track instead. An IOException while scanning leaves hasAudio false, so that case also
     * falls back to replacement. The extractor is released in finally on every path.
     */
    public static boolean addAudio(String videoPath, String audioPath, String outVideoPath, String cacheDir, int type, Listener listener){
        if(type == MIX){
            MediaExtractor mediaExtractor = new MediaExtractor();
            boolean hasAudio = false;
            try {
                mediaExtractor.setDataSource(videoPath);

                for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                    // Tracks without a MIME key get an empty string and are skipped.
                    String mime = trackFormat.containsKey(MediaFormat.KEY_MIME) ? trackFormat.getString(MediaFormat.KEY_MIME) : "";
                    if (CommonUtil.isEmpty(mime)) {
                        continue;
                    }

                    if (mime.startsWith("audio/")) {
                        hasAudio = true;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mediaExtractor.release();
            }
            return hasAudio ? composeAudio(videoPath, audioPath, outVideoPath, cacheDir, listener) : replaceAudio(videoPath, audioPath, outVideoPath, cacheDir, listener);
        } else if(type == REPLACE){
            return replaceAudio(videoPath, audioPath, outVideoPath, cacheDir, listener);
        } else if(type == REMOVE){
            return removeAudio(videoPath, outVideoPath, listener);
        }
        return false;
    }

    /**
     * 添加一个空音轨
     * */
    public static boolean addSoundTrack(String outfilePath, String cachePath, long videoDuration) {
        // Writes a silent AAC track into the file at outfilePath itself. The length is the file's
        // metadata duration in milliseconds, with videoDuration as the fallback when that is
        // missing or not positive; when neither is positive, nothing is done.
        if (TextUtils.isEmpty(outfilePath)) {
            return false;
        }

        String duration = AudioManager.getVideoAudioDuration(outfilePath);
        if (TextUtils.isEmpty(outfilePath)) {
            return false;
        }

        Log.d(TAG, "duration:" + duration);

        long duration_time = 0;
        if (!TextUtils.isEmpty(duration)) {
            duration_time = Long.parseLong(duration);
        }

        if (duration_time <= 0) {
            duration_time = videoDuration;
        }

        if (duration_time <= 0) {
            return false;
        }

        // The multiplication happens before the division, so only the final result is truncated:
        // 3000 ms gives 44100 * 2 * 3000 / 1000 = 264600. The product is a long because
        // duration_time is long.
        long pcmTotalLen = 44100 * 2 * duration_time/1000;
        // The timestamp keeps repeated calls from reusing one temporary file name.
        String tmpAacPath = cachePath + "empty-" + System.currentTimeMillis() + ".aac";
        Log.d(TAG, "encodeEmptyAacFile start");
        AudioEngine.encodeEmptyAacFile(tmpAacPath, pcmTotalLen);
        Log.d(TAG, "encodeEmptyAacFile end");

        List<String> inputs = new ArrayList<>();
        inputs.add(tmpAacPath);

        File outfile = new File(outfilePath);
        // The original is moved aside to a sibling file so composeVideo can read it while it
        // writes to the original path.
        String tmpVideo = outfile.getParent()+ File.separator+"oldfile-"+System.currentTimeMillis()+".mp4";

        File f = new File(tmpVideo);
        outfile.renameTo(f);

        Log.d(TAG, "composeVideo start");
        boolean result = VideoUtils.composeVideo(tmpVideo, inputs,outfilePath);
        Log.d(TAG, "composeVideo end");

        // On success the moved-aside copy is dropped. On failure any partial output is deleted and
        // the copy is renamed back, so the caller still finds the original file at outfilePath.
        if(result){
            f = new File(tmpVideo);
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            f = new File(outfilePath);
            if(f.exists()){
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            f = new File(tmpVideo);
            f.renameTo(new File(outfilePath));
        }

        return result;
    }

    /**
     * Swaps the audio of videoSnapPath, in place, for the whole of benchPath: decode from 0 with
     * -1 as the end bound, re-encode to AAC, then mux with the same move-aside and restore steps
     * as addSoundTrack. Returns false without changes when either path is empty or benchPath does
     * not exist.
     */
    public static boolean replaceSoundTrack (String videoSnapPath, String benchPath, String cache) {

        if (TextUtils.isEmpty(videoSnapPath) || TextUtils.isEmpty(benchPath)) {
            return false;
        }

        File file = new File(benchPath);
        if (!file.exists()) {
            return false;
        }

        String tmpPcm = cache + "pcm-" + System.currentTimeMillis() + ".pcm";
        String tmpAac = cache + "aac-" + System.currentTimeMillis() + ".aac";

        // The one-element array receives a duration from the decoder; its value is not read here.
        DecodeEngine.decodeMusicFile(benchPath, tmpPcm, 0, -1, true, new long[]{0});
        AudioEngine.encodeAacFromPcm(tmpPcm, tmpAac);

        List<String> list = new ArrayList<>();
        list.add(tmpAac);

        File f = new File(videoSnapPath);
        String tmpVideo = f.getParent()+ File.separator+"oldfile-"+System.currentTimeMillis()+".mp4";
        f.renameTo(new File(tmpVideo));
        boolean result = VideoUtils.composeVideo(tmpVideo, list,videoSnapPath);
        // The temporary PCM and AAC files are removed only on this branch.
        if (result) {
            f = new File(tmpVideo);
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            f = new File(tmpPcm);
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            f = new File(tmpAac);
            try {
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            f = new File(videoSnapPath);
            if(f.exists()){
                try {
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new File(tmpVideo).renameTo(new File(videoSnapPath));
        }
        return result;
    }

    /**
     * Muxes with a null audio list to produce the video without sound. The listener is
     * dereferenced directly, so it must not be null; the same holds for every path reached from
     * addAudio.
     */
    private static boolean removeAudio(String videoPath, String outVideoPath, Listener listener){
        listener.onProgress(0);
        boolean result = VideoUtils.composeVideo(videoPath, null, outVideoPath);
        listener.onProgress(1);
        return result;
    }

    /**
     * Mixes the video's own audio with the music. The first decode fills duration[0], which
     * becomes the end bound of the music decode. The music is therefore cut to the video's length
     * before both PCM files are mixed at volumes 1.1 and 0.9 and encoded as one AAC file.
     */
    private static boolean composeAudio(String videoPath, String audioPath, String outVideoPath, String cacheDir, Listener listener){

        // These are fixed names inside cacheDir; "audiopcm.pcm" and "aacpath.aac" are also used by
        // replaceAudio.
        String pcmPathVideo = cacheDir + "videopcm.pcm";
        String pcmPathAudio = cacheDir + "audiopcm.pcm";
        String pcmPathCompose = cacheDir + "composepcm.pcm";
        String aacPath = cacheDir + "aacpath.aac";

        boolean result;
        long[] duration = new long[1];

        float mVideoVolume = 1.1f;
        float mMusicVolume = 0.9f;

        listener.onProgress(0);
        result = DecodeEngine.decodeMusicFile(videoPath, pcmPathVideo, 0, -1, true, duration);
        if(!result) return false;
        listener.onProgress(0.2f);
        result = DecodeEngine.decodeMusicFile(audioPath, pcmPathAudio, 0, duration[0], false, duration);
        if(!result) return false;
        listener.onProgress(0.4f);

        result = AudioEngine.composeAudio(pcmPathVideo, pcmPathAudio, pcmPathCompose, false, mVideoVolume, mMusicVolume, 0);
        if(!result) return false;
        listener.onProgress(0.6f);

        result = AudioEngine.encodeAacFromPcm(pcmPathCompose, aacPath);
        if(!result) return false;

        listener.onProgress(0.8f);
        List<String> audios = new ArrayList<String>();
        audios.add(aacPath);
        result = VideoUtils.composeVideo(videoPath, audios, outVideoPath);
        if(!result) return false;

        // This point is reached only when every step succeeded; the early returns above leave
        // before this cleanup.
        File file = new File(pcmPathVideo);
        if(file.exists()) file.delete();
        file = new File(pcmPathAudio);
        if(file.exists()) file.delete();
        file = new File(pcmPathCompose);
        if(file.exists()) file.delete();
        file = new File(aacPath);
        if(file.exists()) file.delete();
        listener.onProgress(1);
        return true;
    }

    /**
     * Fills the whole video length with the music: full copies of the track as many times as they
     * fit, then a cut piece for the rest, all muxed in order as a list of AAC files. Returns false
     * when either duration is unknown or zero, and on any exception.
     */
    private static boolean replaceAudio(String videoPath, String audioPath, String outVideoPath, String cacheDir, Listener listener){

        String pcmPathAudio = cacheDir + "audiopcm.pcm";
        String aacPath = cacheDir + "aacpath.aac";
        String tmppcm = cacheDir + "tmppcm.pcm";
        String tmpaac = cacheDir + "tmpaac.aac";

        boolean result = false;

        try {
            long videoDuration = 0;
            String videoDurationStr = getVideoAudioDuration(videoPath);
            if (videoDurationStr != null) {
                // Metadata durations are in milliseconds; both are scaled by 1000 before use as
                // decode bounds.
                videoDuration = Long.parseLong(videoDurationStr) * 1000;
            }

            long audioDuration = 0;
            String audioDurationStr = getVideoAudioDuration(audioPath);
            if (audioDurationStr != null) {
                audioDuration = Long.parseLong(audioDurationStr) * 1000;
            }

            if (videoDuration == 0 || audioDuration == 0){
                return false;
            }
            // the music is looped whole repeatCount times, then a cut piece fills the remainder
            long repeatCount = videoDuration / audioDuration;
            // Example: a 25000 ms video with a 10000 ms track gives repeatCount 2 and
            // remainDuration 5000000, so the list becomes tmpaac, tmpaac, aacPath. With a track
            // longer than the video, repeatCount is 0 and only the cut piece is used.
            long remainDuration = videoDuration % audioDuration;
            long[] duration = new long[1];

            listener.onProgress(0);
            if (repeatCount > 0) {
                // One full copy is encoded once, and its path is added repeatCount times below.
                result = DecodeEngine.decodeMusicFile(audioPath, tmppcm, 0, audioDuration, false, duration);
                if (!result) return false;
                result = AudioEngine.encodeAacFromPcm(tmppcm, tmpaac);
                if (!result) return false;
            }

            listener.onProgress(0.25f);

            if (remainDuration > 0) {
                result = DecodeEngine.decodeMusicFile(audioPath, pcmPathAudio, 0, remainDuration, false, duration);
                if (!result) return false;
            }

            listener.onProgress(0.5f);

            if (remainDuration > 0) {
                result = AudioEngine.encodeAacFromPcm(pcmPathAudio, aacPath);
                if (!result) return false;
            }

            listener.onProgress(0.75f);
            List<String> audios = new ArrayList<String>();
            for (int i = 0; i < repeatCount; i++) {
                audios.add(tmpaac);
            }
            if (remainDuration > 0) {
                audios.add(aacPath);
            }

            result = VideoUtils.composeVideo(videoPath, audios, outVideoPath);
            listener.onProgress(1);
        } catch (Exception e) {
            LogManager.getLogManager().addLog(e);
            e.printStackTrace();
        } finally {
            // All four temporary files are removed whether the method succeeded, returned early or
            // threw, since finally runs on each path.
            try {
                File file;
                file = new File(pcmPathAudio);
                if (file.exists()) file.delete();
                file = new File(aacPath);
                if (file.exists()) file.delete();
                file = new File(tmpaac);
                if (file.exists()) file.delete();
                file = new File(tmppcm);
                if (file.exists()) file.delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the METADATA_KEY_DURATION string, in milliseconds, or null when the source cannot be
     * read. A failed setDataSource is retried once; a second failure is caught by the outer
     * handler and leaves the result null.
     */
    public static String getVideoAudioDuration(String mUri) {
        String duration= null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                try {
                    mmr.setDataSource(mUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mmr.setDataSource(mUri);
                }
            }
            duration=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Sits in finally so the retriever is freed on every path; a failure to release is
                // ignored.
                mmr.release();
            } catch (Exception releaseError) {
                // release() declares IOException from API 29 on.
            }
        }
        return duration;
    }

    /**
     * Receives progress from addAudio's paths at fixed steps between 0 and 1.
     */
    public interface Listener {
        void onProgress(float percent);
    }

}
