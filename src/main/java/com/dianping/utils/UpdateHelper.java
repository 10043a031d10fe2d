/*
 * Runs the in-app upgrade prompt from values in the config service dump: target and expired
 * version names, release note, download URL or page, and APK MD5. One shared instance keeps the
 * dialog and the download flags across calls. checkUpdate shows the dialog only when the
 * configured version compares above the running one. When the running build counts as expired, the
 * dialog has no cancel button and stays open after confirm. On confirm, a cached APK whose MD5
 * matches is installed; otherwise the download service starts or the download page opens.
 */
package com.dianping.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.configservice.ConfigService;
import com.dianping.download.DefaultDownloadService;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateHelper {

    private final String TAG = UpdateHelper.class.getName();

    /**
     * Set when a download is started; within this class it is never set back to false.
     */
    private boolean isUpdating = false;
    private boolean forceUpdating = false;// 强制升级

    private AlertDialog updateDialog;
    private static UpdateHelper _instance;
    private int notificationLogo = R.drawable.merlogo;
    private ConfigService configService;

    /**
     * Public and static, so code outside can set it. A forced confirm then starts a new download
     * even while isUpdating is true.
     */
    public static boolean isCancle = false;

    private UpdateHelper(ConfigService configService) {
        this.configService = configService;
    }

    public static UpdateHelper instance(ConfigService configService) {

        // The first call's service is kept. Later non-null arguments replace it, and a null keeps
        // the current one.
        if (_instance == null) {
            _instance = new UpdateHelper(configService);
        } else if (configService != null) {
            _instance.configService = configService;
        }

        return _instance;

    }

    public UpdateHelper setNotificationLogo(int notificationLogo) {
        this.notificationLogo = notificationLogo;
        return this;
    }

    public int getNotificationLogo() {
        return notificationLogo;
    }

    public String versionNote() {
        return configService.dump().optString("versionNote", "");
    }

    public String downloadUrl() {
        String downKey = "downUrl";
        // The cosmetology build reads its APK URL from a separate config key.
        if("mtdpposCosmetology".equals(Environment.source())){
            downKey = "downUrlCosmetology";
        }
        return configService.dump().optString(downKey, "");
    }

    public String downloadPage() {
        return configService.dump().optString("downPageUrl", "");
    }

    public boolean isVersionExpired() {
        // A positive comparison of expiredVersionName against the running version marks this build
        // as expired, which makes the dialog forced.
        return AndroidUtils.compareVersion(expiredVersionName(), Environment.versionName()) > 0;
    }

    public boolean isNeedUpdate() {
        return AndroidUtils.compareVersion(versionName(), Environment.versionName()) > 0;
    }

    public String versionName() {
        return configService.dump().optString("versionName", "");
    }

    public String expiredVersionName() {
        return configService.dump().optString("expiredVersionName", "");
    }

    public String apkMd5() {
        return configService.dump().optString("apkMd5", "");
    }

    public void showUpdateDialog(final Context context) {

        // The dialog needs a live Activity as its owner; anything else is ignored silently.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the showing flag, so the dialog dismisses normally after the cancel
                // button.
                canCloseDialog(dialog, true);
            }
        };

        final DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the flag makes the dismiss that follows a button click do nothing, so a
                // forced dialog stays up.
                if (forceUpdating) {
                    // 强制升级时阻止对话框关闭
                    canCloseDialog(dialog, false);
                }
                // True only if the download URL and the MD5 are configured, the cached file
                // exists, and its digest matches.
                if (checkMd5(context)) {
                    gotoInstall(context, apkFile(context));
                } else if (!TextUtils.isEmpty(downloadUrl())) {
                    // Both branches show the same toast. Only a forced, uncancelled download that
                    // is already running returns without starting another one.
                    if (isUpdating && forceUpdating && !isCancle) {
                        Toast.makeText(context, "\u70b9\u5c0f\u8bc4\u6b63\u5e2e\u60a8\u706b\u901f\u66f4\u65b0\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(context, "\u70b9\u5c0f\u8bc4\u6b63\u5e2e\u60a8\u706b\u901f\u66f4\u65b0\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85", Toast.LENGTH_SHORT).show();
                        DefaultDownloadService.serviceStart(context, downloadUrl(), AndroidUtils.getCacheDirectory(context),
                                getNotificationLogo());
                        isUpdating = true;
                        isCancle = false;

                    }
                } else if (!TextUtils.isEmpty(downloadPage())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPage()));
                    context.startActivity(intent);
                }
            }

        };

        try {
            // The earlier dialog is closed only while its owner activity is still alive; any error
            // is printed and ignored.
            if (updateDialog != null && updateDialog.isShowing() && updateDialog.getOwnerActivity() != null
                    && !updateDialog.getOwnerActivity().isFinishing()) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isVersionExpired()) {
            forceUpdating = true;
            updateDialog = DialogUtils.showAlert(context, versionNote(), "\u7248\u672c\u66f4\u65b0", "\u786e\u5b9a", false, oklistener);
            updateDialog.setOwnerActivity((Activity) context);
        } else {
            forceUpdating = false;
            updateDialog = DialogUtils.showAlert(context, versionNote(), "\u7248\u672c\u66f4\u65b0", "\u786e\u5b9a", "\u53d6\u6d88", false, oklistener, cancellistener);
            updateDialog.setOwnerActivity((Activity) context);
        }
        // Back and outside taps cannot close either variant; only the buttons act.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    public void checkUpdate(Context context) {
        if (isNeedUpdate())
            showUpdateDialog(context);
    }


    private File apkFile(Context context) {
        // 安装包
        String installPath = AndroidUtils.getCacheDirectory(context).getPath();
        String installName = downloadUrl().substring(downloadUrl().lastIndexOf("/") + 1);

        File file = new File(installPath + "/" + installName);
        // Null when nothing has been downloaded yet, which makes the MD5 check fail.
        return file.exists() && file.isFile() ? file : null;
    }

    private boolean checkMd5(final Context context) {
        if (TextUtils.isEmpty(downloadUrl()) || TextUtils.isEmpty(apkMd5())) {
            return false;
        }
        return checkMD5(apkMd5(), apkFile(context));
    }

    private boolean checkMD5(String md5, File updateFile) {

        if (TextUtils.isEmpty(md5) || updateFile == null) {

            DSLog.e(UpdateHelper.class.getSimpleName(), "MD5 string empty or updateFile null");
            return false;

        }

        String calculatedDigest = getMD5OfFile(updateFile);
        if (TextUtils.isEmpty(calculatedDigest)) {
            return false;
        }

        // The comparison ignores case, so upper-case hex in the config still matches.
        return calculatedDigest.equalsIgnoreCase(md5);

    }

    private String getMD5OfFile(File updateFile) {
        InputStream is = null;
        String output = "";
        try {
            byte[] buffer = new byte[8192];
            int read;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(updateFile);
            // Reads in 8192-byte chunks until read returns 0 or -1.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] bytes = digest.digest();
            output = new BigInteger(1, bytes).toString(16);
            // BigInteger drops leading zero digits, so the hex is padded back to 32 characters. A
            // digest starting with byte 0x0a gives 31 digits, and one "0" is added in front.
            output = String.format("%32s", output).replace(' ', '0');
        } catch (NoSuchAlgorithmException e) {
            DSLog.e("", "Exception while getting digest", e);
        } catch (IOException e) {
            DSLog.e(e.getLocalizedMessage());
        } finally {
            close(is);
        }
        // An empty result on any error makes checkMD5 treat the file as not matching.
        return output;
    }

    private static void close(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                DSLog.e(e.getLocalizedMessage());
            }
        }
    }

    private void gotoInstall(Context context, File file) {
        if (file != null) {
            // Makes the file readable by others (mode 644) through a chmod process that is not
            // waited on.
            checkmod("644", file.getAbsolutePath());
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setAction(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, DPApplication.instance().getPackageName()
                        + ".fileprovider", file);
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK was added
            // above.
            DPApplication.instance().startActivity(intent);

        }
    }

    private void checkmod(String permission, String path) {
        try {
            String[] command = new String[]{"chmod", permission, path};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            DSLog.e(TAG, e.getMessage());
        }
    }

    private void canCloseDialog(DialogInterface dialogInterface, boolean close) {
        try {
            // Dialog.dismiss returns early while mShowing is false. Writing this field on the
            // dialog's superclass therefore decides whether a button click closes the dialog.
            // Failures are only printed.
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
