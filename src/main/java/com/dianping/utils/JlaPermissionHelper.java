/*
 * Checks and requests Android runtime permissions for camera, microphone, storage, calendar and
 * contacts, and checks notifications or opens their settings page. Each has* method asks
 * PermissionCheckHelper whether every named permission is granted to the application context. Each
 * request* method hands PermissionCheckHelper a request code, the permissions and a parallel array
 * of prompt texts, and the result goes to the caller's PermissionCallbackListener. The methods
 * share no state, so a caller checks first and requests only when the check returns false.
 */
package com.dianping.utils;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.dianping.app.DPApplication;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.util.PermissionCheckHelper.PermissionCallbackListener;

/**
 * @link{JlaPermissionHelper} is used to check and request runtime permissions
 */
public class JlaPermissionHelper {

    /**
     * The generic check stands for the camera permission alone and pairs with requestPermission
     * below.
     */
    public static synchronized boolean hasPermission() {
        return JlaPermissionHelper.hasCameraPermission();
    }

    public static void requestPermission(PermissionCallbackListener callback) {
        JlaPermissionHelper.requestCameraPermission(callback);
    }

    public static synchronized boolean hasCameraAudioPermission() {

        // Both permissions must be granted; if only one is granted this returns false, and the
        // caller asks for both again.
        boolean pmCamera = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean pmAudio = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.RECORD_AUDIO);
        return pmCamera && pmAudio;
    }

    public static void requestCameraAudioPermission(PermissionCallbackListener callback) {

        // The prompt array matches the permission array in length, with the text in the first
        // entry only and empty strings after it.
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 425,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, new String[]{"要允许麦克风和相机权限", ""}, callback);
    }

    public static synchronized boolean hasStorageCameraPermission() {

        boolean pmCamera = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
        boolean pmWrite = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean pmRead = PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // True only when camera, write storage and read storage are all granted.
        return pmCamera && pmWrite && pmRead;
    }

    public static void requestStorageCameraPermission(PermissionCallbackListener callback) {

        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 425,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new String[]{
                        "要允许存储和相机权限", "", ""}, callback);
    }

    public static synchronized boolean hasCameraPermission() {

        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(PermissionCallbackListener callback) {

        // A single permission with a single prompt text.
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 423,
                new String[]{Manifest.permission.CAMERA}, new String[]{"要允许相机权限"}, callback);
    }

    public static synchronized boolean hasStoragePermission() {

        // Checks only WRITE_EXTERNAL_STORAGE, while requestStoragePermission asks for read and
        // write together.
        return PermissionCheckHelper.isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(PermissionCallbackListener callback) {

        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 523, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new String[]{"要允许存储权限", ""}, callback);
    }

    public static synchronized boolean hasCalendarPermission() {
        // Both read and write calendar access must be granted for true.
        return PermissionCheckHelper.instance().isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_CALENDAR)
                && PermissionCheckHelper.instance().isPermissionGranted(DPApplication.instance(), Manifest.permission.WRITE_CALENDAR);
    }

    public static void requestCalendarPermission(PermissionCallbackListener callback) {
        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 396,
                new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, new String[]{"要允许日历权限", ""}, callback);
    }


    public static synchronized boolean hasContactsPermission() {
        return PermissionCheckHelper.instance().isPermissionGranted(DPApplication.instance(), Manifest.permission.READ_CONTACTS);
    }

    public static void requestContactsPermission(PermissionCallbackListener callback) {

        PermissionCheckHelper.instance().requestPermissions(DPApplication.instance(), 2,
                new String[]{Manifest.permission.READ_CONTACTS}, new String[]{"要允许联系人权限"}, callback);

    }

    /**
     * Notifications are not a runtime permission, so this only reads the app-level setting and
     * there is no dialog to request it; requestNotifications opens the settings page instead.
     */
    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(DPApplication.instance()).areNotificationsEnabled();
    }

    public static void requestNotifications() {

        Intent intent = new Intent();
        // Needed because the activity is started from the application context rather than from an
        // activity; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later have a system action for the app details screen, addressed by a package:
        // URI built from this app's package name; older releases get an explicit settings
        // component with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", DPApplication.instance().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", DPApplication.instance().getPackageName());
        }
        DPApplication.instance().startActivity(intent);
    }

}
