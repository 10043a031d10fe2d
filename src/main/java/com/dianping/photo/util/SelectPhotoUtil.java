/*
 * Starts SelectPhotoActivity for a result, passing the maximum count, any already-selected photos
 * and optional camera settings as extras. A MIME-type query condition and its arguments are kept
 * in public static fields. The type-filter overload narrows them and resetFilter restores the four
 * defaults, so a narrowed filter stays in effect across later calls until it is reset. Every
 * overload ends in startActivityForResult, which launches at once when the permissions are present
 * and otherwise only after the permission callback reports them granted.
 */
package com.dianping.photo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dianping.photo.picker.SelectPhotoActivity;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.jla.photo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择图片工具类
 */
public class SelectPhotoUtil {

    /**
     * 请求选择图片的requestCode
     */
    public static final int REQUEST_CODE_SELECT_PHOTO = 1000;
    /**
     * 相册默认支持的图片类型
     */
    public static String selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
    /**
     * Each ? in selection pairs with one entry here, so the two must be changed together with
     * matching counts.
     */
    public static String[] selectionArgs = {"image/png", "image/bmp", "image/gif", "image/jpeg"};

    /**
     * 重置图片过滤条件
     */
    public static void resetFilter() {
        selection = "mime_type=? or mime_type=? or mime_type=? or mime_type=?";
        String[] selectionArgsTemp = {"image/png", "image/bmp", "image/gif", "image/jpeg"};
        // A new array is assigned rather than the old one being overwritten in place, so a
        // reference taken earlier keeps its contents.
        selectionArgs = selectionArgsTemp;
    }

    /**
     * 选择图片
     * @param maxNum 最大选择数量
     * @param typeFilter 图片类型过滤，如：[png,jpg]
     * @param selectedPhotos 已经选择过的图片
     */
    public static void selectPhoto(Activity activity, int maxNum, String[] typeFilter, String[] selectedPhotos) {
        // 过滤图片类型
        if (typeFilter != null && typeFilter.length > 0) {
            selection = "";
            // Types listed in typeFilter are removed from the current arguments, not kept:
            // typeFilter {"PNG","gif"} leaves image/bmp and image/jpeg, and selection becomes
            // mime_type=? or mime_type=?. Matching is exact after lower-casing, so jpg removes
            // nothing because the list holds image/jpeg, and removing all four leaves both empty.
            // Starting from the current selectionArgs means successive calls keep narrowing.
            List<String> selectionArgsTemp = new ArrayList<>(Arrays.asList(selectionArgs));
            for (int i = 0; i < typeFilter.length; i++) {
                String type = "image/"+typeFilter[i].toLowerCase();
                if (selectionArgsTemp.contains(type)) {
                    selectionArgsTemp.remove(type);
                }
            }

            for (int i = 0; i < selectionArgsTemp.size(); i++) {
                if (i == selectionArgsTemp.size() - 1) {
                    selection += "mime_type=?";
                } else {
                    selection += "mime_type=? or ";
                }
            }

            selectionArgs = selectionArgsTemp.toArray(new String[selectionArgsTemp.size()]);
        }

        selectPhoto(activity, maxNum, selectedPhotos);
   }

    /**
     * 选择图片
     * @param maxNum 最大选择数量
     * @param selectedPhotos 已经选择过的图片
     */
    public static void selectPhoto(Activity activity, int maxNum, String[] selectedPhotos) {
        selectPhoto(activity, maxNum, selectedPhotos, REQUEST_CODE_SELECT_PHOTO);
    }

    /**
     * 选择图片，自定义requestCode
     * @param maxNum 最大选择数量
     * @param selectedPhotos 已经选择过的图片
     */
    public static void selectPhoto(Activity activity, int maxNum, String[] selectedPhotos, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        // The selectedphotos extra is only added when there is at least one photo.
        if (selectedPhotos != null && selectedPhotos.length > 0) {
            intent.putExtra("selectedphotos", selectedPhotos);
        }
        intent.putExtra("MaxNum", maxNum);
        startActivityForResult(activity,intent,requestCode);
    }

    /**
     * 选择图片
     * @param maxNum 最大选择数量
     */
    public static void selectPhoto(Activity activity, int maxNum) {
        // null can only bind to the String[] overload, since the int overload can't take null.
        selectPhoto(activity, maxNum, null);
    }

    /**
     * 选择图片，自定义requestCode
     * @param maxNum 最大选择数量
     */
    public static void selectPhoto(Activity activity, int maxNum, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("MaxNum", maxNum);
        startActivityForResult(activity,intent,requestCode);
    }

    public static void selectPhoto(Activity activity, int maxNum, JSONObject cameraJson, int requestCode) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra("MaxNum", maxNum);
        if (cameraJson != null) {
            // Any missing or mistyped key throws JSONException, which is only logged. The extras
            // put before the failing key remain and the picker still launches, possibly with type
            // set but no camera bundle.
            try {
                //拍照启动
                intent.putExtra("type", cameraJson.getInt("type"));
                Bundle cameraBundle = new Bundle();
                cameraBundle.putDouble("ratio", cameraJson.getDouble("ratio"));
                cameraBundle.putBoolean("hasBorder", cameraJson.getBoolean("hasBorder"));
                cameraBundle.putString("title", cameraJson.getString("title"));
                cameraBundle.putInt("style", cameraJson.getInt("style"));
                intent.putExtra("camera", cameraBundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(activity,intent,requestCode);
    }

    /**
     * 带有权限判断的启动startActivityForResult
     */
    public static void startActivityForResult(final Activity activity,final Intent intent,final int requestCode){
        if(!JlaPermissionHelper.hasStorageCameraPermission()){
            JlaPermissionHelper.requestStorageCameraPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int reCode, String[] permissions, int[] grantResults) {
                    // The callback expects at least three entries in grantResults and launches
                    // only when the first three are all granted; any denial shows a toast and
                    // nothing is started.
                    if(grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]== PackageManager.PERMISSION_GRANTED && grantResults[2]== PackageManager.PERMISSION_GRANTED ){
                        activity.startActivityForResult(intent,requestCode);
                    }else{
                        //权限拒绝
                        JlaShowToastUtil.showToast(activity,activity.getString(R.string.permission_alert_camera_external_storage));
                    }
                }
            });
        }else{
            activity.startActivityForResult(intent,requestCode);
        }
    }
}
