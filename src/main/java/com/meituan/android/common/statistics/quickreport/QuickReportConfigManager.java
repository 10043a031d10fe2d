/*
 * Holds the quick-report limit config in memory and keeps it in step with the server and an
 * encrypted local file. updateConfig runs on a private single-thread executor. It asks a version
 * endpoint for the current version, url and file name, and downloads the config only when
 * shouldUpdate finds it newer or different. It then stores the config in memory and, encrypted
 * with DESHelper, in a file, and records the fetch time in shared preferences. readConfigToMemory
 * restores the file, and shouldRequestServer uses the recorded time to decide whether a fetch is
 * due.
 */
package com.meituan.android.common.statistics.quickreport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Interface.IEnvironment;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.DESHelper;
import com.meituan.android.common.statistics.utils.FileUtil;
import com.meituan.android.common.statistics.utils.SharedPreferencesHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class QuickReportConfigManager {
    private static class InnerClass {
        private static final QuickReportConfigManager INSTANCE = new QuickReportConfigManager();
    }
    /**
     * Static and volatile so that ColdLaunch and HotLaunch, running on their own threads, see each
     * other's setting. They set it, and it is cleared directly or through UpdateConfigListener.
     */
    public static volatile boolean isLoadingConfig = false;
    private ExecutorService configThread;
    /**
     * The last parsed config, null until a file read or a download succeeds. It is read and
     * written only under this object's lock.
     */
    private ConfigInfo configInfo;

    private QuickReportConfigManager() {
        configThread = Executors.newSingleThreadExecutor();
    }

    public static final QuickReportConfigManager getInstance() {
        return QuickReportConfigManager.InnerClass.INSTANCE;
    }

    /**
     * Callback run on this class's executor when updateConfig ends, whether it fetched, skipped or
     * failed.
     */
    interface UpdateConfigListener {
        void onUpdateFinished();
    }

    /**
     * 拉取MCSEvent配置
     * @param context Context
     * @param env IEnvironment
     */
    public void updateConfig(final Context context, final IEnvironment env, final UpdateConfigListener updateConfigListener) {
        // Running on this class's own executor lets the caller's thread return at once, and the
        // listener fires from here.
        configThread.execute(new Runnable() {
            @Override
            public void run() {
                // 获取配置更新信息
                ConfigVersion configVersion = getConfigVersion(context, env);
                // No version info (env or context missing, app name or version empty, or no data
                // in the reply) ends the run with the fetch time unchanged.
                if (configVersion == null) {
                    if (updateConfigListener != null) {
                        updateConfigListener.onUpdateFinished();
                    }
                } else {
                    int newVersion = configVersion.version;
                    // When the version is current, the else branch only refreshes the fetch time,
                    // which shouldRequestServer measures from next.
                    if (shouldUpdate(configVersion)) { // 需要更新MCSEvent配置
                        final String url = configVersion.url;
                        // An empty url skips the download but still reaches the listener below.
                        // After a download, the fetch time advances only if the encrypted file is
                        // written, so a failed write leaves the old time for shouldRequestServer
                        // to judge.
                        if (!TextUtils.isEmpty(url)) {
                            // 请求MCSEvent配置接口
                            JSONObject response = getConfigInfo(url);
                            if (response == null) {
                                if (updateConfigListener != null) {
                                    updateConfigListener.onUpdateFinished();
                                }
                                return;
                            }
                            // 保存配置到内存
                            saveToMemory(response);
                            // 保存配置到文件
                            if (saveToFile(context, response)) {
                                //更新限时限流拉配置的时间
                                updateConfigTime(context);
                            }
                        }
                    } else {
                        // 更新拉配置的时间
                        updateConfigTime(context);
                    }
                    if (updateConfigListener != null) {
                        updateConfigListener.onUpdateFinished();
                    }
                }
            }
        });
    }

    /**
     *  获取MCSEvent更新信息
     *  返回url，version和filename
     */
    private ConfigVersion getConfigVersion(Context context, IEnvironment env) {
        if (env == null || context == null) return null;
        // Values from env take priority, and AppUtil supplies the application name or version name
        // when env gives none.
        String appName = env.getAppName();
        if (TextUtils.isEmpty(appName)) {
            appName = AppUtil.getApplicationName(context);
        }
        String appVersion = null;
        if (env instanceof AbsEnvironment) {
            appVersion = ((AbsEnvironment) env).getAPP();
        }
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppUtil.getVersionName(context);
        }
        String sdkVersion = "4.14.2";
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(sdkVersion)) {
            return null;
        }
        String url = "https://delivery-config.example/delivery/api/configFile?appName=" + Uri.encode(appName) + "&appVersion=" + Uri.encode(appVersion) + "&platform=Android&sdkVersion=" + Uri.encode(sdkVersion);
        QuickReportConfigVersion configVersion = NetworkController.getQuickReportConfigVersion(url);
        ConfigVersion configVersionInfo = null;
        // A parse error is caught after any fields already set, so a partly filled object can be
        // returned. For example, with version set but url null, updateConfig's empty-url check
        // then skips the download.
        if (configVersion != null && configVersion.data != null && !configVersion.data.isJsonNull()) {
            configVersionInfo = new ConfigVersion();
            try {
                configVersionInfo.version = configVersion.data.getAsJsonObject().get("configVersion").getAsInt();
                configVersionInfo.url = configVersion.data.getAsJsonObject().get("url").getAsString();
                configVersionInfo.fileName = configVersion.data.getAsJsonObject().get("fileName").getAsString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return configVersionInfo;
    }

    // 判断是否需要更新配置, 规则如下
    // 1. 内存为空
    // 2. 新配置的文件名不同
    // 3. 新配置的文件名为空
    // 4. 新的配置版本号大于内存中版本号
    // configInfo可能被修改, 需要加锁
    private synchronized boolean shouldUpdate(ConfigVersion configVersion) {
        // Example: memory holds file name a with cnfver 3. A reply with file a and version 5
        // updates, while version 3 returns false. Any other file name, or an empty one, updates
        // regardless of version.
        if (configInfo == null || TextUtils.isEmpty(configVersion.fileName)
                || !configVersion.fileName.equals(configInfo.getFileName())
                || configInfo.getCnfver() < configVersion.version) {
            return true;
        }
        return false;
    }

    /**
     *  获取MCSEvent配置
     */
    private JSONObject getConfigInfo(String url) {
        // Returns null for an empty body or for text that is not a JSON object, which makes
        // updateConfig end early.
        String response = NetworkController.getQuickReportConfig(url);
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                jsonObject = new JSONObject(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return  jsonObject;
    }

    /**
     * 将拉到的配置保存到内存中
     */
    private void saveToMemory(JSONObject response) {
        if (response != null) {
            // 讲数据缓存到内存
            synchronized (this) {
                configInfo = ConfigInfo.getConfigInfoFromJSON(response);
            }
        }
    }

    /**
     * 将拉取到的配置保存的文件中
     *
     * 1. 加密
     * 2. 写入文件
     */
    private boolean saveToFile(Context context, JSONObject response) {
        if (context == null || response == null) {
            return false;
        }
        // 加密数据
        String encryptResult = DESHelper.encrypt(response.toString());
        // 写入文件
        return FileUtil.writeFile(context, encryptResult);
    }

    /**
     * 更新拉配置的时间
     */
    private void updateConfigTime(Context context) {
        if (context != null) {
            SharedPreferencesHelper.getInstance(context).saveQuickReportConfigTime();
        }
    }

    /**
     * 读本地文件到内存中
     */
    public void readConfigToMemory(Context context) {
        if (context != null) {
            // 从本地读配置数据并解密
            synchronized (this) {
                String result = FileUtil.readFile(context);
                String readResult = DESHelper.decrypt(result);
                // If decrypting yields empty text, configInfo keeps its previous value, and
                // unparsable JSON is logged and likewise leaves it unchanged.
                if (TextUtils.isEmpty(readResult)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(readResult);
                    configInfo = ConfigInfo.getConfigInfoFromJSON(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取数据的接口
     * configInfo可能被修改, 需要加锁
     */
    public synchronized ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * 判断是否需要拉服务端的限时限流配置
     */
    public boolean shouldRequestServer(Context context) {
        long lastTime = SharedPreferencesHelper.getInstance(context).getQuickReportConfigTime();
        // A stored time of 0 means no fetch has been recorded, so a request is due. Otherwise
        // checkOverdue decides from the stored time.
        if (lastTime == 0) {
            return true;
        }
        return com.meituan.android.common.unionid.oneid.util.AppUtil.checkOverdue(lastTime);
    }

    /**
     * Parsed reply of the version endpoint: the config version, the download url and the config's
     * file name.
     */
    private static class ConfigVersion {
        int version;
        String url;
        String fileName;
    }
}
