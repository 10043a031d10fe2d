/*
 * Fetches the startup splash-screen settings and caches them locally. onHandleIntent sends a GET
 * through the app's mapi service with this service as the handler. onRequestFinish stores the
 * display values in the wedstartuppage preferences and passes the picture URL to downloadImage.
 * downloadImage fetches the image through ImageLoader only for a matching version code and a new
 * file name. saveFile then writes it to private storage and records its name under WEDMERSTARTUP.
 */
package com.dianping.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.dianping.app.Environment;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.TextUtils;
import com.dianping.utils.DSLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class PullImageService extends IntentService implements RequestHandler<MApiRequest, MApiResponse> {
    final String TAG = getClass().getSimpleName();
    MApiRequest startupRequest;

    /**
     * Each call queues one intent, and IntentService handles queued intents one at a time on its
     * worker thread.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PullImageService.class);
        context.startService(intent);
    }

    private MApiService mapiService() {
        return (MApiService) MerApplication.instance().getService("mapi");
    }

    public PullImageService() {
        super("pullimageservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The mapi service is looked up through MerApplication.instance(), so no request is sent
        // unless the running application is a MerApplication.
        if (getApplication()==null||!(getApplication() instanceof MerApplication)) {
            return;
        }
        startupRequest = BasicMApiRequest.mapiGet("https://mapi.merchant.example/mapi/dpwedmer/getsplashscreen.bin",
                CacheType.NORMAL);
        mapiService().exec(startupRequest, this);
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {

    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {

        Log.i(TAG, "onRequestFinish");
        startupRequest = null;
        // A null result stops the service and leaves stored data untouched; otherwise the fields
        // below are read by name from the DPObject.
        DPObject result = (DPObject) resp.result();
        if (result == null) {
            stopSelf();
        } else {
            int version = result.getInt("Version");
            int canShowTime = result.getInt("CanShowTime");
            int showSeconds = result.getInt("ShowSeconds");
            String picUrl = result.getString("PicUrl");
            String clickUrl = result.getString("ClickUrl");
            // Without a picture URL nothing is downloaded or stored, so the earlier settings stay
            // in place.
            if(TextUtils.isEmpty(picUrl))
            {
                stopSelf();
                return;
            }
            Log.i(TAG, picUrl);
            // downloadImage compares against the stored name and deletes the file it names. The
            // download is asynchronous, and saveFile names the new file under "WEDMERSTARTUP" once
            // it is written.
            downloadImage(version, picUrl, "WEDMERSTARTUP");
            // An empty click URL keeps any previously stored one, while the other three values are
            // overwritten on every usable response.
            if (!TextUtils.isEmpty(clickUrl)) {
                sharedPreferences().edit().putString("WEDMERCLICKURL", clickUrl).commit();
            }
            sharedPreferences().edit().putInt("WEDMERSHOWSENCOND", showSeconds).commit();
            sharedPreferences().edit().putInt("WEDMERVERSION", version).commit();
            sharedPreferences().edit().putInt("WEDMERTIMESTOSHOW", canShowTime).commit();
        }
    }

    /**
     * Does nothing unless version equals the running app's version code and type is WEDMERSTARTUP.
     * The file name is the text after the last slash, so img/pic.jpg gives pic.jpg; a URL with no
     * slash is ignored.
     */
    void downloadImage(final int  version, final String  imageUrl, final String type) {
        if (version == Environment.versionCode()) {
            if ("WEDMERSTARTUP".equals(type)) {
                String startupImage = sharedPreferences().getString(type, "");
                //移除老版本本地数据
                int index = imageUrl.lastIndexOf('/');
                if (index != -1) {
                    final String imageKey = imageUrl.substring(index + 1);
                    Log.i(TAG, imageKey);
                    // A stored name that matches means this image was saved before, so nothing is
                    // deleted or fetched.
                    if (startupImage.equals(imageKey)) {
                        Log.i(TAG, "image already exists");
                    } else {
                        try {
                            // Removes the previous image, using the name that saveFile recorded,
                            // before the new one is fetched.
                            getApplicationContext().deleteFile(startupImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                        } else {
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // The bitmap arrives in this callback, and it is saved there under the
                            // key taken from the URL.
                            imageLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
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
     * Writes the bitmap as a JPEG at quality 90 into an app-private file, then records that name
     * under the type key. A null bitmap or an empty name writes nothing. If an exception is thrown
     * before the commit, it is printed and the name is not recorded.
     */
    void saveFile(Bitmap b, String type, String file) {
        if (null == b || TextUtils.isEmpty(file))
            return;

        FileOutputStream outputStream = null;
        try {
            outputStream = getApplicationContext().openFileOutput(file, Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            Log.i(TAG, "save file:" + file);
            sharedPreferences().edit().putString(type, file).commit();
            DSLog.i("savefile>>>>"+sharedPreferences().getString(type, ""));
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

    /**
     * This is the same preferences file that PullImageTask uses, so both classes read and
     * overwrite the same keys.
     */
    SharedPreferences sharedPreferences() {
        return getApplicationContext().getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
    }
}
