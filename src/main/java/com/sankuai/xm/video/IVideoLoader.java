/*
 * Declares uploading a recorded video with its duration, bit rate and frame size, either
 * asynchronously or blocking with a result, and downloading a url to a path.
 */
package com.sankuai.xm.video;

/**
 * Uploads recorded videos and downloads video files.
 */
public interface IVideoLoader {
    void upload(String token, String path, long dur, long bitRate, int width, int height, UploadCallback callback);

    UploadVideoResult uploadSyn(String token, String path, long dur, long bitRate, int width, int height, UploadCallback callback);

    void download(String videoUrl, String path, DownloadCallback callback);
}
