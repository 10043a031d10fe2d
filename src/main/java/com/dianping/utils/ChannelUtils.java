/*
 * Reads channel data that the walle library stores inside the installed APK file located via
 * ApplicationInfo.sourceDir. The channel falls back to "merchanthudu" when no info can be read.
 * Extra info is an empty string when the info or its extras map is absent.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;

public class ChannelUtils {
    private static final String DEFAULT_CHANNEL = "merchanthudu";

    public static String getChannel(Context context) {
        ChannelInfo channelInfo = getChannelInfo(context);
        return channelInfo == null ? DEFAULT_CHANNEL : channelInfo.getChannel();
    }

    @Nullable
    private static ChannelInfo getChannelInfo(Context context) {
        ChannelInfo channelInfo = null;
        String apkPath = getApkPath(context);
        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            if (apkFile.exists()){
                channelInfo = ChannelReader.get(apkFile);
            }
        }
        return channelInfo;
    }

    public static String getExtraInfo(Context context, String key) {
        ChannelInfo channelInfo = getChannelInfo(context);
        // When the extras map exists but lacks the key, the map's get result, typically null, is
        // returned instead of the empty string.
        return channelInfo == null || channelInfo.getExtraInfo() == null ? "" : channelInfo.getExtraInfo().get(key);
    }

    @Nullable
    private static String getApkPath(@NonNull Context context) {
        String path = "";
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // A thrown error leaves "" and a missing ApplicationInfo gives null; getChannelInfo
            // treats both as empty and skips reading.
            path = applicationInfo == null ? null : applicationInfo.sourceDir;
        } catch (Throwable e) {
        }
        return path;
    }
}
