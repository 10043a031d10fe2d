/*
 * Turns a ModulesConfig into module chains. Each KV value is a JSON array of arrays whose items
 * are either plain names or JSON objects with "n", "url" and "type". getAgentList checks a memory
 * cache first, then the parcelable file cache keyed by version code, then the bundled assets file.
 * When the file cache is empty, ModuleManager.sync() is started so a network copy can replace the
 * assets data. While parsing, names with URLs are registered in PicassoModuleMapping, and typed
 * entries are registered in ModuleMapHelper.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.dianping.cache.DPCache;
import com.dianping.model.KV;
import com.dianping.picasso.PicassoModuleMapping;
import com.dianping.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务胶水层的持有类
 */

public class ModuleHelper {

    private static final String TAG = "ModuleHelper";

    private static ModuleHelper instance;

    private ModuleHelper() {

    }

    /**
     * Lazy singleton: the instance is created on the first call and reused after that.
     */
    public static ModuleHelper getInstance() {
        if (instance == null) instance = new ModuleHelper();
        return instance;
    }

    /**
     *
     * 从缓存里取得modulesconfig对象，取得的优先级是: 共享内存-》文件-》assets
     * @param context   调用方context
     * @param key       取哪个模块链
     * @return          模块链的拆包结果
     */
    protected List<ArrayList<String>> getAgentList(Context context,String key) {
        // A hit in the memory category skips parsing altogether. The same 3599999 ms value is
        // passed on both get and put. The put runs even when the parsed list is empty. The entries
        // stay until clearMemoryCache, which ModuleManager calls after it stores a new config.
        ArrayList<ArrayList<String>> ret = (ArrayList<ArrayList<String>>)DPCache.getInstance().getSerializable(key, ModuleConstants.MODULECONFIGLIST_MEMORY, 3599999L);
        if(ret == null) {
            ret = getNewAgentList(context,key);
            DPCache.getInstance().put(key, ModuleConstants.MODULECONFIGLIST_MEMORY, ret, 3599999L, true);
            Log.d(TAG, "put to memory cache: " + key);
        } else {
            Log.d(TAG, "load from memory cache: " + key);
        }
        return ret;
    }

    /**
     * 整个modulesconfig对象
     * @param context
     * @return ModulesConfig
     */
    protected ModulesConfig getModulesConfig(Context context){
        // Falls back to assets only when the file cache is null or has no configs. Unlike
        // getNewAgentList, this path does not start a sync.
        ModulesConfig modulesConfig = loadFromNewCacheFile();
        if (modulesConfig == null || modulesConfig.configs == null || modulesConfig.configs.length == 0) {
            Log.d(TAG, "ModulesConfig has no cache cache name: moduleconfiglist_" + ModuleManager.getInstance().getVersionCode());
            modulesConfig = loadFromNewRaw(context);
        }
        // Null here means both the file cache and the assets file failed to give a config.
        if (modulesConfig == null) {
            Log.e(TAG, "ModulesConfig return null");
        }
        return modulesConfig;
    }

    /**
     * moduledata list 外面多嵌套一层list，代表每个子list的item类型可能都是一样的
     * @param context
     * @param key
     * @return ArrayList<ArrayList<String>>
     */
    private ArrayList<ArrayList<String>> getNewAgentList(Context context,String key) {
        // Parses every KV whose key equals key. For example, the value
        // [["a",{"n":"b","url":"u","type":2}],[]] yields [["a","b"],[]]. Here "b" gets url u in
        // PicassoModuleMapping and ModuleData(b,2,u) in ModuleMapHelper, while "a" is only added
        // by name.
        ModulesConfig modulesConfig = loadFromNewCacheFile();
        ArrayList<ArrayList<String>> newAgentList = new ArrayList<>();

        if(modulesConfig == null || modulesConfig.configs == null || modulesConfig.configs.length == 0) {
            Log.d(TAG, "ModulesConfig has no cache cache name: " + "moduleconfiglist_" + ModuleManager.getInstance().getVersionCode());
            Log.d(TAG, "load from assets");

            modulesConfig = loadFromNewRaw(context);
            // Requests a fresh config because only the bundled copy was found. If init was never
            // called, sync returns without doing anything.
            ModuleManager.getInstance().sync();
        } else {
            Log.d(TAG, "load from cache file");
        }
        if(modulesConfig != null) {
            KV[] kvs = modulesConfig.configs;
            if (kvs != null && kvs.length > 0) {
                int kvslength  = kvs.length;
                int jsonindex = 0;
                // The loop keeps going after a match, so if several KVs share the key, their
                // groups are appended in order.
                for(jsonindex = 0; jsonindex < kvslength; jsonindex++) {
                    if(TextUtils.isEmpty(kvs[jsonindex].key)) {
                        continue;
                    }
                    if(kvs[jsonindex].key.equals(key)) {
                        JSONArray jsonArray = null;
                        try {
                            // On a parse failure jsonArray stays null and length is 0, so this key
                            // adds no groups.
                            jsonArray = new JSONArray(kvs[jsonindex].value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int length = jsonArray == null ? 0 : jsonArray.length();

                        for(int i = 0; i < length; i++) {
                            ArrayList<String> itemArray = new ArrayList<>();
                            // An element that is not an array gives itemlen 0, but an empty group
                            // is still added for it.
                            int itemlen = jsonArray.optJSONArray(i) == null ? 0 : jsonArray.optJSONArray(i).length();
                            for(int j = 0; j < itemlen; j++) {
                                String content = jsonArray.optJSONArray(i).optString(j);
                                String moduleUnit = "";
                                String moduleUrl = "";
                                int moduleBeanType = 0;
                                // Strings that do not parse as a JSON object, such as "a", are
                                // used as the name directly, with no url and type 0.
                                if(!ModuleUtils.isJSONFormat(content)){
                                    moduleUnit = content;
                                }else{
                                    try {
                                        JSONObject agentObject = new JSONObject(content);
                                        moduleUnit = agentObject.optString("n");
                                        moduleUrl = agentObject.optString("url");
                                        moduleBeanType = agentObject.optInt("type");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // A URL mapping needs both a name and a URL.
                                if(!TextUtils.isEmpty(moduleUnit) && !TextUtils.isEmpty(moduleUrl)) {
                                    PicassoModuleMapping.getInstance().setPicassoUrl(moduleUnit, moduleUrl);
                                }
                                // Only items with a nonzero type reach ModuleMapHelper. This
                                // method runs only on a memory-cache miss, so these registrations
                                // happen only then.
                                if(!TextUtils.isEmpty(moduleUnit) && moduleBeanType != 0) {
                                    ModuleData moduleData = new ModuleData();
                                    moduleData.name = moduleUnit;
                                    moduleData.type = moduleBeanType;
                                    moduleData.url = moduleUrl;
                                    ModuleMapHelper.getInstance().addModuleData(moduleUnit,moduleData);
                                }
                                // Items with an empty name are dropped, so a group can end up
                                // empty and is still added.
                                if(!TextUtils.isEmpty(moduleUnit)) {
                                    itemArray.add(moduleUnit);
                                }
                            }
                            newAgentList.add(itemArray);
                        }
                    }
                }
            }
        }
        return newAgentList;
    }

    /**
     * moduledata list 外面多嵌套一层list，代表每个子list的item类型可能都是一样的
     * @param context
     * @param key
     * @return ArrayList<ArrayList<ModuleData>>
     */
    protected ArrayList<ArrayList<ModuleData>> getModuleDataList(Context context,String key) {
        // Uses the same lookup and parsing as getNewAgentList but returns ModuleData objects. It
        // has no memory cache, so every call reads the file cache again. It does not register in
        // ModuleMapHelper.
        ModulesConfig modulesConfig = loadFromNewCacheFile();
        ArrayList<ArrayList<ModuleData>> newAgentList = new ArrayList<>();

        if(modulesConfig == null || modulesConfig.configs == null || modulesConfig.configs.length == 0) {
            Log.d(TAG, "ModulesConfig has no cache cache name: " + "moduleconfiglist_" + ModuleManager.getInstance().getVersionCode());
            Log.d(TAG, "load from assets");

            modulesConfig = loadFromNewRaw(context);
            ModuleManager.getInstance().sync();
        } else {
            Log.d(TAG, "load from cache file");
        }
        if(modulesConfig != null) {
            KV[] kvs = modulesConfig.configs;
            if (kvs != null && kvs.length > 0) {
                int kvslength  = kvs.length;
                int jsonindex = 0;
                for(jsonindex = 0; jsonindex < kvslength; jsonindex++) {
                    if(TextUtils.isEmpty(kvs[jsonindex].key)) {
                        continue;
                    }
                    if(kvs[jsonindex].key.equals(key)) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(kvs[jsonindex].value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        int length = jsonArray == null ? 0 : jsonArray.length();

                        for (int i = 0; i < length; i++) {
                            ArrayList<ModuleData> itemArray = new ArrayList<>();
                            int itemlen = jsonArray.optJSONArray(i) == null ? 0 : jsonArray.optJSONArray(i).length();
                            for (int j = 0; j < itemlen; j++) {
                                String content = jsonArray.optJSONArray(i).optString(j);
                                String moduleUnit = "";
                                String moduleUrl = "";
                                int moduleBeanType = 0;
                                if (!ModuleUtils.isJSONFormat(content)) {
                                    moduleUnit = content;
                                } else {
                                    try {
                                        JSONObject agentObject = new JSONObject(content);
                                        moduleUnit = agentObject.optString("n");
                                        moduleUrl = agentObject.optString("url");
                                        moduleBeanType = agentObject.optInt("type");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if(!TextUtils.isEmpty(moduleUnit) && !TextUtils.isEmpty(moduleUrl)) {
                                    PicassoModuleMapping.getInstance().setPicassoUrl(moduleUnit, moduleUrl);
                                }
                                // Keeps every named item, including type 0. For example, "a"
                                // becomes ModuleData("a",0,"").
                                if (!TextUtils.isEmpty(moduleUnit)) {
                                    ModuleData moduleData = new ModuleData();
                                    moduleData.name = moduleUnit;
                                    moduleData.type = moduleBeanType;
                                    moduleData.url = moduleUrl;
                                    itemArray.add(moduleData);
                                }
                            }
                            newAgentList.add(itemArray);
                        }
                    }
                }
            }
        }
        return newAgentList;
    }


    // 从新缓存配置文件中读数据
    public ModulesConfig loadFromNewCacheFile() {
        // The key is "moduleconfiglist_" plus the version code, for example
        // "moduleconfiglist_120". ModuleManager.onRequestFinish writes under the same key, so
        // after a version change nothing is found until a refresh is stored.
        return DPCache.getInstance().getParcelable(ModuleConstants.MODULECONFIGLIST + "_" + ModuleManager.getInstance().getVersionCode(), null, 31539600000L, false, ModulesConfig.CREATOR);
    }

    // 从新配置文件中读数据
    public ModulesConfig loadFromNewRaw(Context context) {
        DPObject dpResult = null;
        try {
            // Reads the assets file "moduleconfiglist" into a buffer sized by available(),
            // unarchives it to a DPObject and decodes it with ModulesConfig.DECODER. Any exception
            // is logged and leads to a null return.
            InputStream inputStream = context.getResources().getAssets().open(ModuleConstants.MODULECONFIGLIST);
            byte[] arrayOfByte = new byte[inputStream.available()];
            inputStream.read(arrayOfByte);
            inputStream.close();
            Unarchiver localUnarchiver = new Unarchiver(arrayOfByte);
            dpResult = localUnarchiver.readDPObject();
        } catch (Exception localException) {
            Log.e(TAG,"loadFromFile failed",localException);
        }
        ModulesConfig modulesConfig = null;
        if (dpResult != null) {
            try {
                modulesConfig = dpResult.decodeToObject(ModulesConfig.DECODER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modulesConfig;
    }

    /**
     * 清理内存缓存
     */
    protected void clearMemoryCache() {
        // Clears the whole memory category, so every key is parsed again on its next getAgentList
        // call.
        DPCache.getInstance().clearByCategory(ModuleConstants.MODULECONFIGLIST_MEMORY);
    }

}
