/*
 * Builds FFmpeg command-line argument arrays for video jobs and runs each through
 * FFmpegBridge.callFFmpeg, reporting only whether FFmpeg exited with code 0. The jobs are
 * compressing, overlaying an image, clipping by time, joining two videos and extracting a cover
 * frame. Joining converts each input to an MPEG intermediate, joins the intermediates with the
 * concat demuxer and stream copy, then converts the result to MP4, with all temporary files placed
 * next to the output. loadFFmpegLibrary checks the library directory beforehand and falls back to
 * ShareLibUtils when any file is missing.
 */
package com.dianping.video.ffmpeg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.model.FFmpegParameter;
import com.dianping.video.util.ShareLibUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FFmpegManager {

    private static final String TAG = "FFmpegManager";

    public boolean loadFFmpegLibrary(Context context, String libsCache){
        Log.d(TAG, "try to load so files");

        boolean result = true;

        File cacheDirFile = new File(libsCache);
        // A missing directory returns false before ShareLibUtils is tried.
        if(!cacheDirFile.exists()){
            return false;
        }

        //检查7个基础库，缺少时交给ShareLibUtils加载
        File avutilFile = new File(libsCache + File.separator + "libavutil.so");
        File avcodecFile = new File(libsCache + File.separator + "libavcodec.so");
        File swresampleFile = new File(libsCache + File.separator + "libswresample.so");
        File swscaleFile = new File(libsCache + File.separator + "libswscale.so");
        File avformatFile = new File(libsCache + File.separator + "libavformat.so");
        File avfilterFile = new File(libsCache + File.separator + "libavfilter.so");
        File ffmpegtoolFile = new File(libsCache + File.separator + "libffmpegtool.so");

        // When all seven files exist, result stays true and this method loads nothing itself.
        if(!avutilFile.exists() || !avcodecFile.exists() ||
                !swresampleFile.exists() || !swscaleFile.exists() ||
                !avformatFile.exists() || !avfilterFile.exists() ||
                !ffmpegtoolFile.exists()){
            ShareLibUtils loader = new ShareLibUtils();
            result = loader.loadSoFile(context, libsCache);
        }

        Log.d(TAG, "load so file result:" + result);
        return result;
    }

    public boolean compressVideo(String originVideoPath, String targetVideoPath,
                                 int targetWidth, int targetHeight, int targetBitrate){
        // The bitrate is multiplied by 1024 before use, e.g. 800 becomes 819200; the frame rate is
        // fixed at 26 and crf at 28.
        String[] commands = new String[]{"ffmpeg", "-i", originVideoPath, "-c:v", "libx264", "-c:a", "libfdk_aac",
                "-profile:v", "baseline", "-preset", "ultrafast", "-r", "26", "-crf" ,"28", "-f", "mp4",
                "-b", targetBitrate*1024 + "", targetVideoPath};
        return FFmpegBridge.callFFmpeg(commands);
    }

    public boolean addWatermark(String originVideoPath, String picPath, String targetVideoPath, FFmpegParameter config){
        boolean result = false;
        // picPath is not checked here.
        if(TextUtils.isEmpty(originVideoPath) || TextUtils.isEmpty(targetVideoPath)){
            return result;
        }

        File originVideoFile = new File(originVideoPath);
        if(!originVideoFile.exists()){
            return result;
        }

        File targetVideoFile = new File(targetVideoPath);
        // The command has no -y, so an existing target is deleted first instead of being left for
        // ffmpeg to overwrite.
        if(targetVideoFile.exists()){
            targetVideoFile.delete();
        }

        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        cmd.add("-i");
        cmd.add(originVideoPath);
        cmd.add("-i");
        cmd.add(picPath);
        cmd.add("-filter_complex");

        int locationX = 0;
        int locationY = 0;
        // Only positive coordinates are used, e.g. a config x of -5 or 0 keeps 0; a null config
        // puts the image at 0:0, the top-left corner.
        if(config != null){
            if(config.getLocationX() > 0){
                locationX = config.getLocationX();
            }

            if(config.getLocationY() > 0){
                locationY = config.getLocationY();
            }
        }

        cmd.add("overlay=" + locationX + ":" + locationY);

        cmd.add("-c:v");
        cmd.add("libx264");

        cmd.add("-c:a");
        cmd.add("libfdk_aac");

        cmd.add("-profile:v");
        cmd.add("baseline");

        cmd.add("-preset");
        // Preset, crf and frame rate fall back to ultrafast, 28 and 20 when config is null or the
        // value is empty or not positive.
        if(config!=null && !TextUtils.isEmpty(config.getVelocity())){
            cmd.add(config.getVelocity());
        }else{
            cmd.add("ultrafast");
        }

        cmd.add("-crf");
        if(config!=null && config.getCrf() > 0){
            cmd.add(config.getCrf() + "");
        }else {
            cmd.add("28");
        }

        cmd.add("-r");
        if(config!=null && config.getFrameRate() > 0){
            cmd.add(config.getFrameRate() + "");
        }else {
            cmd.add("20");
        }

        cmd.add("-f");
        cmd.add("mp4");
        cmd.add(targetVideoPath);

        String[] commands = cmd.toArray(new String[]{});

        return FFmpegBridge.callFFmpeg(commands);
    }

    public boolean clipVideo(String originVideoPath, String targetVideoPath, int from, int to)
    {
        boolean result = false;

        if(TextUtils.isEmpty(originVideoPath) || TextUtils.isEmpty(targetVideoPath)){
            return result;
        }
        File originVideoFile = new File(originVideoPath);
        if(!originVideoFile.exists()){
            return result;
        }
        // from and to are passed as plain numbers, which ffmpeg reads as seconds, e.g. from 3 and
        // to 10 give -ss 3 and -to 10. Streams are copied rather than re-encoded, and -y
        // overwrites the target.
        String[] commands = new String[]{"ffmpeg", "-i", originVideoPath, "-ss", from + "", "-c", "copy", "-to", to + "", "-y", targetVideoPath};
        result = FFmpegBridge.callFFmpeg(commands);
        return result;
    }

    public boolean concatVideo(String videoFirst, String videoSecond, String outputVideo) throws IOException {
        boolean result = true;

        //格式判断尚未实现，始终按不同格式拼接
        boolean isSameFormat = false;
        if(isSameFormat){
            Log.d(TAG, "concatSameFormatFile");
            result = concatSameFormatFile(videoFirst, videoSecond, outputVideo);
        }else{
            Log.d(TAG, "concatDiffFormatVideo");
            result = concatDiffFormatVideo(videoFirst, videoSecond, outputVideo);
        }

        return result;
    }

    public boolean concatDiffFormatVideo(String videoFirst, String videoSecond, String outputVideo) throws IOException {

        if(TextUtils.isEmpty(videoFirst) || TextUtils.isEmpty(videoSecond) || TextUtils.isEmpty(outputVideo) ||
                !new File(videoFirst).exists() || !new File(videoSecond).exists()){
            return false;
        }

        boolean result = true;

        File file = new File(outputVideo);
        if(file.exists()){
            file.delete();
        }

        File destFileParentFile = file.getParentFile();
        // The intermediates use fixed names in the output's directory, and any left from an
        // earlier run are removed first.
        File cacheFileFirst = new File(destFileParentFile, "tmp1.mpg");
        File cacheFileSecond = new File(destFileParentFile, "tmp2.mpg");
        File cacheFileDest = new File(destFileParentFile, "tmp3.mpg");

        if(cacheFileFirst.exists()){
            cacheFileFirst.delete();
        }

        if(cacheFileSecond.exists()){
            cacheFileSecond.delete();
        }

        if(cacheFileDest.exists()){
            cacheFileDest.delete();
        }

        long start, end;
        start = System.currentTimeMillis();
        // Each step's result replaces the one before, so only the final MP4 conversion decides the
        // return value, and later steps still run after a failure.
        result = convertToMpeg(videoFirst, cacheFileFirst.getCanonicalPath());
        end = System.currentTimeMillis();
        Log.e(TAG, "convert the first mp4 file to ts file : " + (end-start));

        System.gc();

        start = System.currentTimeMillis();
        result = convertToMpeg(videoSecond, cacheFileSecond.getCanonicalPath());
        end = System.currentTimeMillis();
        Log.e(TAG, "convert the second mp4 file to ts file : " + (end-start));

        System.gc();

        start = System.currentTimeMillis();
        result = concatSameFormatFile(cacheFileFirst.getCanonicalPath(), cacheFileSecond.getCanonicalPath(), cacheFileDest.getCanonicalPath());
        end = System.currentTimeMillis();
        System.gc();
        Log.e(TAG, "concat first and second mp4 file to ts file : " + (end-start));

        start = System.currentTimeMillis();
        result = convertToMp4(cacheFileDest.getCanonicalPath(), outputVideo);
        end = System.currentTimeMillis();
        System.gc();
        Log.e(TAG, "concat the temp mpeg file to mp4 : " + (end-start));

        // The intermediates are deleted whether or not the steps succeeded.
        cacheFileFirst.delete();
        cacheFileSecond.delete();
        cacheFileDest.delete();

        return result;
    }

    public boolean concatSameFormatFile(String videoFirst, String videoSecond, String outputVideo) throws IOException {
        boolean result = true;

        File file = new File(outputVideo);
        if(file.exists()){
            file.delete();
        }

        // Builds the concat demuxer list, one file line per input, e.g. file 'a.mpg' CRLF file
        // 'b.mpg' CRLF. deleteCharAt drops only the final newline, so a trailing carriage return
        // stays.
        StringBuilder sbCat = new StringBuilder();
        sbCat.append("file '");
        sbCat.append(videoFirst);
        sbCat.append("'\r\n");
        sbCat.append("file '");
        sbCat.append(videoSecond);
        sbCat.append("'\r\n");
        sbCat.deleteCharAt(sbCat.length()-1);

        File destFileParentFile = file.getParentFile();
        // list.txt sits in the output's directory and is not deleted afterwards.
        File cacheFile = new File(destFileParentFile, "list.txt");
        if(cacheFile.exists()){
            cacheFile.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            fos.write(sbCat.toString().getBytes());
        }catch (Exception e){
            throw e;
        }finally {
            if(fos != null){
                fos.close();
            }
        }

        // -safe 0 lets the list hold absolute paths, and -c copy joins without re-encoding. The
        // inputs therefore need matching stream parameters, which is why concatDiffFormatVideo
        // converts to MPEG first.
        String[] commands = new String[]{"ffmpeg", "-y", "-f", "concat", "-safe", "0","-i", cacheFile.getCanonicalPath(), "-c", "copy", file.getCanonicalPath()};
        result = FFmpegBridge.callFFmpeg(commands);
        return result;
    }

    public boolean convertToMpeg(String inUri, String targetVideoPath) {
        // Forces the MPEG program stream format; -y overwrites an existing target.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", inUri, "-f", "mpeg", targetVideoPath};
        return FFmpegBridge.callFFmpeg(commands);
    }

    public boolean convertToMp4(String inUri, String targetVideoPath){
        String[] commands = new String[]{"ffmpeg", "-y", "-i", inUri, "-f", "mp4", targetVideoPath};
        return FFmpegBridge.callFFmpeg(commands);
    }

    public boolean getVideoCover(String originVideoPath, String videoCover){
        // Writes only the first frame; the image format follows the extension of videoCover.
        String[] commands = new String[]{"ffmpeg", "-i", originVideoPath, "-vframes", "1", videoCover};
        return FFmpegBridge.callFFmpeg(commands);
    }

}
