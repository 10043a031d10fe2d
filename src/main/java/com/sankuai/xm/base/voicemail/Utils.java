/*
 * Small helpers: a random UUID string, a permission check, and path joining.
 */
package com.sankuai.xm.base.voicemail;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import java.util.UUID;

public class Utils {

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean checkSelfAudioRecordPermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        // Unlike the other checkSelfPermission, this returns false for a null context or an empty
        // permission instead of throwing.
        return context != null && !TextUtils.isEmpty(permission) &&
                context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds a slash when needed, then the filename. For example, ("a", "b") gives "a/b" and ("a/",
     * "") gives "a/". An empty or null folder is returned unchanged, and its filename is dropped.
     */
    public static String makePath(String folder, String filename) {
        if (!TextUtils.isEmpty(folder)) {
            if (!folder.endsWith("/")) {
                folder += "/";
            }
            if (!TextUtils.isEmpty(filename)) {
                folder += filename;
            }
        }
        return folder;
    }
}
