/*
 * Fetches the startup splash-screen settings on an AsyncTask and caches the image and its display
 * values locally, timing the work with a speed-meter task. onPreExecute records the first step and
 * resolves the mapi service. doInBackground sends the typed splash-screen request and returns at
 * once. The request handler stores the settings in the wedstartuppage preferences and passes the
 * picture URL to downloadImage. downloadImage loads the image through ImageLoader only for a
 * matching version code and a new file name, and saveFile writes it to private storage and records
 * its name under WEDMERSTARTUP.
 */
package com.dianping.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dianping.apimodel.GetsplashscreenBin;
import com.dianping.app.Environment;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.model.SplashScreenDo;
import com.dianping.util.TextUtils;
import com.dianping.utils.DSLog;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class PullImageTask extends AsyncTask<String, Integer, String> {
    /**
     * Used for preference access, file deletion and file writes; the request and image callbacks
     * use it after doInBackground has returned.
     */
    private Context mContext;
    private final String TAG = PullImageTask.class.getName();
    /**
     * Timing task for this pull; the steps recorded are prepared, DownloadImage and PullImageDone.
     */
    MetricsSpeedMeterTask pullImageTask = MetricsSpeedMeterTask.createCustomSpeedMeterTask("WedPullImageTask");
    MApiService mApiService;
    public PullImageTask(Context context) {
        mContext = context;
    }

    /**
     * Looks the service up from MerApplication on first use and reuses it after that.
     */
    public MApiService getmApiService() {
        if (mApiService == null) {
            mApiService = MerApplication.instance().mapiService();
        }
        return mApiService;
    }

    @Override
    protected void onPreExecute() {
        pullImageTask.recordStep("prepared");
        // This runs on the UI thread before the background work starts, so the service is already
        // cached when doInBackground uses it.
        getmApiService();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        GetsplashscreenBin getsplashscreenBin = new GetsplashscreenBin();
        getsplashscreenBin.cacheType = CacheType.NORMAL;
        // The response is handled in these callbacks, not through the task's return value, which
        // is always the empty string.
        getmApiService().exec(getsplashscreenBin.getRequest(), new ModelRequestHandler<SplashScreenDo>() {
            @Override
            public void onRequestFinish(MApiRequest<SplashScreenDo> req, SplashScreenDo result) {
                // A null or absent result, or an empty picture URL, leaves stored settings as they
                // were. PullImageDone is recorded in every case except the early return for an
                // empty URL.
                if (result != null && result.isPresent) {
                    int version = result.version;
                    int canShowTime = result.canShowTime;
                    int showSeconds = result.showSeconds;
                    String picUrl = result.picUrl;
                    String clickUrl = result.clickUrl;
                    if (TextUtils.isEmpty(picUrl)) {
                        return;
                    }
                    Log.i(TAG, picUrl);
                    // downloadImage reads the previously stored name and deletes that file. The
                    // save is asynchronous and names the new file under "WEDMERSTARTUP" once it is
                    // written.
                    downloadImage(version, picUrl, "WEDMERSTARTUP");
                    // An empty click URL keeps the previously stored one; the three integers are
                    // overwritten on each usable response.
                    if (!TextUtils.isEmpty(clickUrl)) {
                        sharedPreferences().edit().putString("WEDMERCLICKURL", clickUrl).commit();
                    }
                    sharedPreferences().edit().putInt("WEDMERSHOWSENCOND", showSeconds).commit();
                    sharedPreferences().edit().putInt("WEDMERVERSION", version).commit();
                    sharedPreferences().edit().putInt("WEDMERTIMESTOSHOW", canShowTime).commit();
                }
                pullImageTask.recordStep("PullImageDone");
            }

            @Override
            public void onRequestFailed(MApiRequest<SplashScreenDo> req, SimpleMsg error) {
                pullImageTask.recordStep("PullImageDone");
            }
        });
        return "";
    }

    /**
     * Proceeds only when version equals the app's version code, recording DownloadImage, and only
     * for type WEDMERSTARTUP. The key is the text after the last slash, so img/pic.jpg gives
     * pic.jpg; a URL with no slash stops here.
     */
    void downloadImage(final int version, final String imageUrl, final String type) {
        if (version == Environment.versionCode()) {
            pullImageTask.recordStep("DownloadImage");
            if ("WEDMERSTARTUP".equals(type)) {
                String startupImage = sharedPreferences().getString(type, "");
                //移除老版本本地数据
                int index = imageUrl.lastIndexOf('/');
                if (index != -1) {
                    final String imageKey = imageUrl.substring(index + 1);
                    Log.i(TAG, imageKey);
                    // A stored name that is equal means this image is already saved, so nothing is
                    // deleted or fetched.
                    if (startupImage.equals(imageKey)) {
                        Log.i(TAG, "image already exists");
                    } else {
                        try {
                            // Removes the file named by the last successful save before fetching
                            // its replacement.
                            mContext.deleteFile(startupImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (android.text.TextUtils.isEmpty(imageUrl)) {
                        } else {
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                                    // Runs when ImageLoader delivers the bitmap; the new name is
                                    // recorded only after this save.
                                    saveFile(loadedImage, "WEDMERSTARTUP", imageKey);
                                    DSLog.i("pullimageservice", "saveFile");
                                }
                            });
                        }
                    }

                }
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 into an app-private file, then stores the file
     * name under type. A null bitmap or an empty name is ignored, and exceptions are printed
     * rather than thrown.
     */
    void saveFile(Bitmap b, String type, String file) {
        if (null == b || TextUtils.isEmpty(file))
            return;

        FileOutputStream outputStream = null;
        try {
            outputStream = mContext.openFileOutput(file, Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Log.i(TAG, "save file:" + file);
            sharedPreferences().edit().putString(type, file).commit();
            DSLog.i("savefile>>>>" + sharedPreferences().getString(type, ""));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    SharedPreferences sharedPreferences() {
        // Uses the same wedstartuppage file and keys as PullImageService.
        return mContext.getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
