/*
 * Singleton that reads and refreshes the module configuration. Reads are delegated to
 * ModuleHelper, and refreshes go out as a network request handled by this class's callbacks. init
 * must supply a Context and MApiService before sync sends anything. On success, onRequestFinish
 * stores the config in the file cache under the current version code, deletes the previous
 * version's file and clears the memory cache. syncTimer throttles refreshes by mInternalTime,
 * measured from the last successful store.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 模块链的管理类
 */

public class ModuleManager implements RequestHandler<MApiRequest, MApiResponse> {

    private static ModuleManager mInstance;

    /**
     * Set by init. It is used by the getVersionCode fallback, by sendRequest and by the preference
     * writes in the callback.
     */
    private Context        mContext;

    //Mapi管家
    private MApiService     mMapiService;

    //模块配置的request
    private MApiRequest     mRequest;

    // 3600000l = 60l*1000*60 ==》 60分钟内隔之内不再进行网络刷新
    private long               mLastSyncTime = 0;

    /**
     * Minimum gap between refreshes in syncTimer. It defaults to one hour and can be changed with
     * setInternalTime.
     */
    private long               mInternalTime = INTERNAL_WAIT_TIME;

    /**
     * 默认模块配置更新延迟时间3600000 毫秒
     */
    private static final long  INTERNAL_WAIT_TIME = 3600000;

    //用于标记version code 支持外部使用
    private int versionCode = -1;

    private ModuleManager() {
    }

    public static synchronized ModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new ModuleManager();
        }
        return mInstance;
    }

    /**
     * 设置application context 和mapi 管家
     */
    public ModuleManager init(Context context, MApiService mapiService) {
        this.mMapiService = mapiService;
        this.mContext = context;

        return this;
    }

    /**
     * Overrides the package version code; setting -1 restores the fallback.
     */
    public void setVersionCode(int versionCode){
        this.versionCode = versionCode;
    }

    /**
     * If no override is set, this returns the package versionCode, or 0 if ModuleUtils cannot read
     * it.
     */
    public int getVersionCode(){
        if(versionCode != -1){
            return versionCode;
        }
        return ModuleUtils.getVersionCode(mContext);
    }

    /**
     * 同步刷新请求模块配置信息
     */
    public void sync() {
        // A silent no-op until init has supplied both values.
        if (mMapiService == null || mContext == null) {
            return;
        }
        sendRequest();
    }

    /**
     * 有时间限制的刷新请求模块配置信息
     */
    public void syncTimer() {
        // mLastSyncTime starts at 0, so the first call always syncs. It changes only after a
        // successful store, so failed requests do not delay a retry. With the default interval, a
        // call made 30 minutes after a store is skipped.
        if (hasWaitForEnoughTime()) {
            sync();
        }
    }

    /**
     * 设置刷新模块链的时间间隔
     */
    public void setInternalTime(long internalTime) {
        mInternalTime = internalTime;
    }

    private boolean hasWaitForEnoughTime() {
        long pastTime = System.currentTimeMillis() - mLastSyncTime;
        return pastTime > mInternalTime;
    }

    /**
     * 整个Modulesconfig对象
     * @param context
     * @return
     */
    public ModulesConfig getModuleConfig(Context context) {
        return ModuleHelper.getInstance().getModulesConfig(context);
    }

    public List<ArrayList<String>> getAgentList(Context context,String key) {
        return ModuleHelper.getInstance().getAgentList(context,key);
    }

    /**
     * Tries the keys in order and returns the first non-empty chain. It returns null if every
     * chain is empty or the array is empty. Each key is cached separately in memory.
     */
    public List<ArrayList<String>> getAgentList(Context context, String[] keys) {
        for (String key : keys) {
            List<ArrayList<String>> agentList = ModuleHelper.getInstance().getAgentList(context,key);
            if (agentList != null && !agentList.isEmpty()) {
                return agentList;
            }
        }
        return null;
    }

    public List<ArrayList<ModuleData>> getModuleDataList(Context context,String key) {
        return ModuleHelper.getInstance().getModuleDataList(context,key);
    }

    /**
     * Same key fallback as the String[] getAgentList, but it builds ModuleData lists and uses no
     * memory cache.
     */
    public List<ArrayList<ModuleData>> getModuleDataList(Context context,String[] keys) {
        for (String key : keys) {
            List<ArrayList<ModuleData>> agentList = ModuleHelper.getInstance().getModuleDataList(context,key);
            if (agentList != null && !agentList.isEmpty()) {
                return agentList;
            }
        }
        return null;
    }

    /**
     * 清理共享内存的缓存
     */
    public void clearMemoryCache() {
        ModuleHelper.getInstance().clearMemoryCache();
    }

    /**
     * 发送获取模块的request
     */
    private void sendRequest() {
        // Aborts any pending request before starting a new one, so mRequest tracks at most one
        // request.
        if (mRequest != null) {
            this.mMapiService.abort(mRequest,this,true);
            mRequest = null;
        }
        // Records the send time in preferences named after the package, under MODULE_REQ_TIME.
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss SSS");
        String date = sDateFormat.format(new java.util.Date());
        sp.edit().putString(ModuleConstants.MODULE_REQ_TIME,date.toString()).apply();
        // For example, version code 120 gives "...modulesconfig.bin?vcode=120".
        String url = ModuleConstants.MODULE_URL + "?vcode=" + getVersionCode();
        mRequest = BasicMApiRequest.mapiGet(url, CacheType.SERVICE);
        mMapiService.exec(mRequest, this);
        // The logging is wrapped in a try block so a logging failure cannot affect the request
        // that was already sent.
        try {
            NovaCodeLog.i(ModuleManager.class, "ModuleManager Request Send : " + date);
        } catch (Exception ex){}
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Clears the request but leaves mLastSyncTime unchanged, so the next syncTimer call can
        // retry.
        mRequest = null;
        try {
            NovaCodeLog.i(ModuleManager.class, "ModuleManager Request Failed ");
        } catch (Exception ex){}
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A null result leaves the caches and sync time unchanged.
        DPObject dpResult = (DPObject) response.result();
        if (dpResult == null) return;
        mRequest = null;
        ModulesConfig modulesConfig = null;
        try {
            modulesConfig = dpResult.decodeToObject(ModulesConfig.DECODER);
            // Saves diagnostics in the "moduleconfig" preferences: the response time, headers as
            // "name:value" lines, and whether the response came from cache. If this throws after
            // decoding succeeded, the config is still stored.
            SharedPreferences sp = mContext.getSharedPreferences("moduleconfig",Context.MODE_PRIVATE);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss SSS");
            String date = sDateFormat.format(new java.util.Date());
            sp.edit().putString("shopinfo_moduleconfig_resp_time",date.toString()).apply();
            StringBuffer sb = new StringBuffer();
            List<NameValuePair> list = response.headers();
            if(list != null) {
                int listsize = list.size();
                for(int i = 0; i < listsize; i++) {
                    NameValuePair vp = list.get(i);
                    sb.append(vp.getName());
                    sb.append(":");
                    sb.append(vp.getValue());
                    sb.append("\n");
                }
            }
            sp.edit().putString("shopinfo_moduleconfig_header",sb.toString()).putString("shopinfo_moduleconfig_iscache",response.isCache()+"").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty config is stored, so an empty response keeps the existing file cache.
        if (modulesConfig != null && modulesConfig.configs != null && modulesConfig.configs.length > 0) {
            // 这里硬编码约一年的缓存时间，是否需要刷新由ModuleManager的时间间隔判断
            if (DPCache.getInstance().put(ModuleConstants.MODULECONFIGLIST + "_" + getVersionCode(), null, modulesConfig, 31539600000L, false)) {
                // A missing version record counts as 0. For example, if the stored version is 119
                // and the current one is 120, "moduleconfiglist_119" is removed and 120 is
                // recorded. If the versions are equal, nothing is removed.
                int cacheVersion = 0;
                Object obj = DPCache.getInstance().getSerializable(ModuleConstants.VERSION_CODE, null, 31539600000L);
                if (obj == null) {
                    cacheVersion = 0;
                } else if (obj instanceof Integer) {
                    cacheVersion = (Integer)obj;
                }
                if (getVersionCode() != cacheVersion) {
                    NovaCodeLog.i(ModuleManager.class, "update cache file to version " + getVersionCode() + "; delete version " + cacheVersion);
                    DPCache.getInstance().remove(ModuleConstants.MODULECONFIGLIST + "_" + cacheVersion, null);
                    DPCache.getInstance().put(ModuleConstants.VERSION_CODE, null, Integer.valueOf(getVersionCode()), 31539600000L, false);
                }

                // Reached only after a successful put. It restarts the syncTimer interval, and the
                // memory cache is then cleared so that getAgentList parses the new file.
                mLastSyncTime = System.currentTimeMillis();

                // clean memory cache
                clearMemoryCache();
                Log.d("ModuleHelper", "shopview module cache clean");
            }
        }
    }

}
