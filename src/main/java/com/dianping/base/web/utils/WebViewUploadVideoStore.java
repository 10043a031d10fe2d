/*
 * Runs video uploads requested through web-view JS bridge calls on a cached thread pool, and keeps
 * a two-way map between local media ids and file paths. startUpload queues an UploadTask, which
 * sends a "start" callback, reads the extra params and size limit from the call's JSON args, reads
 * the video's metadata, compresses it until it is under the limit, and saves a first-frame cover
 * if none is set. It then either uploads through QCloudUploadVideoService when urlType is "1" or
 * hands off to the caller's UploadVideo.doUploadVideo. Outcomes go both to the JS side through
 * jsCallback and to the UploadVideo listener.
 */
package com.dianping.base.web.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dianping.imagemanager.utils.uploadvideo.QCloudUploadVideoService;
import com.dianping.imagemanager.utils.uploadvideo.UploadVideoListener;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.Log;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.shopshortvideo.VideoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作web view 视频文件
 */
public class WebViewUploadVideoStore {

    /**
     * Created on the first startUpload and recreated if it has been shut down; a cached pool lets
     * several uploads run at once.
     */
    private ExecutorService mUploadExecutors;
    private static final String TAG = "WebViewUploadVideoStore";
    /**
     * Media id to path; mLocalPathMaps holds the inverse, and both are changed only together in
     * pushLocalId and clearLocalIds.
     */
    private HashMap<String, String> mLocalIdMaps;
    private HashMap<String, String> mLocalPathMaps;

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * instance() call, and class initialisation makes that creation happen once.
     */
    private static class WebViewUploadVideoStoreInner {
        public static WebViewUploadVideoStore INSTANCE = new WebViewUploadVideoStore();
    }

    private WebViewUploadVideoStore() {
        mLocalIdMaps = new HashMap<>();
        mLocalPathMaps = new HashMap<>();
    }

    public static WebViewUploadVideoStore instance() {
        return WebViewUploadVideoStoreInner.INSTANCE;
    }

    public void startUpload(UploadVideoData video, final JsHandler jsHandler, final UploadVideo uploadVideo) {
        if (mUploadExecutors == null || mUploadExecutors.isShutdown()) {
            mUploadExecutors = Executors.newCachedThreadPool();
        }

        try {
            mUploadExecutors.execute(new UploadTask(video, jsHandler, uploadVideo));
        } catch (Exception e) {
            Log.e(TAG, "startUpload err:" + e.toString());
        }
    }

    class UploadTask implements Runnable {
        private final UploadVideoData video;
        private final JsHandler jsHandler;
        private final UploadVideo uploadVideo;

        public UploadTask(UploadVideoData video, JsHandler jsHandler, UploadVideo uploadVideo) {
            this.video = video;
            this.jsHandler = jsHandler;
            this.uploadVideo = uploadVideo;
        }

        @Override
        public void run() {
            // Sent before any checks, so the page sees "start" even for uploads that fail right
            // after.
            startCallback(jsHandler);
            HashMap<String, String> params = new HashMap<>();

            // A missing "extra" gives "", which makes new JSONObject throw; that is caught and
            // params stays empty. Each value is read as a string.
            String paramsStr = jsHandler.jsBean().argsJson.optString("extra");
            int maxSize = jsHandler.jsBean().argsJson.optInt("size");
            // An absent or zero size falls back to 50 MiB, that is 52,428,800 bytes.
            if (maxSize <= 0) {
                maxSize = 50 * 1024 * 1024;
            }
            try {
                JSONObject json = new JSONObject(paramsStr);
                for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                    String key = iter.next();
                    params.put(key, json.getString(key));
                }

            } catch (JSONException e) {
                Log.e(e.toString());
            }

            MediaMetadataRetriever mmr = null;
            try {
                // Only a video with a local path and no videoKey is processed; anything else ends
                // with "videoPath error".
                if (video.videoPath != null && video.videoKey == null) {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(video.videoPath);

                    {
                        // Format is the text after the last dot, e.g. "/x/clip.mp4" gives "mp4";
                        // with no dot the format stays unchanged.
                        if (video.videoPath.lastIndexOf(".") != -1) {
                            video.format = video.videoPath.substring(video.videoPath.lastIndexOf(".") + 1);
                        }
                        // If the retriever returns no value, parseInt throws, and the outer catch
                        // reports that exception's message as the failure.
                        video.width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        video.height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        video.bitRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        video.duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    }

                    Log.d("videosize", "" + video.size);

                    // The loop ends only when video.size drops below maxSize, so it depends on
                    // compressVideo changing video.size; a false return stops the task with
                    // "compress error".
                    while (video.size >= maxSize) {
                        Boolean isVideoCompressed = VideoUtils.compressVideo(jsHandler.jsHost().getContext(),
                                video);
                        if (!isVideoCompressed) {
                            returnErrorCallBack(jsHandler, "compress error", uploadVideo);
                            return;
                        }
                        Log.d("videosize", "" + video.size);
                    }
                    // A cover is made only when none was supplied: the retriever's frame is
                    // written as a timestamped jpg into the app-private "upload" directory.
                    if (TextUtils.isEmpty(video.coverPath)) {
                        Bitmap firstFrame = mmr.getFrameAtTime();
                        File firstFrameFile = new File(jsHandler.jsHost().getContext().getDir("upload", Context.MODE_PRIVATE), "cover" + System.currentTimeMillis() +".jpg");
                        if (com.dianping.util.image.VideoUtils.saveToFile(firstFrame, firstFrameFile)) {
                            video.coverPath = firstFrameFile.getAbsolutePath();
                        } else {
                            returnErrorCallBack(jsHandler, "cover error", uploadVideo);
                            return;
                        }
                    }
                    // Only "1" picks the cloud upload; any other value, including a missing one
                    // (optString gives ""), uses doUploadVideo, the only branch that receives
                    // params.
                    String urlType = jsHandler.jsBean().argsJson.optString("urlType");
                    //上传到腾讯cdn
                    if ("1".equals(urlType)) {
                        QCloudUploadVideoService.upload(jsHandler.jsHost().getContext(), video.coverPath, video.videoPath, new UploadVideoListener() {
                            @Override
                            public void onUploadSucceed(String fileId, String coverUrl, String videoUrl) {
                                try {
                                    JSONObject resultParams = new JSONObject();
                                    resultParams.put("width", video.width);
                                    resultParams.put("height", video.height);
                                    resultParams.put("size", video.size);
                                    // Milliseconds become seconds as a float, e.g. 12345 gives
                                    // 12.345.
                                    resultParams.put("duration", video.duration / 1000f);
                                    resultParams.put("fileId", fileId);
                                    resultParams.put("coverUrl", coverUrl);
                                    resultParams.put("videoUrl", videoUrl);
                                    uploadOneVideoSuccess(jsHandler, resultParams, uploadVideo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    returnErrorCallBack(jsHandler, "resp error", uploadVideo);
                                }
                            }

                            @Override
                            public void onUploadFailed(int errorCode, String errorMsg) {
                                returnErrorCallBack(jsHandler, errorMsg, uploadVideo);
                            }

                            @Override
                            public void onUploadProgress(long totalSize, long receivedSize) {
                                try {
                                    JSONObject resultJson = new JSONObject();
                                    // Integer percentage sent as a string, e.g. 30 of 120 bytes
                                    // gives "25".
                                    resultJson.put("rate", "" + (100 * receivedSize / totalSize));
                                    resultJson.put("progress", "uploading");
                                    jsHandler.jsCallback(resultJson);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        uploadVideo.doUploadVideo(jsHandler, params, video);
                    }
                } else {
                    returnErrorCallBack(jsHandler, "videoPath error", uploadVideo);
                }
            } catch (Exception e) {
                // Covers failures such as setDataSource on an unreadable file or the metadata
                // parsing above.
                returnErrorCallBack(jsHandler, e.getMessage(), uploadVideo);
            } finally {
                // In finally so the retriever is released on every exit, including the early
                // returns after a failed compression or cover.
                if (mmr != null) {
                    try {
                        mmr.release();
                    } catch (Exception e) {
                        Log.e(TAG, "release err:" + e.toString());
                    }
                }
            }
        }
    }

    public synchronized void clearLocalIds() {
        mLocalIdMaps.clear();
        mLocalPathMaps.clear();
    }

    /**
     * A path already recorded is ignored, so the first media id pushed for a path stays mapped to
     * it.
     */
    public synchronized void pushLocalId(String mediaId, String path) {
        if (!mLocalPathMaps.containsKey(path)) {
            mLocalIdMaps.put(mediaId, path);
            mLocalPathMaps.put(path, mediaId);
        }
    }

    public synchronized String getVideoLocalIdByPath(String path) {
        return mLocalPathMaps.get(path);
    }

    /**
     * Looks up the path stored under the given media id by pushLocalId.
     */
    public synchronized String getVideoPathByLocalId(String path) {
        return mLocalIdMaps.get(path);
    }

    void startCallback(JsHandler jsHandler) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("progress", "start");
            resultJson.put("status", "action");
            jsHandler.jsCallback(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON is sent even if a put failed; the JS callback always goes out before the listener's
     * uploadFail.
     */
    private void returnErrorCallBack(JsHandler jsHandler, String errMsg, UploadVideo uploadVideo) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("status", "fail");
            resultJson.put("errMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsHandler.jsCallback(resultJson);
        uploadVideo.uploadFail(errMsg);
    }

    /**
     * The page receives the result under "video" with progress "success", then the listener gets
     * the same resultParams object.
     */
    void uploadOneVideoSuccess(JsHandler jsHandler, JSONObject resultParams, UploadVideo uploadVideo) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("video", resultParams);
            resultJson.put("progress", "success");
            jsHandler.jsCallback(resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadVideo.uploadSuccess(resultParams);
    }

    /**
     * Listener supplied by the caller: told of success or failure, and asked to do the upload
     * itself when urlType is not "1".
     */
    public interface UploadVideo {
        void uploadSuccess(JSONObject resultParams);
        void uploadFail(String errMsg);
        void doUploadVideo(JsHandler jsHandler, HashMap<String, String> params, UploadVideoData video);
    }

}
