/*
 * Crops an image for a web page and returns the result as a local id. In a NovaActivity host, exec
 * targets "cropped" in the external cache dir and reads the source "path" and "cropScale". A path
 * containing "http" is downloaded with Glide after a storage permission check and inserted into
 * the media store; any other path is resolved as a local id. Either way the Crop activity starts,
 * and onActivityResult registers the cropped file as a local id for the callback.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.utils.ViewHelper;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要在 manifest 中加注册：
 *
 * <activity
 * android:name="com.soundcloud.android.crop.CropImageActivity"
 * android:theme="@style/Crop.ActionBar"/>
 */
public class CropImageJsHandler extends BaseJsHandler {

    /**
     * These fields carry the host activity, output uri, source and ratio from exec to the
     * asynchronous download and the crop result.
     */
    NovaActivity novaActivity;
    Uri destination;
    String url;
    double scale;

    @Override
    public void exec() {
        if (jsHost().getContext() instanceof NovaActivity) {
            novaActivity = (NovaActivity) jsHost().getContext();
            //新建 destination 存放裁剪照片
            destination = Uri.fromFile(new File(novaActivity.getExternalCacheDir(), "cropped"));
            url = jsBean().argsJson.optString("path");
            scale = jsBean().argsJson.optDouble("cropScale");

            // Any path containing "http" counts as remote, which includes "https" urls.
            if (url.contains("http")) {
                if (!JlaPermissionHelper.hasStoragePermission()){
                    JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                        @Override
                        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                                downloadPic();
                            }
                        }
                    });
                } else {
                    downloadPic();
                }
            } else {
                File file = LocalIdUtils.getFile(url);
                if (file != null) {
                    String abUrl = file.getAbsolutePath();

                    if (!TextUtils.isEmpty(abUrl)) {
                        // The aspect is passed as scale times 100 against 100, so a cropScale of
                        // 1.5 gives 150:100 and 0.75 gives 75:100; digits beyond two decimal
                        // places are dropped by the int cast.
                        Crop.of(Uri.fromFile(LocalIdUtils.getFile(url)), destination).withAspect((int)(scale*100),100).start(novaActivity);
                    }
                } else {
                    jsCallbackError(-1,"url error");
                }
            }
        }
    }

    private void downloadPic(){
        Glide.with(jsHost().getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The bitmap is saved into the media store so Crop gets a uri to read from; an
                // empty result skips the crop.
                String imageUri = MediaStore.Images.Media.insertImage(jsHost().getContext().getContentResolver(), resource, "", "");
                if (!TextUtils.isEmpty(imageUri)) {
                    Crop.of(Uri.parse(imageUri), destination).withAspect((int)(scale*100),100).start(novaActivity);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed download reaches JS as error -1 with "download error".
                jsCallbackError(-1,"download error");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with Crop's request code is handled; any other result,
        // including a cancelled crop, reports "fail".
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The destination uri is turned back into a file path and registered as a local id,
            // which is what the page receives.
            LocalIdUtils.Builder builder = new LocalIdUtils.Builder(ViewHelper.getRealFilePath(jsHost().getContext(), destination));
            String localId = builder.build();
            if (TextUtils.isEmpty(localId)) {
                jsCallbackError(-1,"internal error");
            } else {
                try {
                    JSONObject json = new JSONObject();
                    json.put("localId", localId);
                    jsCallback(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallbackError(-1,"internal error");
                }
            }
        } else {
            jsCallbackErrorMsg("fail");
        }
    }
}
