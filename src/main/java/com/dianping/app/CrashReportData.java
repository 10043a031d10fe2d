/*
 * Supplies the values a crash-report library reads through BaseCrashReportData: a settable app id,
 * the debug flag, a JSON object of user and device details, the registered schema list and the
 * dpid. The user-info JSON is one shared object: setUserInfo adds caller keys, and each
 * getUserInfo call re-puts its fixed keys on top. Two static helpers read a mapid from assets once
 * and cache it, and pull a suffix out of an APK META-INF entry name.
 */
package com.dianping.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import com.dianping.crashreport.init.BaseCrashReportData;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.util.SchemaHelper;
import com.dianping.utils.ChannelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportData implements BaseCrashReportData {

    /**
     * Static, so setAppId on any instance changes the value every instance returns; it is null
     * until set.
     */
    private static String APP_ID;
    /**
     * Caller keys from setUserInfo stay here across calls, but getUserInfo overwrites any caller
     * key with the same name as one of its fixed keys.
     */
    private JSONObject userInfo = new JSONObject();
    /**
     * Set even when reading fails, so a failed first read makes getMapid return "" for the rest of
     * the process.
     */
    private static boolean mapidInited = false;
    private static String mapid = "";

    /**
     * crash report的appId
     */
    @Override
    public String getAppId() {
        return APP_ID;
    }

    /**
     * 设置crash report的appId
     */
    public void setAppId(String APP_ID) {
        // Assigns the static field through the instance, not per-object state.
        this.APP_ID = APP_ID;
    }


    /**
     * 是否为debug模式
     */
    @Override
    public boolean isDebug() {
        return Environment.isDebug();
    }

    public Application getApplication() {
        return DPApplication.instance();
    }

    /**
     * 收集附加到crash report的用户信息
     */
    @Override
    public JSONObject getUserInfo() {
        // Each key has its own try block so one failing source does not stop the others; a failed
        // key keeps its earlier value or stays absent.
        try {
            userInfo.put("mapId", ChannelUtils.getExtraInfo(DPApplication.instance(), "hash"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String appVersion = Environment.versionName();
            // For example, version "1.0" in a debug build is stored as "1.0_debug".
            if (Environment.isDebug()) {
                appVersion += "_debug";
            }
            userInfo.put("appVersion", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("unionId", StatisticManager.getInstance().getUnionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("user-agent", Environment.mapiUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("deviceid", Environment.deviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("dpid", getDpid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("sessionid", Environment.sessionId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("cityid", DPApplication.instance().city());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("token", DPApplication.instance().accountService().token());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("network", new NetworkInfoHelper(DPApplication.instance()).getNetworkInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            userInfo.put("buildNumber", Environment.buildNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared field itself, so later changes to it by the caller or by this class
        // are seen by both.
        return userInfo;
    }

    /**
     * 获取schemas
     */
    @Override
    public String getSchemas() {
        String schemas = "";
        // Every schema is followed by a newline, including the last; an empty list yields "".
        for (String url : SchemaHelper.listSchemaAll) {
            schemas += url + "\n";
        }
        return schemas;
    }


    public String getDpid() {
        String dpid = null;
        // Tries "mapi_original" first and falls back to "mapi" only when that is not a
        // DefaultMApiService; if neither matches, the result is null.
        Object mapiServiceOrig = DPApplication.instance().getService("mapi_original");
        if (mapiServiceOrig instanceof DefaultMApiService) {
            dpid = ((DefaultMApiService) mapiServiceOrig).getDpid();
        } else {
            Object mapiServiceIntercepted = DPApplication.instance().getService("mapi");
            if (mapiServiceIntercepted instanceof DefaultMApiService) {
                dpid = ((DefaultMApiService) mapiServiceIntercepted).getDpid();
            }
        }
        return dpid;
    }

    /**
     * A JSONException on one key is printed and skipped, and the remaining keys are still copied.
     */
    public void setUserInfo(Map<String, String> infos) {
        Set<String> keySet = infos.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                userInfo.put(key, infos.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 从assets中的appmapid.txt读取mapid，只读取一次
     */
    public static String getMapid() {
        if (!mapidInited) {
            InputStream ins = null;
            try {
                AssetManager am = DPApplication._instance().getAssets();
                ins = am.open("appmapid.txt");
                // Uses only the first read of up to 256 bytes, so longer content or a short read
                // is cut off; bytes are decoded with the platform default charset.
                byte[] buff = new byte[256];
                int l = ins.read(buff);
                if (l > 0)
                    mapid = new String(buff, 0, l);
            } catch (Exception e) {
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mapidInited = true;
        }
        return mapid;
    }

    /**
     * 在APK中查找名为 META-INF/{flag}_xxx 的条目，返回xxx部分
     */
    public static String getMetaInfo(String flag, Context context) {
        String result = "";
        // For example, flag "channel" and entry "META-INF/channel_abc" give "abc"; the first
        // matching entry wins, and "" is returned if none matches or the APK cannot be read.
        final String start_flag = "META-INF/" + flag + "_";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // The match uses contains, so the prefix may appear anywhere in the name, and
                // replace removes every occurrence of it.
                if (entryName.contains(start_flag)) {
                    result = entryName.replace(start_flag, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
