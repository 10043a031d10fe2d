/*
 * Preloads an image for scripts. The URL from "imageUrl" is handed to the shared
 * DPImageDownloader, and the outcome is reported once through the callback: the image size on
 * success, a bare failure otherwise. Start, cancel and progress events are ignored, so a cancelled
 * download sends no reply.
 */
package com.dianping.picassomodule.module;

import android.support.annotation.Keep;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleImageDownload",stringify = true)
@Keep
public class PMImageDownloadModule{

    @PCSBMethod
    @Keep
    public void preDownload(PCSHost host, JSONObject jsonObject, final PCSCallback callback){
        // A missing "imageUrl" becomes an empty string and is still handed to the downloader.
        final String imagePath = jsonObject.optString("imageUrl");
        DPImageDownloader.getInstance().loadImage(imagePath, -1, new ImageDownloadListener() {
            @Override
            public void onDownloadStarted(BaseImageRequest baseImageRequest) {

            }

            @Override
            public void onDownloadCanceled(BaseImageRequest baseImageRequest) {

            }

            @Override
            public void onDownloadProgress(BaseImageRequest baseImageRequest, int count, int total) {

            }

            @Override
            public void onDownloadFailed(BaseImageRequest baseImageRequest, DownloadContent downloadContent) {
                callback.sendFail(null);
            }

            @Override
            public void onDownloadSucceed(BaseImageRequest baseImageRequest, DownloadContent downloadContent) {

                // The reply echoes the requested URL next to the width and height, so a script
                // preloading several images can match each reply to its request.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("width", downloadContent.width);
                    jsonObject.put("height", downloadContent.height);
                    jsonObject.put("imageUrl", imagePath);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                callback.sendSuccess(jsonObject);

            }
        });
    }
}
