/*
 * Checks runtime permissions of the current process and dispatches to a granted or a denied
 * callback. Each single-permission helper routes through checkSelfPermission, which asks the
 * Context about this process's pid and uid. handlePermission collects the permissions that are not
 * granted and, if there are any, passes them to the denied task and runs it; otherwise it runs the
 * granted callback.
 */
package com.sankuai.xm.base.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;

public class PermissionUtils {
    //检查读取设备信息权限权限
    public static boolean checkSelfPhoneStatePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            // A null or empty permission throws here instead of returning false.
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    //检查读取AudioRecord权限
    public static boolean checkSelfAudioRecordPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSelfCameraPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkSelfStoragePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkSelfCallPhonePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.CALL_PHONE);
    }

    public static void handlePermission(Context context, String[] permissions, Runnable grantedRunnable, PermissionDeniedTask deniedRunnable) {
        // Any missing argument returns silently, so neither callback runs.
        if (permissions == null || permissions.length == 0 || grantedRunnable == null || deniedRunnable == null) {
            return;
        }

        //SDK版本大于等于23(Android6.0)才需要检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Duplicates in the input are kept, so a repeated ungranted permission appears twice.
            ArrayList<String> needPermission = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    needPermission.add(permission);
                }
            }
            //有需要权限,则执行被拒绝的回调
            if (!needPermission.isEmpty()) {
                // The list is set before run so the task can read it. Example: for CAMERA and
                // RECORD_AUDIO with only CAMERA granted, the list is [RECORD_AUDIO] and only the
                // denied task runs.
                deniedRunnable.setNeedGrantedPermissions(needPermission);
                deniedRunnable.run();
            } else {
                grantedRunnable.run();
            }
        } else {
            grantedRunnable.run();
        }
    }
}
