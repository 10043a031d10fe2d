/*
 * Builds the inner JSON record for one upload, made of a timestamp and the Base32 file content for
 * each instance plus device and app details kept in static fields. init(Context) fills the static
 * fields and must run before getJson for them to appear; before that they are null or false, and
 * isMainProcess is true. Every instance shares the static values, and each init call overwrites
 * them.
 */
package com.meituan.android.common.locate.log.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//本类作用，用于 和服务器的交互中间层，给予模板
// 只类似于壳子

/**
 * time,
 * phone_model,
 * system_version,
 * UserID,
 * UUID,
 * IMEI,
 * sdk_version,
 * logger_version,
 * content,
 * isDebug,
 * packageInfo,
 * isMainProc
 */
public class LogUploadContentModel {

    //日志格式输出版本号
    public static final String LOGER_FORMAT_VERSION = "1.6";

    /**
     * These static fields are shared by all instances and set only through init in this class.
     */
    private static String phone_model;
    private static String system_version;
    private static String UserID;
    private static String UUID;
    private static String IMEI;
    private static String sdk_version;
    private static String logger_version;
    private static boolean isDebug;

    private static String packageInfo;
    /**
     * Defaults to true until init asks ProcessInfoProvider.
     */
    private static boolean isMainProcess = true;

    //时间，
    private String time;
    //每一次上传的日志文件内容，其余的补充信息（uuid，userid，system_version之类）是固定的
    private String UploadFileInfo;


    /**
     * The timestamp records when the upload record was built, in a fixed pattern with
     * Locale.CHINA.
     */
    public LogUploadContentModel(String uploadFileContent) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        time = df.format(new Date());
        this.UploadFileInfo = uploadFileContent;
    }

    @SuppressLint("MissingPermission")
    public static void init(Context c) {

        phone_model = Build.MODEL;

        system_version = Build.VERSION.RELEASE;

        isDebug = LocationUtils.isBuildConfigDebug(c);

        logger_version = LOGER_FORMAT_VERSION;

        // getDeviceId can throw, for example when the phone-state permission is missing; on
        // failure IMEI keeps its old value, which is null on the first call.
        try { // 可能引发crash
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        } catch (Throwable e) {

        }

        packageInfo = getPackageInfo(c);

        isMainProcess = ProcessInfoProvider.getInstance(c).isInMainProcess();
    }

    /**
     * Fields holding null are left out by putOpt, while the two booleans are always written; the
     * result is null if building fails.
     */
    public String getJson() {

        JSONObject holder = new JSONObject();

        String json;

        try {

            holder.putOpt("time", time);
            holder.putOpt("phone_model", phone_model);
            holder.putOpt("system_version", system_version);
            holder.putOpt("UserID", UserID);
            holder.putOpt("UUID", UUID);
            holder.putOpt("IMEI", IMEI);
            holder.putOpt("sdk_version", sdk_version);
            holder.putOpt("logger_version", logger_version);
            holder.putOpt("content", UploadFileInfo);
            holder.putOpt("isDebug", isDebug);
            holder.putOpt("packageInfo", packageInfo);
            holder.putOpt("isMainProc", isMainProcess);

            json = holder.toString();
        } catch (JSONException e) {
            LogUtils.log(getClass(), e);
            json = null;
        }

        return json;
    }

    /**
     * Returns "packageName:versionName", for example "com.example.app:2.0". The name comes from
     * the application context, while the lookup uses the given context's package name; on any
     * failure it returns null, and getJson then leaves packageInfo out.
     */
    private static String getPackageInfo(Context context) {

        String packageInfoStr;

        String packageName = context.getApplicationContext().getPackageName();

        PackageManager pm = context.getPackageManager();

        try {

            packageInfoStr = packageName + ":" + pm.getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (Throwable e) {
            packageInfoStr = null;
            LogUtils.log(LogUploadContentModel.class, e);
        }

        return packageInfoStr;
    }
}
