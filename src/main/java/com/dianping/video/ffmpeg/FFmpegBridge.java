/*
 * Loads the FFmpeg native libraries, first from the default library path when the class
 * initializes and, if that fails, from a given directory. It runs FFmpeg commands through a native
 * exec call. A static flag records whether loading succeeded, and callFFmpeg returns false without
 * calling native code until that flag is set.
 */
package com.dianping.video.ffmpeg;

import java.io.File;

public class FFmpegBridge {
    private static boolean isLoadedLibrary = false;

   static {
       try {
       System.loadLibrary("avutil");
       System.loadLibrary("avcodec");
       System.loadLibrary("swresample");
       System.loadLibrary("avformat");
       System.loadLibrary("swscale");
       System.loadLibrary("avfilter");
       System.loadLibrary("ffmpegtool");

       isLoadedLibrary = true;
       } catch (UnsatisfiedLinkError e) {
           isLoadedLibrary = false;
       }
    }
    private final static native int exec(String[] command);

    public static boolean callFFmpeg(String[] command){
        if(isLoadedLibrary){
            // The command is an argument array whose first element is the program name; only exit
            // code 0 counts as success.
            int rc = exec(command);
            return rc == 0;
        }
        return false;
    }

    public static boolean loadLibrary(String libsCache){
        // Returns true at once when the libraries are already loaded, without looking at the
        // directory.
        if(!isLoadedLibrary) {
            File cacheDirFile = new File(libsCache);
            if(!cacheDirFile.exists()){
                return false;
            }
            File avutilFile = new File(libsCache + File.separator + "libavutil.so");
            File avcodecFile = new File(libsCache + File.separator + "libavcodec.so");
            File swresampleFile = new File(libsCache + File.separator + "libswresample.so");
            File swscaleFile = new File(libsCache + File.separator + "libswscale.so");
            File avformatFile = new File(libsCache + File.separator + "libavformat.so");
            File avfilterFile = new File(libsCache + File.separator + "libavfilter.so");
            File ffmpegtoolFile = new File(libsCache + File.separator + "libffmpegtool.so");

            // Nothing is loaded unless all seven files are present.
            if(!avutilFile.exists() || !avcodecFile.exists() ||
                    !swresampleFile.exists() || !swscaleFile.exists() ||
                    !avformatFile.exists() || !avfilterFile.exists() ||
                    !ffmpegtoolFile.exists()){
                return false;
            }

            // If a load throws partway, the libraries already loaded stay loaded and the flag
            // stays false.
            try {
                System.load(libsCache + File.separator + "libavutil.so");
                System.load(libsCache + File.separator + "libavcodec.so");
                System.load(libsCache + File.separator + "libswresample.so");
                System.load(libsCache + File.separator + "libswscale.so");
                System.load(libsCache + File.separator + "libavformat.so");
                System.load(libsCache + File.separator + "libavfilter.so");
                System.load(libsCache + File.separator + "libffmpegtool.so");
                isLoadedLibrary = true;
            }catch (Exception | UnsatisfiedLinkError e){
                return false;
            }
        }
        return true;
    }

}
