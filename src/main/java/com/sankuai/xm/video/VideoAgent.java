/*
 * Acts as the single entry point for recording, playing, uploading and downloading short videos
 * through one lazily created instance that keeps the upload token, the current loader, a maximum
 * record time and the latest record and play callbacks. Recording and playback start
 * RecordVideoActivity or PlayVideoActivity with their inputs in Intent extras, and package-private
 * getters let other classes in this package read the stored callbacks and maximum time back.
 * Uploads and downloads go to the IVideoLoader, which is a VideoLoader unless setUploader replaced
 * it. init has to succeed first, because recording, network playback and downloads use the
 * directory held by VideoPathInitializer, and uploads also need a non-empty token.
 */
package com.sankuai.xm.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

public class VideoAgent {
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private static volatile VideoAgent mVideoAgent;

    private IVideoLoader mVideoLoader;

    private String mToken;

    /**
     * Stays 0 until setMaxRecordTime is called, and the setter accepts any value without a range
     * check.
     */
    private int maxRecordTime;

    private PlayCallback mPlayCallback;

    private RecordCallback mRecordCallback;

    private VideoAgent() {
        mVideoLoader = new VideoLoader();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static VideoAgent getInstance() {
        if (mVideoAgent == null) {
            synchronized (VideoAgent.class) {
                if (mVideoAgent == null) {
                    mVideoAgent = new VideoAgent();
                }
            }
        }
        return mVideoAgent;
    }

    public boolean init(String token, @NonNull String path) {
        // The token is stored even when the directory check below fails, and the return value
        // reflects only that check.
        mToken = token;
        return VideoPathInitializer.getInstance().init(path);
    }

    public boolean init(@NonNull String path) {
        // Leaves any token from an earlier call unchanged, so uploads keep returning false until a
        // token has been set through the other overload.
        return VideoPathInitializer.getInstance().init(path);
    }

    /**
     * 设置上传服务
     */
    public void setUploader(IVideoLoader videoLoader) {
        // A null loader is ignored, so the previous loader stays in place.
        if (videoLoader != null) {
            mVideoLoader = videoLoader;
        }
    }

    /**
     * 录制视频，视频保存在初始化时设置的目录下
     */
    public boolean recordVideo(Context context, RecordCallback callback) {
        String path = VideoPathInitializer.getInstance().getPath();
        // Checks that the directory still exists at call time and returns false before the
        // callback is touched, so the previous record callback is kept.
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return false;
        }

        // Only the latest callback is held, so a second recording started before the first
        // finishes replaces it.
        setRecordCallback(callback);
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra("videoPath", path);
        context.startActivity(intent);
        return true;
    }

    /**
     * 上传录制成功后返回的path文件
     */
    public boolean uploadVideo(@NonNull String path, long dur, long bitRate, int width, int height, UploadCallback callback) {
        // Returns true as soon as the work is handed to the loader; the upload outcome arrives
        // only through the callback.
        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(path) && new File(path).exists()) {
            mVideoLoader.upload(mToken, path, dur, bitRate, width, height, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 用户自行管理child线程，同步上传录制成功后返回的path文件
     */
    public UploadVideoResult uploadVideoSyn(@NonNull String path, long dur, long bitRate, int width, int height, UploadCallback callback) {
        if (!TextUtils.isEmpty(mToken) && !TextUtils.isEmpty(path) && new File(path).exists()) {
            // With the default VideoLoader the network transfer runs on the calling thread, which
            // must not be the main thread on Android.
            return mVideoLoader.uploadSyn(mToken, path, dur, bitRate, width, height, callback);
        } else {
            return new UploadVideoResult(VideoRes.RES_FAIL, "token为空或视频文件不存在");
        }
    }

    /**
     * 播放本地视频
     */
    public void playLocalVideo(Context context, @NonNull String videoPath, String msg, PlayCallback callback) {
        // No directory check here, because the video is already a local file.
        setPlayCallback(callback);
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }

    /**
     * 播放本地视频(有action)
     */
    public void playLocalVideoWithAction(Context context, @NonNull String videoPath, String msg, Bundle nexIntent, String className, PlayCallback callback) {
        setPlayCallback(callback);
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("msg", msg);
        intent.putExtra("nextClass", className);
        // Added after the named extras, so a bundle entry using the key videoPath, msg or
        // nextClass overwrites the value set above.
        intent.putExtras(nexIntent);
        context.startActivity(intent);
    }

    /**
     * 下载并且播放网络视频
     */
    public boolean playVideo(Context context, @NonNull String videoUrl, String screenShotUrl, String msg, PlayCallback callback) {
        String path = VideoPathInitializer.getInstance().getPath();
        // Returns false before storing the callback, so a failed call leaves the previous play
        // callback in place.
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return false;
        }

        setPlayCallback(callback);
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("screenShotUrl", screenShotUrl);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
        return true;
    }

    /**
     * 下载并且播放网络视频(有action)
     */
    public boolean playVideoWithAction(Context context, @NonNull String videoUrl, String screenShotUrl, String msg, Bundle nexIntent, String className, PlayCallback callback) {
        String path = VideoPathInitializer.getInstance().getPath();
        if (TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return false;
        }

        setPlayCallback(callback);
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("screenShotUrl", screenShotUrl);
        intent.putExtra("msg", msg);
        intent.putExtra("nextClass", className);
        intent.putExtras(nexIntent);
        context.startActivity(intent);
        return true;
    }

    /**
     * 获取RecordCallback
     */
    RecordCallback getRecordCallback() {
        return mRecordCallback;
    }

    /**
     * 设置RecordCallback
     */
    public void setRecordCallback(RecordCallback callback) {
        mRecordCallback = callback;
    }

    /**
     * 获取PlayCallback
     */
    PlayCallback getPlayCallback() {
        return mPlayCallback;
    }

    /**
     * 设置PlayCallback
     */
    public void setPlayCallback(PlayCallback callback) {
        mPlayCallback = callback;
    }

    /**
     * 单独下载视频
     */
    boolean downloadVideo(String videoUrl, DownloadCallback callback) {
        // Unlike the other entry points, the directory is not validated here; only a null URL is
        // rejected.
        String path = VideoPathInitializer.getInstance().getPath();
        if (videoUrl == null) {
            return false;
        } else {
            mVideoLoader.download(videoUrl, path, callback);
            return true;
        }
    }

    /**
     * 获取最大录制时间
     */
    int getMaxRecordTime() {
        return maxRecordTime;
    }

    /**
     * 设置最大录制时间
     */
    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

}
