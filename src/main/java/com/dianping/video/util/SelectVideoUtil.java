/*
 * Stores video picking limits in public static fields, then starts either a file picker or a
 * recording screen for a result. Each call to selectVideo or selectAddVideo overwrites the flags
 * and, for positive or non-empty arguments, the limits and suffix list, so values left by one call
 * remain for the next. selectAddVideo also checks camera and audio permission before routing
 * through gotoSelectVideo, and secondTOString formats a second count for display.
 */
package com.dianping.video.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.TextUtils;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.video.activity.SelectVideoActivity;
import com.dianping.video.shopshortvideo.ui.RecordShortVideoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectVideoUtil {
    /**
     * Default request code callers can pass as reqCode so the result arrives back in the calling
     * activity's onActivityResult.
     */
    public static final int REQ_UPLOAD_VIDEO = 201;
    /**
     * Default maximum length of 10 seconds, replaced only when a caller passes a positive maxSec.
     */
    public static int maxSec =10;// s
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static int maxSize = 50*1024*1024;//限制50M
    public static int minSec = 1;
    //是否支持编辑
    public static boolean editAble = true;
    //是否支持压缩
    public static boolean compressAble = true;
    /**
     * 选择视频的时候支持的文件类型
     */
    public static List<String> mSupportSuffix  =  Arrays.asList(
            new String[]{"*.mp4","*.mov","*.3gp","*.3g2"});
    /**
     * 选择视频
     * @param activity
     * @param maxSec  单个视频限制时长
     * @param compressAble 是否支持压缩
     * @param edit 是否支持文件编辑
     * @param maxSize 单个视频大小限制
     * @param suffix 选择视频的时候支持的文件类型 多个用逗号分隔例如：“mp4,mov,3gp,3g2”
     * @param reqCode 请求码
     */
    public static void selectVideo(Activity activity,int maxSec,boolean edit,boolean compressAble , int  maxSize , String suffix, int reqCode) {
        // A zero or negative maxSec keeps whatever value an earlier call or the default left,
        // because these static fields are never reset.
        if(maxSec > 0){
            SelectVideoUtil.maxSec  = maxSec;
        }
        // Unlike the numeric limits, the edit and compress flags are overwritten on every call.
        SelectVideoUtil.editAble = edit;
        SelectVideoUtil.compressAble = compressAble;
        if(maxSize > 0) {
            SelectVideoUtil.maxSize = maxSize;
        }
        // A null or empty suffix keeps the previous list; otherwise a fresh list replaces it.
        if (!TextUtils.isEmpty(suffix)) {
            mSupportSuffix = new ArrayList<>();
            // For example "mp4,,mov" splits into "mp4", "" and "mov", and the empty entry is
            // skipped. Entries are stored as given, without the "*." form of the defaults and
            // without trimming, so "mp4, mov" yields " mov".
            String[] split = suffix.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    mSupportSuffix.add( split[i]);
                }
            }
        }
        // No extras are attached, so the picker gets nothing from this call but the request code.
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        activity.startActivityForResult(intent , reqCode);
    }
    /**
     * 选择视频
     * @param activity
     * @param mode
     * @param maxSec  单个视频限制时长
     * @param compressAble 是否支持压缩
     * @param edit 是否支持文件编辑
     * @param maxSize 单个视频大小限制
     * @param suffix 选择视频的时候支持的文件类型 多个用逗号分隔例如：“mp4,mov,3gp,3g2”
     * @param minSec  最小录制时长限制
     * @param reqCode 请求码
     */
    public static void selectAddVideo(final Activity activity, final int mode, int maxSec, boolean edit, boolean compressAble, int maxSize, String suffix, int minSec, final int reqCode) {
        if(maxSec > 0){
            SelectVideoUtil.maxSec  = maxSec;
        }
        if(minSec > 0){
            SelectVideoUtil.minSec  = minSec;
        }
        // With maxSec 10 and minSec 15 only a toast appears; the method still goes on and
        // launches.
        if(SelectVideoUtil.maxSec < SelectVideoUtil.minSec){
            JlaShowToastUtil.showToast(activity,"视频最大限制时长小于最小限制时长");
        }
        SelectVideoUtil.editAble = edit;
        SelectVideoUtil.compressAble = compressAble;
        if(maxSize > 0) {
            SelectVideoUtil.maxSize = maxSize;
        }
        if (!TextUtils.isEmpty(suffix)) {
            mSupportSuffix = new ArrayList<>();
            String[] split = suffix.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    mSupportSuffix.add( split[i]);
                }
            }
        }
        //如果是拍摄 先检测权限是否打开
        if (mode == 1 && !JlaPermissionHelper.hasCameraAudioPermission()) {
            // Mode 1 means recording. Without permission, the launch happens only inside the
            // asynchronous callback, and if the request is denied, nothing is started.
            JlaPermissionHelper.requestCameraAudioPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int permissonRequestCode, String[] strings, int[] grantResults) {
                    // Both requested permissions must be granted before the recording screen
                    // opens.
                    if (grantResults[0]== PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED ) {
                        gotoSelectVideo(activity, mode, reqCode);

                    }
                }
            });

        } else {
            // Reached for any mode other than 1, or when permission is already held.
            gotoSelectVideo(activity, mode, reqCode);
        }

    }

    /**
     * Picks the recording activity for mode 1 and the picker otherwise. It sets no limits and
     * checks no permission, so callers must handle both first.
     */
    public static void gotoSelectVideo(Activity activity, int mode, int reqCode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        if(mode == 1){
            //录制
            intent = new Intent(activity, RecordShortVideoActivity.class);
        }
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * For 125 this gives min 2 and sec 5, so "2分钟5秒"; 120 gives "2分钟". 0 or any negative input
     * yields an empty string, since neither part is positive.
     */
    public static String secondTOString(int second){
        int min = second/60 ;
        int sec = second%60 ;
        StringBuilder stringBuilder = new StringBuilder();
        if(min>0){
            stringBuilder.append(min+ "分钟");
        }
        if(sec>0){
            stringBuilder.append(sec+ "秒");
        }
        return stringBuilder.toString();
    }
}
