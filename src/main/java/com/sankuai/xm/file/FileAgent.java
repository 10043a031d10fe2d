/*
 * Process-wide entry point for file transfer. It is a lazily created singleton that owns one core
 * and one common transfer manager and server proxy, chooses cache and download folders, and
 * forwards identity and environment settings to RequestHelper and FileServerConfig. Until init
 * runs, the application context and cache folder stay null, and init does its work only on the
 * first call. getDownloadPath builds a per-file name and places it in an image or file directory.
 */
package com.sankuai.xm.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sankuai.xm.base.util.StorageSettingsUtils;
import com.sankuai.xm.file.proxy.CommonServerProxy;
import com.sankuai.xm.file.proxy.CoreServerProxy;
import com.sankuai.xm.file.proxy.FileServerConfig;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.transfer.CommonTransferManager;
import com.sankuai.xm.file.transfer.CoreTransferManager;
import com.sankuai.xm.file.util.FileUtil;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileAgent {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile FileAgent sInstance;

    private AtomicBoolean mInitialized = new AtomicBoolean(false);

    private CoreTransferManager mCoreTransferManager = null;
    private CoreServerProxy mCoreServerProxy = null;

    private CommonTransferManager mCommonTransferManager = null;
    private CommonServerProxy mCommonServerProxy = null;

    private String mCacheFolder = null;
    private String mDownloadFolder = null;

    private Context mApplicationContext = null;

    private FileAgent() {
        mCoreTransferManager = new CoreTransferManager();
        mCoreServerProxy = new CoreServerProxy();

        mCommonTransferManager = new CommonTransferManager();
        mCommonServerProxy = new CommonServerProxy();
    }

    public static FileAgent getInstance() {
        if (sInstance == null) {
            synchronized (FileAgent.class) {
                if (sInstance == null) {
                    sInstance = new FileAgent();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the first call does the setup; unInit does not clear this flag, so later init calls
        // do nothing.
        if (mInitialized.compareAndSet(false, true)) {
            Context applicationCtx = context.getApplicationContext();

            mCoreTransferManager.init();
            mCommonTransferManager.init();

            mApplicationContext = applicationCtx;

            mCacheFolder = mApplicationContext.getCacheDir().getAbsolutePath();

            // 存储文件缺省路径
            String downloadFolder;
            // External storage is used only when it is mounted and not removable; otherwise the
            // app's internal files dir hosts rhino_files.
            if (Environment.MEDIA_MOUNTED.equals(StorageSettingsUtils.getStorageState(context))
                    && !Environment.isExternalStorageRemovable()) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                downloadFolder = sdcardDir.getPath() + "/rhino_files/";
            } else {
                File filesDir = applicationCtx.getFilesDir();
                downloadFolder = filesDir.getPath() + "/rhino_files/";
            }
            mDownloadFolder = downloadFolder;
        }
    }

    public void unInit() {
        mCoreTransferManager.unInit();
        mCommonTransferManager.unInit();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void setUidAndToken(long uid, String token, String path) {
        RequestHelper.setUidAndToken(uid, token, path);
    }

    /**
     * Example: id -42, name "a.jpg" and extension "x" give "x_a.jpg" and then "x_a_42.jpg"; with
     * no name and no extension the result is "42". The directory follows FileUtil.isPicture on the
     * prefixed name.
     */
    public String getDownloadPath(long id, String fileName, String extension) {
        if (!TextUtils.isEmpty(extension)) {
            fileName = extension + "_" + fileName;
        }
        String suffix;
        if (TextUtils.isEmpty(fileName)) {
            suffix = String.valueOf(Math.abs(id));
        } else {
            // The id goes before the last dot so the extension stays at the end; "a.b.png" with id
            // 7 becomes "a.b_7.png".
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                suffix = String.format(Locale.CHINA, "%s_%s%s", fileName.substring(0, index), Math.abs(id), fileName.substring(index));
            } else {
                suffix = String.format(Locale.CHINA, "%s_%s", fileName, Math.abs(id));
            }
        }
        return FileUtil.isPicture(fileName) ? FileUtil.makePath(FileUtil.getImageDir(), suffix) : FileUtil.makePath(FileUtil.getFileDir(), suffix);
    }

    public void setEnvironment(String environmentName) {
        FileServerConfig.setEnvironment(environmentName);
        // The package name is sent only after init has stored the application context.
        if (mApplicationContext != null) {
            RequestHelper.setPackageName(mApplicationContext.getPackageName());
        }
    }

    public void setAppId(int appId) {
        FileServerConfig.setAppId(appId);
        // The cast keeps the low 16 bits, so 40000 reaches RequestHelper as -25536 while
        // FileServerConfig gets the full int.
        RequestHelper.setAppId((short)appId);
    }

    public void setAppVersion(String appVersion) {
        RequestHelper.setAppVersion(appVersion);
    }

    public String getCacheFolder() {
        return mCacheFolder;
    }

    public String getDownloadFolder() {
        return mDownloadFolder;
    }

    /**
     * A value set before init is overwritten by init's default folder.
     */
    public void setDownloadFolder(String downloadFolder) {
        mDownloadFolder = downloadFolder;
    }

    public CommonTransferManager getCommonTransferManager() {
        return mCommonTransferManager;
    }

    public CoreTransferManager getCoreTransferManager() {
        return mCoreTransferManager;
    }

    public CommonServerProxy getCommonServerProxy() {
        return mCommonServerProxy;
    }

    public CoreServerProxy getCoreServerProxy() {
        return mCoreServerProxy;
    }
}
