/*
 * Reports whether the app holds a permission by requiring both the package-manager grant check and
 * the app-ops mode for that permission to allow it. isPermissionGranted rejects a null context or
 * empty name, asks ContextCompat first, and consults checkOpsPermission only when that grant check
 * passes.
 */
package com.dianping.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            Log.d(TAG, "runtime permission check params error");
            return false;
        }

        boolean isGranted = false;
        // 既检查权限，又检查op
        // 先检查权限
        int checkPermission = 0;
        try {
            checkPermission = ContextCompat.checkSelfPermission(context, permission);
        } catch (Exception e) {
            // If the grant check throws, Marshmallow and later treat the permission as denied,
            // while earlier versions treat it as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission = -1;
            } else {
                checkPermission = 0;
            }
        }
        isGranted = checkPermission == PackageManager.PERMISSION_GRANTED;

        // 再检查op
        if (isGranted) {
            isGranted = checkOpsPermission(context, permission);
        }
        return isGranted;
    }

    private static boolean checkOpsPermission(Context context, String permission) {
        boolean isGranted = true;
        int osVersion = Build.VERSION.SDK_INT;
        // Below Marshmallow, when the permission maps to no op, or when anything throws, the
        // result stays true.
        if (osVersion >= Build.VERSION_CODES.M) {
            try {
                AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String op = AppOpsManager.permissionToOp(permission);
                if (op != null) {
                    int status = ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
                    // Any mode other than allowed, such as ignored or default, counts as denied.
                    if (status != AppOpsManager.MODE_ALLOWED) {
                        isGranted = false;
                    }
                }
            } catch (Throwable t) {

            }
        }
        return isGranted;
    }
}
