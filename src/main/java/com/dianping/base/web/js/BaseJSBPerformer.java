/*
 * Implements the handlers that a web page calls from JavaScript: picking, downloading and sharing
 * images, reading location, city and fingerprint, playing a bundled sound, and uploading photos.
 * Each handler gets a parsed parameter object and a callback delegate, and answers through
 * successCallback, failCallback or jsCallback. Images pass between the page and native code either
 * as local ids, which LocalIdUtils resolves to files, or as base64 data URLs. downloadImage and
 * shareImage check storage permission first and then run their matching *Action method. shareImage
 * hands off to share(), which either creates a share class from a static index table or opens a
 * share chooser; flows that start an activity register an activity-result listener on the delegate
 * to receive the outcome later.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.web.ImageUtils;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.image.ImageService;
import com.dianping.dataservice.image.impl.ImageRequest;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.photo.util.SelectPhotoUtil;
import com.dianping.share.action.base.BaseShare;
import com.dianping.share.action.base.CopyShare;
import com.dianping.share.action.base.MailShare;
import com.dianping.share.action.base.QQShare;
import com.dianping.share.action.base.QzoneShare;
import com.dianping.share.action.base.SmsShare;
import com.dianping.share.action.base.WXQShare;
import com.dianping.share.action.base.WXShare;
import com.dianping.share.action.base.WeiboShare;
import com.dianping.share.enums.ShareType;
import com.dianping.share.model.ShareHolder;
import com.dianping.share.model.ShareResultListener;
import com.dianping.share.util.ShareUtil;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.utils.LocalIdUtils;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTImageInfo;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.MediaPlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJSBPerformer extends AbstractJSBPerformer {

    /**
     * Log tag taken from the simple class name; chooseImage uses it when EXIF data cannot be read.
     */
    public static final String TAG = BaseJSBPerformer.class.getSimpleName();

    /**
     * Maps the numeric shareType index that a page sends to a share action class. share() creates
     * instances from it, and the chooser result path looks up a class to get its index back, so
     * each class appears here only once.
     */
    private static final SparseArray<Class<? extends BaseShare>> SHARE_ENUM = new SparseArray<>();
    /**
     * Maps the channel label that the share chooser puts in its result intent to the same share
     * classes, so share() can turn a label into a class and then into its SHARE_ENUM index.
     */
    private static final Map<String, Class<? extends BaseShare>> SHARE_LABEL_ENUM = new HashMap<>();

    static {
        // Indices 0 to 7 are the values a page may pass as shareType; the label table below lists
        // the same eight classes so that any chooser result maps back to one of these keys.
        SHARE_ENUM.put(0, WXShare.class);
        SHARE_ENUM.put(1, WXQShare.class);
        SHARE_ENUM.put(2, QQShare.class);
        SHARE_ENUM.put(3, SmsShare.class);
        SHARE_ENUM.put(4, WeiboShare.class);
        SHARE_ENUM.put(5, QzoneShare.class);
        SHARE_ENUM.put(6, MailShare.class);
        SHARE_ENUM.put(7, CopyShare.class);

        // Keys must match the "shareChannel" extra exactly as the chooser returns it; HashMap.get
        // gives null for any label not listed here.
        SHARE_LABEL_ENUM.put("微信好友", WXShare.class);
        SHARE_LABEL_ENUM.put("微信朋友圈", WXQShare.class);
        SHARE_LABEL_ENUM.put("QQ", QQShare.class);
        SHARE_LABEL_ENUM.put("短信", SmsShare.class);
        SHARE_LABEL_ENUM.put("新浪微博", WeiboShare.class);
        SHARE_LABEL_ENUM.put("QQ空间", QzoneShare.class);
        SHARE_LABEL_ENUM.put("电子邮件", MailShare.class);
        SHARE_LABEL_ENUM.put("复制", CopyShare.class);
    }

    @Override
    public void bind(BindTitans param, final IJSHandlerDelegate<TTBind> callback) {
    }

    @Override
    public void login(IJSHandlerDelegate<TTResult> callback) {
    }

    @Override
    public void chooseImage(final ChooseImageTitans param, final IJSHandlerDelegate<TTChooseImage> callback) {
        // count is passed unchanged to SelectPhotoUtil.selectPhoto.
        int count = param.count;
        String[] photos = null;
        // selectedPhotos is a JSON array of local ids. Each id is resolved to a file, and ids that
        // do not resolve are dropped, so photos stays null when the string is not valid JSON, the
        // array is empty, or no id resolves.
        try {
            JSONArray selectedPhotos = new JSONArray(param.selectedPhotos);
            if (selectedPhotos.length() > 0) {
                List<String> selectedPaths = new ArrayList<>();
                for (int i = 0; i < selectedPhotos.length(); i++) {
                    File selectedFile = LocalIdUtils.getFile(selectedPhotos.optString(i));
                    if (selectedFile != null) {
                        selectedPaths.add(selectedFile.getAbsolutePath());
                    }
                }
                if (selectedPaths.size() > 0) {
                    photos = selectedPaths.toArray(new String[selectedPaths.size()]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The picker is started before the result listener is registered. Its outcome comes later
        // through the delegate's activity-result hook, and malformed selectedPhotos still opens
        // the picker, only with no preselection.
        SelectPhotoUtil.selectPhoto((Activity) callback.getContext(), count, photos);
        final ChooseImageTitans finalParam = param;
        callback.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                long start = System.currentTimeMillis();
                // Only request code 1000 with RESULT_OK and a non-null intent is handled; any
                // other result reaches only the timing log below.
                if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {

                    ArrayList<String> photos = data.getStringArrayListExtra("selectedPhotos");
                    ArrayList<TTImageInfo> imageInfos = new ArrayList<>();
                    if (photos != null && photos.size() > 0) {
                        for (String path : photos) {
                            TTImageInfo imageInfo = new TTImageInfo();
                            // A bounds-only decode fills outWidth and outHeight without allocating
                            // pixels. These original dimensions are what gets reported as width
                            // and height, even when the base64 output is scaled.
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opt);
                            String localId;

                            // With returnType "base64", the full bitmap is decoded, resized if
                            // needed and JPEG-encoded into a data URL, which becomes the localId.
                            // Any other returnType produces a local id that points at the file.
                            if (finalParam.returnType.equals("base64")) {
                                Bitmap src = BitmapFactory.decodeFile(path);
                                int width = finalParam.width;
                                int height = finalParam.height;
                                int maxWidth = finalParam.maxWidth;
                                int maxHeight = finalParam.maxHeight;
                                // The target size starts as the requested width and height, and a
                                // max bound that the original exceeds replaces both with an
                                // aspect-preserving size. Example: a 4000x3000 photo with maxWidth
                                // 1000 gives 1000x750. The height check reads the original size
                                // again, so adding maxHeight 600 gives 800x600 (600*4000/3000) and
                                // overrides the width result.
                                if (maxWidth > 0 && opt.outWidth > maxWidth) {
                                    width = maxWidth;
                                    height = (width * opt.outHeight) / opt.outWidth;
                                }
                                if (maxHeight > 0 && opt.outHeight > maxHeight) {
                                    height = maxHeight;
                                    width = (height * opt.outWidth) / opt.outHeight;
                                }

                                // Scaling is skipped while either target dimension is still zero,
                                // for example when no size was requested and no max bound was
                                // exceeded, and the decoded bitmap is then encoded unchanged. The
                                // source is recycled because only the scaled copy is used after
                                // drawing.
                                if (width > 0 && height > 0) {
                                    //如果改变了图片尺寸,要缩放图片.
                                    Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(out);
                                    //绘制
                                    canvas.drawBitmap(src, new Rect(0, 0, opt.outWidth, opt.outHeight), new Rect(0, 0, width, height), null);
                                    src.recycle();
                                    src = out;
                                }
                                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                                // quality goes unchanged to compress, which accepts 0 to 100.
                                // Base64.DEFAULT inserts line breaks into the encoded text.
                                src.compress(Bitmap.CompressFormat.JPEG, finalParam.quality, bStream);
                                byte[] bytes = bStream.toByteArray();
                                localId = "data:image/jpeg;base64," + android.util.Base64.encodeToString(bytes, Base64.DEFAULT);
                            }else {
                                localId = new LocalIdUtils.Builder(path).build();
                            }
                            imageInfo.width = opt.outWidth;
                            imageInfo.height = opt.outHeight;
                            imageInfo.localId = localId;
                            // getLatLong fills the array as latitude then longitude and returns
                            // false when the photo has no GPS tags, leaving both fields unset. An
                            // unreadable file is only logged.
                            float[] location = new float[2];
                            try {
                                ExifInterface exif = new ExifInterface(path);
                                if (exif.getLatLong(location)) {
                                    imageInfo.latitude = String.valueOf(location[0]);
                                    imageInfo.longitude = String.valueOf(location[1]);
                                }
                            } catch (IOException ex) {
                                Log.d(TAG, "cannot read exif"+ ex);
                            }

                            imageInfos.add(imageInfo);
                        }
                    }
                    // An empty photoInfos array is returned when the intent carries no photo
                    // paths.
                    TTChooseImage ret = new TTChooseImage();
                    TTImageInfo[] infos = new TTImageInfo[imageInfos.size()];
                    ret.photoInfos = imageInfos.toArray(infos);
                    callback.successCallback(ret);
                }
                // The logged time covers decoding, resizing and encoding of every picked photo.
                Log.d("ChooseImageJsHandler:onActivityResult cost: " + (System.currentTimeMillis() - start) + " ms");
            }
        });
    }

    /**
     * downloadImage calls this once storage permission is available. It handles two inputs: a
     * base64 data URL, which is saved to a file and announced to the media scanner, or a URL,
     * which is fetched and then either returned as base64 or inserted into the gallery, depending
     * on type.
     */
    public void downloadImageAction(DownloadImageTitans param, final IJSHandlerDelegate<TTDownloadImage> callback) {
        String url = param.imageUrl;
        if (ImageUtils.hasBase64(url)) {
            // A data URL is split at the comma into header and payload, and only input with
            // exactly two parts is processed. The saved file's absolute path goes back as {"url":
            // path} through the handler's jsCallback, not through successCallback.
            String[] sourceStrArray = url.split(",");
            if (sourceStrArray.length == 2) {
                if (TextUtils.isEmpty(sourceStrArray[1])) return;
                Bitmap image = ImageUtils.base64ToBitmap(sourceStrArray[1]);
                File file = ImageUtils.saveImage(image);
                if (file == null) {
                    if (image != null) {
                        image.recycle();
                    }
                    callback.failCallback(null);
                    return;
                }
                // The scanner broadcast makes the saved file appear in the device gallery.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                callback.getContext().sendBroadcast(intent);
                image.recycle();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", file.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((BaseJsHandler)callback).jsCallback(jsonObject);
            }
        } else {
            String imageFormat = param.imageFormat;
            if (TextUtils.isEmpty(imageFormat)) {
                imageFormat = "jpg";
            }

            int quality = param.quality;
            int maxWidth = param.maxWidth;
            int maxHeight = param.maxHeight;
            int type = param.type;

            // Zero or negative values fall back to defaults: quality 0x46 and 0x2bc for each max
            // dimension, just as an empty format falls back to "jpg".
            if (quality <= 0) {
                quality = 0x46;
            }

            if (maxWidth <= 0) {
                maxWidth = 0x2bc;
            }

            if (maxHeight <= 0) {
                maxHeight = 0x2bc;
            }

            // Final copies are needed because the anonymous AsyncTask captures these values.
            final int finalMaxWidth = maxWidth;
            final String finalImageFormat = imageFormat;
            final int finalMaxHeight = maxHeight;
            final int finalQuality = quality;

            // The fetch runs in doInBackground because execSync blocks until the image arrives;
            // the URL is the task's single parameter.
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... params) {
                    Bitmap icon = null;
                    if (!TextUtils.isEmpty(params[0])) {
                        // Images are fetched only through the activity's "image" service, so a
                        // context that is not a DPActivity, or an empty URL, leaves icon null.
                        if (callback.getContext() instanceof DPActivity) {
                            ImageService imageService = (ImageService) ((DPActivity) callback.getContext()).getService("image");
                            ImageRequest req = new ImageRequest(params[0], 0, false);
                            Response resp = imageService.execSync(req);
                            if (resp.result() instanceof Bitmap) {
                                icon = (Bitmap) resp.result();
                            }
                        }
                    }

                    // successCallback runs in every case; when no bitmap was obtained, imageData
                    // is left unset.
                    TTDownloadImage ret = new TTDownloadImage();
                    if (icon != null) {
                        // type 0 returns the image inline: it is scaled into the max bounds,
                        // encoded with the requested format and quality, and both bitmaps are
                        // recycled. Any other type inserts it into the system image store instead.
                        if (type == 0) {
                            Bitmap scaledBitmap = BaseShare.createScaledBitmap(icon, finalMaxWidth, finalMaxHeight);
                            String imageData = ImageUtils.convertBitmap2Base64String(scaledBitmap, finalImageFormat, finalQuality);
                            icon.recycle();
                            scaledBitmap.recycle();
                            ret.imageData = imageData;
                        } else {
                            // The Pictures directory on external storage is created if it is
                            // missing, before the bitmap is inserted into MediaStore. When
                            // insertImage returns a URI, that URI is then sent to the media
                            // scanner.
                            File sdcard = Environment.getExternalStorageDirectory();
                            if (sdcard != null) {
                                File mediaDir = new File(sdcard, "Pictures");
                                if (!mediaDir.exists()) {
                                    mediaDir.mkdirs();
                                }
                            }
                            String imageUri = MediaStore.Images.Media.insertImage(callback.getContext().getContentResolver(), icon, "", "");
                            icon.recycle();
                            if (!TextUtils.isEmpty(imageUri)) {
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageUri));
                                callback.getContext().sendBroadcast(intent);
                            }
                        }
                    }
                    callback.successCallback(ret);
                    return null;
                }
            }.execute(url);
        }
    }

    @Override
    public void downloadImage(final DownloadImageTitans param, final IJSHandlerDelegate<TTDownloadImage> callback) {
        //读写权限检查
        if (!JlaPermissionHelper.hasStoragePermission()){
            // When storage permission is missing it is requested first, and the download proceeds
            // only if the first two returned results are both granted.
            JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int reCode, String[] permissions, int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        downloadImageAction(param,callback);
                    }
                }
            });
        }else{
            downloadImageAction(param,callback);
        }
    }

    @Override
    public void getLocation(JSONObject param, final IJSHandlerDelegate<JsBridgeResult> callback) {
        // type selects the offset coordinates only when it is exactly "GCJ02" and the raw
        // coordinates otherwise; cache allows an answer from the last known fix.
        final String type = param.optString("type", "");
        boolean cache = param.optBoolean("cache");
        param.optLong("timeout", 5000L);
        final JsBridgeResult jsBridgeResult = new JsBridgeResult();

        Location location = getCurrentLocation();
        // With cache set and a fix present, the answer is immediate; otherwise a listener waits
        // for the next location update.
        if (cache && location.isPresent) {
            if ("GCJ02".equals(type)) {
                jsBridgeResult.putProperty("lat", location.offsetLatitude());
                jsBridgeResult.putProperty("lng", location.offsetLongitude());
            } else {
                jsBridgeResult.putProperty("lat", location.latitude());
                jsBridgeResult.putProperty("lng", location.longitude());
            }
            jsBridgeResult.putProperty("accuracy", location.accuracy());
            callback.successCallback(jsBridgeResult);
            return;
        }

        // The listener reports whatever getCurrentLocation returns at that moment and then
        // unregisters itself, so only the first update after refresh is reported.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(LocationService sender) {
                Location location = getCurrentLocation();
                if ("GCJ02".equals(type)) {
                    jsBridgeResult.putProperty("lat", location.offsetLatitude());
                    jsBridgeResult.putProperty("lng", location.offsetLongitude());
                } else {
                    jsBridgeResult.putProperty("lat", location.latitude());
                    jsBridgeResult.putProperty("lng", location.longitude());
                }
                jsBridgeResult.putProperty("accuracy", location.accuracy());
                callback.successCallback(jsBridgeResult);
                DPApplication.instance().locationService().removeListener(this);
            }
        };
        // The listener is registered before refresh so the update that refresh triggers is not
        // missed.
        DPApplication.instance().locationService().addListener(listener);
        DPApplication.instance().locationService().refresh();
    }

    /**
     * Never returns null: a missing location or a decode failure yields new Location(false), so
     * callers can read fields without a null check.
     */
    private static Location getCurrentLocation() {
        Location location;
        DPObject locObj = DPApplication.instance().locationService().location();

        if (locObj == null) {
            location = new Location(false);
        } else {
            try {
                location = locObj.decodeToObject(Location.DECODER);
            } catch (ArchiveException e) {
                Log.e(e.toString());
                location = new Location(false);
            }
        }

        return location;
    }

    @Override
    public void getCityInfo(IJSHandlerDelegate<TTCityInfo> callback) {
        TTCityInfo cityInfo = new TTCityInfo();
        // The context must be a NovaActivity. cityId and cityName describe the activity's current
        // city, while the locCity fields come from the located position and are filled only when a
        // location with a city exists.
        cityInfo.cityId = String.valueOf(((NovaActivity) callback.getContext()).cityId());
        cityInfo.cityName = ((NovaActivity) callback.getContext()).city().name();
        Location location = ((NovaActivity) callback.getContext()).location();
        if (location != null && location.city() != null) {
            cityInfo.locCityId = String.valueOf(((NovaActivity) callback.getContext()).location().city().id());
            cityInfo.locCityName = ((NovaActivity) callback.getContext()).location().city().name();
        }
        callback.successCallback(cityInfo);
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> callback) {
    }

    @Override
    public void getFingerprint(GetFingerprintTitans param, IJSHandlerDelegate<TTFingerprint> callback) {
        TTFingerprint fingerprint = new TTFingerprint();
        // The page's business value is passed to DeviceUtils.cxInfo, and its result is returned as
        // the fingerprint.
        fingerprint.fingerprint = DeviceUtils.cxInfo(param.business);
        callback.successCallback(fingerprint);
    }

    @Override
    public void logout(IJSHandlerDelegate<TTResult> callback) {
    }

    @Override
    public void pay(PayTitans param, IJSHandlerDelegate<TTPay> callback) {
    }

    @Override
    public void playVoice(PlayVoiceTitans param, IJSHandlerDelegate<TTResult> callback) {
        String localId = param.localId;
        // localId names a raw resource in the app package, looked up with getIdentifier, which
        // returns 0 when no resource has that name. An empty localId skips playback, and success
        // is reported either way.
        if (!"".equals(localId)) {
            int resId = callback.getContext().getResources().getIdentifier(localId, "raw", callback.getContext().getApplicationContext().getPackageName());
            MediaPlayerManager.getInstance().startPlayRepeat(callback.getContext(), resId, 1);
        }
        callback.successCallback(null);
    }

    @Override
    public void previewImage(PreviewImageTitans param, IJSHandlerDelegate<TTResult> callback) {
    }

    /**
     * Turns the image argument into an "imagePath" entry in the share extra and then calls
     * share(). Three sources are handled: a local id that resolves to a file, a base64 data URL
     * saved to a new file, and any other string loaded as a bitmap with Glide and saved.
     */
    private void shareImageAction(JSONObject param, final IJSHandlerDelegate<TTShare> callback) {
        try {
            final String imagePath = param.getString("image");
                ShareTitans shareTitans = new ShareTitans();
                final com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                // The page's channel is shifted up by one to become feed, which share() passes on
                // to the share chooser.
                shareTitans.feed = param.getInt("channel") + 1;
                // A resolvable local id is stored as the file's absolute path, and the other two
                // sources store a newly built local id; share() resolves either form back to a
                // path.
                if (LocalIdUtils.getFile(imagePath) != null) {
                    String imagePathTemp = LocalIdUtils.getFile(imagePath).getAbsolutePath();
                    jsonObject.put("imagePath", imagePathTemp);
                    shareTitans.extra = jsonObject.toJSONString();
                    share(shareTitans,callback);
                }else if (ImageUtils.hasBase64(imagePath)) {
                    String[] sourceStrArray = imagePath.split(",");
                    if (sourceStrArray.length == 2) {
                        if (TextUtils.isEmpty(sourceStrArray[1])) return;
                        Bitmap image = ImageUtils.base64ToBitmap(sourceStrArray[1]);
                        File file = ImageUtils.saveImage(image);
                        if (file == null) {
                            callback.failCallback(null);
                            return;
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                        callback.getContext().sendBroadcast(intent);
                        image.recycle();
                        LocalIdUtils.Builder builder = new LocalIdUtils.Builder(file);
                        String localId = builder.build();
                        jsonObject.put("imagePath", localId);
                        shareTitans.extra = jsonObject.toJSONString();
                        share(shareTitans,callback);
                    }
                }
                 else {
                    // Glide loads asynchronously, so share() runs later from onResourceReady, and
                    // a load failure reports failure through onLoadFailed.
                    Glide.with(callback.getContext()).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            File file = ImageUtils.saveImage(resource);
                            if (file != null){
                                LocalIdUtils.Builder builder = new LocalIdUtils.Builder(file);
                                final String localId = builder.build();
                                jsonObject.put("imagePath", localId);
                                shareTitans.extra = jsonObject.toJSONString();
                                share(shareTitans,callback);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            callback.failCallback(null);
                        }
                    });
                }
        } catch (JSONException e) {
            // A missing "image" or "channel" key throws JSONException, which reports failure.
            e.printStackTrace();
            callback.failCallback(null);
        }
    }

    @Override
    public void shareImage(final JSONObject param, final IJSHandlerDelegate<TTShare> callback) {
        //读写权限检查
        if (!JlaPermissionHelper.hasStoragePermission()){
            // Uses the same permission gate as downloadImage, with shareImageAction as the
            // deferred action.
            JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int reCode, String[] permissions, int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        shareImageAction(param,callback);
                    }
                }
            });
        }else{
            shareImageAction(param,callback);
        }
    }

    @Override
    public void share(ShareTitans param, final IJSHandlerDelegate<TTShare> callback) {
        // shareType is read from the raw JS arguments rather than from ShareTitans. When it is
        // absent, the -1 default selects the chooser path below.
        int shareType = ((BaseJsHandler) callback).jsBean().argsJson.optInt("shareType", -1);
        final ShareHolder shareHolder = new ShareHolder();
        shareHolder.title = param.title;
        shareHolder.desc = param.desc;
        shareHolder.imageUrl = param.image;
        shareHolder.webUrl = param.url;

        // When the web URL carries token, newtoken or product, the query is rebuilt without those
        // three keys, so ?a=1&token=x&b=2 becomes ?a=1&b=2. Each kept key is added back once, with
        // its first value only, because the names come from a set and getQueryParameter returns
        // the first match.
        if (!TextUtils.isEmpty(shareHolder.webUrl)) {
            Uri uri = Uri.parse(shareHolder.webUrl);
            if (!TextUtils.isEmpty(uri.getQueryParameter("token")) ||
                    !TextUtils.isEmpty(uri.getQueryParameter("newtoken")) ||
                    !TextUtils.isEmpty(uri.getQueryParameter("product"))) {
                Uri.Builder temp = uri.buildUpon();
                temp.query(null);
                for (String key : getQueryParameterNames(uri.getEncodedQuery())) {
                    if (!"token".equals(key) && !"newtoken".equals(key) && !"product".equals(key)) {
                        temp.appendQueryParameter(key, uri.getQueryParameter(key));
                    }

                }
                shareHolder.webUrl = temp.toString();
            }
        }
        // extra is parsed as a JSON object. An imagePath holding a local id is replaced by its
        // absolute path, and one that does not resolve is kept as given.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(param.extra);
        if (jsonObject != null && jsonObject.containsKey("imagePath")) {
            File file = LocalIdUtils.getFile(jsonObject.getString("imagePath"));
            String imagePath;
            if (file != null) {
                imagePath = file.getAbsolutePath();
            } else {
                imagePath = jsonObject.getString("imagePath");
            }
            jsonObject.put("imagePath", imagePath);
            shareHolder.extra = jsonObject.toJSONString();
        } else {
            shareHolder.extra = param.extra;
        }
        shareHolder.content = param.content;
        
        final TTShare ret = new TTShare();
        // A non-negative shareType skips the chooser: the class at that index is created with its
        // no-arg constructor. An unknown index or a failed instantiation reports failure with a
        // null result.
        if (shareType >= 0) {
            Class<? extends BaseShare> aClass = SHARE_ENUM.get(shareType);
            BaseShare baseShare = null;
            if (aClass != null) {
                try {
                    baseShare = aClass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
           
            if (baseShare != null) {
                // The listener reports the outcome later, when the share action calls it: status
                // "success" leads to successCallback, anything else to failCallback.
                shareHolder.shareResultListener = new ShareResultListener() {
                    @Override
                    public void onResult(String channel, String status) {
                        ret.channel = shareType;
                        if ("success".equals(status)) {
                            callback.successCallback(ret);
                        } else {
                            callback.failCallback(ret);
                        }
                    }
                };
                // When shareWeb returns true, success is reported at once for every class except
                // WXShare, whose outcome comes only through the listener. A false return reports
                // failure with the channel set.
                if (baseShare.shareWeb(callback.getContext(), shareHolder)) {
                    if (!(baseShare instanceof WXShare)){
                        ret.channel = shareType;
                        callback.successCallback(ret);
                    }
                } else {
                    ret.channel = shareType;
                    callback.failCallback(ret);
                }
            } else {
                callback.failCallback(null);
            }
        } else {
                // With no shareType, the chooser opens through shareUri(), and its result comes
                // back with request code 111. The returned label is mapped to a class and then to
                // that class's SHARE_ENUM index, so channel matches the value a page would have
                // sent.
                ShareUtil.gotoShareTo(callback.getContext(), shareUri(), ShareType.WEB, shareHolder, "webpage5", "webpage5_share", param.feed);
                callback.setOnActivityResultListener(new IJSHandlerDelegate.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
                            String channel = data.getStringExtra("shareChannel");
                            Class<? extends BaseShare> aClass = SHARE_LABEL_ENUM.get(channel);
                            int shareType = SHARE_ENUM.keyAt(SHARE_ENUM.indexOfValue(aClass));
                            String status = data.getStringExtra("shareResult_new");
                            ret.channel = shareType;
                            if ("success".equals(status)) {
                                callback.successCallback(ret);
                            } else {
                                callback.failCallback(ret);
                            }
                        }
                    }
                });
        }
    }

    /**
     * Subclasses supply the URI that share() uses to open the share chooser.
     */
    protected abstract Uri shareUri();

    /**
     * start upload image
     *
     * @param paths    image path
     * @param callback JsHandler
     */
    protected abstract void startUpload(final List<String> paths, final JsHandler callback);

    @Override
    public void uploadPhoto(UploadPhotoTitans param, final IJSHandlerDelegate<TTUploadPhoto> callback) {
        // localIds is a JSON array string, and input that cannot be parsed fails at once.
        JSONArray localIds;
        try {
            localIds = new JSONArray(param.localIds);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.failCallback(null);
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // Ids that do not resolve to a file are skipped. Failure is reported only when none
        // resolve; otherwise the paths and the handler go to startUpload, and the callback is not
        // answered here.
        for (int i = 0; i < localIds.length(); i++) {
            File file = LocalIdUtils.getFile(localIds.optString(i));
            if (file != null) {
                String realPath = file.getAbsolutePath();
                paths.add(realPath);
            }
        }
        if (paths.size() > 0) {
            startUpload(paths, (JsHandler) callback);
        } else {
            callback.failCallback(null);
        }
    }

    @Override
    public void stopLocating() {
    }

    // Collects the parameter names of a raw query string, in order of appearance
    private static Set<String> getQueryParameterNames(String query) {
        // Splits on '&' into pairs and takes the text before the first '=' in each pair, or the
        // whole pair when it has no '='. Names are URL-decoded, and repeated names collapse into
        // one while first-seen order is kept.
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        // Trace for "a=1&b&c=3": the first pair ends at the '&' at index 3 and yields "a". At
        // start 4, the next '=' lies beyond the '&' at index 5, so the whole pair "b" is the name.
        // The last pair ends at the string's end and yields "c".
        do {
            int next = query.indexOf('&', start);
            if (next == -1) {
                next = query.length();
            }

            int separator = query.indexOf('=', start);
            if (separator > next || separator == -1) {
                separator = next;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            start = next + 1;
        } while (start < query.length());

        // The returned set is read-only.
        return Collections.unmodifiableSet(names);
    }
}
