/*
 * Runs photo uploads for a web page on a cached thread pool held by one shared instance, one task
 * per request. Each task calls the supplied UploadImage for every path in order, then reports
 * overall success or failure to the page through the JsHandler. OldUploadTask first sends a start
 * callback and reports success unless an exception is thrown. UploadTask reports success only when
 * the JSONArray passed to the per-photo calls is non-empty afterwards. stopUpload shuts the pool
 * down, and the next upload call creates a new one.
 */
package com.dianping.base.web.utils;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUploadPhotoStore {
    private ExecutorService mUploadExecutors;

    /**
     * The instance is created when the nested holder class is first loaded, which happens on the
     * first call here.
     */
    public static WebViewUploadPhotoStore instance() {
        return WebViewUploadPhotoStoreInner.INSTANCE;
    }

    private WebViewUploadPhotoStore() {
    }

    private static final String TAG = "WebViewUploadPhotoStore";

    private static class WebViewUploadPhotoStoreInner {
        public static WebViewUploadPhotoStore INSTANCE = new WebViewUploadPhotoStore();
    }

    public interface UploadImage {
        void doUploadImage(String path, JsHandler jsHandler, Boolean oldStyle, JSONArray object, int photoSize);

        void uploadAllSuccess(JsHandler Jsholder, JSONObject photoInfosJsonObjects);
    }

    public void addUploadQueue(ArrayList<String> photos, JsHandler jsHandler, UploadImage uploadImage) {
        // A pool shut down by stopUpload is replaced here, so uploads can start again after a
        // stop.
        if (null == mUploadExecutors || mUploadExecutors.isShutdown()) {
            mUploadExecutors = Executors.newCachedThreadPool();
        }
        try {
            mUploadExecutors.execute(new OldUploadTask(photos, jsHandler, uploadImage));
        } catch (Exception e) {
            Log.e(TAG, "startUpload err:" + e.toString());
        }
    }

    public void startUpload(List<String> paths, JsHandler jsHandler, UploadImage uploadImage) {
        if (null == mUploadExecutors || mUploadExecutors.isShutdown()) {
            mUploadExecutors = Executors.newCachedThreadPool();
        }
        try {
            mUploadExecutors.execute(new UploadTask(paths, jsHandler, uploadImage));
        } catch (Exception e) {
            Log.e(TAG, "startUpload err:" + e.toString());
        }
    }

    /**
     * A live pool is created first if none exists, then shut down. Tasks already submitted still
     * run, but the pool accepts no new ones.
     */
    public void stopUpload() {
        if (null == mUploadExecutors || mUploadExecutors.isShutdown()) {
            mUploadExecutors = Executors.newCachedThreadPool();
        }
        try {
            mUploadExecutors.shutdown();
        } catch (Exception e) {
            Log.e(TAG, "startUpload err:" + e.toString());
        }
    }

    class OldUploadTask implements Runnable {

        private final ArrayList<String> photos;
        private final JsHandler nJsHandler;
        private final UploadImage uploadImage;

        public OldUploadTask(ArrayList<String> photos, JsHandler jsHandler, final UploadImage uploadImage) {
            this.photos = photos;
            nJsHandler = jsHandler;
            this.uploadImage = uploadImage;
        }

        @Override
        public void run() {
            try {
                JSONObject retObj = new JSONObject();

                retObj.put("progress", "start");
                retObj.put("status", "action");
                nJsHandler.jsCallback(retObj);

                for (int i = 0; i < photos.size(); i++) {
                    // Each photo passes true for the old style, no result array and the total
                    // photo count.
                    uploadImage.doUploadImage(photos.get(i), nJsHandler, true, null, photos.size());
                }
                // Success is reported with a null array, so the page gets progress end instead of
                // photoInfos.
                uploadAllSuccess(uploadImage, nJsHandler, null);
            } catch (Exception e) {
                Log.e("WebViewUpload", "encounter error " + e.getLocalizedMessage());
                returnErrorCallBack(nJsHandler);
            }
        }
    }

    class UploadTask implements Runnable {

        private final List<String> nPaths;
        private final JsHandler nJsHandler;
        private final UploadImage uploadImage;

        public UploadTask(List<String> paths, JsHandler jsHandler, final UploadImage uploadImage) {
            nPaths = paths;
            nJsHandler = jsHandler;
            this.uploadImage = uploadImage;
        }

        @Override
        public void run() {
            try {
                JSONObject retObj = new JSONObject();
                JSONArray photoInfosJsonObjects = new JSONArray();

                for (int i = 0; i < nPaths.size(); i++) {
                    uploadImage.doUploadImage(nPaths.get(i), nJsHandler, false, photoInfosJsonObjects, nPaths.size());
                }

                // An empty array after every photo has been handled means no results came back, so
                // the page gets a failure.
                if (photoInfosJsonObjects.length() > 0) {
                    uploadAllSuccess(uploadImage, nJsHandler, photoInfosJsonObjects);
                } else {
                    returnErrorCallBack(nJsHandler);
                }
            } catch (Exception e) {
                Log.e("WebViewUpload", "encounter error " + e.getLocalizedMessage());
                returnErrorCallBack(nJsHandler);
            }
        }
    }

    /**
     * Only the puts sit inside the JSONException catch, so the callback is still sent even if one
     * of them throws.
     */
    private void returnErrorCallBack(JsHandler nJsHandler) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("progress", "end");
            retObj.put("status", "fail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nJsHandler.jsCallback(retObj);
    }

    /**
     * With photo infos the page gets them under photoInfos, and without them it gets progress end.
     * The same object is then passed to the UploadImage.
     */
    void uploadAllSuccess(UploadImage uploadImage, JsHandler Jsholder, JSONArray photoInfosJsonObjects) {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("status", "success");
            if (photoInfosJsonObjects != null) {
                retObj.put("photoInfos", photoInfosJsonObjects);
            } else {
                retObj.put("progress", "end");
            }
            Jsholder.jsCallback(retObj);
            uploadImage.uploadAllSuccess(Jsholder, retObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
