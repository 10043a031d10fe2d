package com.dianping.parrot.parrotlib;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.parrot.parrotlib.cache.CacheFactory;
import com.dianping.parrot.parrotlib.callback.ReceiveCallBack;
import com.dianping.parrot.parrotlib.push.PushManager;

import java.io.File;
import java.io.IOException;

public class ParrotLib {

    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 50L;
    private static final String TAG = ParrotLib.class.getSimpleName();


    MApiService service;
    CacheFactory cacheFactory;
    ReceiveCallBack unReadMessageCallBack;

    private String domainUrl = "https://mapi.dianping.com";

    public MApiService service() {
        return service;
    }

    public CacheFactory cacheFactory() {
        return cacheFactory;
    }

    /**
     * 初始化网络服务、缓存目录和推送命令
     *
     * @param service   网络请求服务
     * @param domainUrl 为空时使用默认域名
     */
    public void init(MApiService service, String domainUrl, File cacheFile, String cmdReceiveStr, String cmdRefreshStr, String cmdReadStr) {
        this.service = service;

        if (!TextUtils.isEmpty(domainUrl)) {
            this.domainUrl = domainUrl;
        }
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }
        cacheFactory = new CacheFactory(cacheFile, 1, 1,
                DISK_CACHE_SIZE);
        PushManager.init(cmdReceiveStr, cmdRefreshStr, cmdReadStr);
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setUnReadMessageCallBack(ReceiveCallBack unReadMessageCallBack) {
        this.unReadMessageCallBack = unReadMessageCallBack;
    }

    public ReceiveCallBack unReadMessageCallBack() {
        return unReadMessageCallBack;
    }

    public void clearCache() {
        if (cacheFactory != null) {
            try {
                cacheFactory.clearCache();
            } catch (IOException e) {
                Log.e(TAG, "clear cache error!!!");
            }
        }
    }

    public boolean clearCache(String key) {
        boolean result = false;
        if (cacheFactory != null) {
            try {
                result = cacheFactory.clearCache(key);
            } catch (IOException e) {
                Log.e(TAG, "clear cache " + key + " error!!!");
            }
        }
        return result;
    }

    public static class BellLibHolder {
        public static ParrotLib instance = new ParrotLib();
    }

    /**
     * 获取ParrotLib的单例
     *
     * @return 单例
     */
    public static ParrotLib getInstance() {
        return BellLibHolder.instance;
    }

}
