/*
 * Lazily created singleton holding upload settings: channel identifiers, size and quality limits,
 * the service used for requests, and a private folder for upload files. ensureInit initializes the
 * base environment first. On its first call with a non-null context, it then stores an
 * application-level context and creates the folder.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

import java.io.File;

/**
 * 图片上传环境全局参数
 */
public class IMUploadEnvironment {

    public static final int UPLOAD_CHANNEL_MT = 0;

    public static final int UPLOAD_CHANNEL_QCLOUD = 1;

    public static final int IMAGE_SIDE_LENGTH_LIMIT = 4096;

    public Context applicationContext;

    public File uploadRootFolder;

    public MApiService mApiService;

    public int globalMaxUploadWidth = 2048; // 全局最大的图片宽度
    public int globalMaxUploadHeight = 2048; // 全局最大的图片高度
    public int globalUploadCompressedQuality = 85; // 全局处理压缩质量

    public boolean inited = false;

    private IMUploadEnvironment() {

    }

    /**
     * holder模式的单例
     */
    private static class IMUploadEnvironmentInnerClass {
        static final IMUploadEnvironment
                INSTANCE = new IMUploadEnvironment();
    }

    public static IMUploadEnvironment getInstance() {
        return IMUploadEnvironmentInnerClass.INSTANCE;
    }

    /**
     * 初始化
     */
    public void ensureInit(Context context) {
        IMBaseEnvironment.getInstance().ensureInit(context);
        // Guarded by inited rather than by the context field, so setup runs only once even if the
        // application context came back null.
        if (!inited
                && context != null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            // getDir creates the folder in the app's private storage if it is missing; it uses the
            // passed context, not applicationContext.
            uploadRootFolder = context.getDir("upload", Context.MODE_PRIVATE);
            inited = true;
        }
    }

    public MApiService getMApiService() {
        return mApiService;
    }

    public void setMApiService(MApiService mApiService) {
        this.mApiService = mApiService;
    }
}
