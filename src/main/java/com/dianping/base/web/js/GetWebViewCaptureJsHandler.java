/*
 * Saves a screenshot of the current web view to the device image gallery and returns a local id
 * for it to JS. exec asks for write-storage permission. Once it is granted, the callback ensures a
 * Pictures folder exists, renders the web view to a bitmap and inserts it through MediaStore. It
 * then broadcasts a media scan and turns the saved file's path into a local id with LocalIdUtils.
 * A null uri or an empty id ends with error -1, and a refused permission ends with -100.
 */
package com.dianping.base.web.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dianping.base.web.utils.ViewHelper;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebViewCaptureJsHandler extends BaseJsHandler {
    /**
     * Passed with the permission request and checked again in the callback, so only this request's
     * answer triggers the capture.
     */
    private static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 3;

    @Override
    public void exec() {
        // The activity is captured as the context for rendering, the content resolver and the
        // broadcast.
        final Context context = jsHost().getActivity();
        PermissionCheckHelper.instance().requestPermissions(jsHost().getContext(), REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },new String[]{
                        "我们将获取写文件权限"
                },
                new PermissionCheckHelper.PermissionCallbackListener() {
                    @Override public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode ==REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            WebView webView = jsHost().getWebView();
                            // Creates Pictures under external storage if it is absent; the mkdirs
                            // result is not checked and the insert proceeds either way.
                            File sdcard = Environment.getExternalStorageDirectory();
                            if (sdcard != null) {
                                File mediaDir = new File(sdcard, "Pictures");
                                if (! mediaDir.exists()) {
                                    mediaDir.mkdirs();
                                }
                            }

                            Bitmap bitmap = ViewHelper.getWebViewBitmap(context, webView);
                            String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
                            // Recycled right after insertImage because nothing later uses the
                            // bitmap.
                            bitmap.recycle();
                            if (imageUri == null) {
                                jsCallbackError(-1, "internal error");
                                return;
                            }
                            // Asks the media scanner to index the new entry so gallery apps can
                            // see it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageUri));
                            context.sendBroadcast(intent);
                            // The content uri is resolved to a real file path before the local id
                            // is built from it.
                            LocalIdUtils.Builder builder = new LocalIdUtils.Builder(ViewHelper.getRealFilePath(context, Uri.parse(imageUri)));
                            String localId = builder.build();
                            if (TextUtils.isEmpty(localId)) {
                                jsCallbackError(-1, "internal error");
                            } else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("imagePath", localId);
                                    jsCallback(json);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                    jsCallbackError(-1, "internal error");
                                }
                            }
                        }else{
                            jsCallbackError(-100, "app need authroized");
                        }
                    }
                });



    }

}
