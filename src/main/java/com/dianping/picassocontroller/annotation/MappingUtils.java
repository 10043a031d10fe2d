/*
 * Loads the per-app asset mapping files that link bridge module names and numeric view types to
 * class names. Each line not starting with "#" is split on ":", with field 0 as the key and field
 * 2 as the class name. Module lines are registered eagerly and cached for later reload by name.
 * View lines create wrappers through reflection and are also cached. A read or parse failure stops
 * processing of that file, and its stream is always closed.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MappingUtils {
    private static final String TAG = "PicassoMapping";
    //模块 mapping文件前缀
    private static final String MODULE_MAPPING = "PicassoModuleMapping_";

    //控件 mapping文件前缀
    private static final String VIEW_MAPPING = "PicassoViewMapping_";

    //缓存模块名到类名的映射，用于按需重新加载
    private static final Map<String, String> sCachedBridgeMapping = new HashMap<>();
    /**
     * View type string to wrapper class name, read by AnnotationUtil.reloadViewWrapper.
     */
    static final Map<String, String> sCachedViewMapping = new HashMap<>();

    static void loadModuleMappingFiles(Context context) {
        //注册默认的桥模块类
        AnnotationUtil.registerDefaultModuleClass();

        // The asset name is the prefix followed by the environment's appID.
        String assertFile = MODULE_MAPPING + PicassoEnvironment.getPicassoEnvironment(context).appID;
        InputStream assetStream = null;
        try {
            assetStream = context.getResources().getAssets().open(assertFile);
            InputStreamReader isr = new InputStreamReader(assetStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String[] split;
            ModuleInfo moduleInfo;
            while ((line = br.readLine()) != null) {
                if (!line.startsWith("#")) {
                    split = line.split(":");

                    if (split != null && split.length > 0) {
                        String moduleName = split[0].trim();

                        String className="";
                        // A name that is already registered, including the built-in modules, is
                        // skipped before caching, so reload never replaces it.
                        moduleInfo =AnnotationUtil.modules.get(moduleName);
                        if(moduleInfo!=null){
                            Log.d(TAG,String.format(Locale.getDefault(),"已存在模块:%s,不注册",moduleName));
                            continue;
                        }
                        // For example, "Timer:x:com.a.TimerModule" registers com.a.TimerModule as
                        // "Timer". With fewer than three fields, an empty class name is cached, so
                        // reloadModuleClass later returns false.
                        if(split.length > 2){
                            className=split[2].trim();
                            registerModuleInfo(moduleName, className);
                        }
                        sCachedBridgeMapping.put(moduleName, className);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(assetStream);
        }
    }

    /**
     * 加载view mapping文件
     */
    static void loadViewMappingFiles(Context context) {
        String assertFile = VIEW_MAPPING + PicassoEnvironment.getPicassoEnvironment(context).appID;
        InputStream assetStream = null;
        try {
            assetStream = context.getResources().getAssets().open(assertFile);
            InputStreamReader isr = new InputStreamReader(assetStream);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String[] split;
            while ((line = br.readLine()) != null) {
                if (!line.startsWith("#")) {
                    split = line.split(":");

                    if (split != null && split.length > 0) {
                        String viewType = split[0].trim();

                        // Lines without a class field are neither registered nor cached.
                        if (split.length > 2) {
                            String className = split[2].trim();
                            registerViewWrapper(viewType, className);
                            // The mapping is cached even when registration failed or the type
                            // already had a wrapper.
                            sCachedViewMapping.put(viewType, className);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(assetStream);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void registerViewWrapper(String viewType, String className) {
        try {
            // A non-numeric type throws NumberFormatException, which is caught below and logged as
            // a failed registration.
            int intViewType = Integer.valueOf(viewType);
            // An existing wrapper for the type wins, and the new class is not loaded.
            if(PicassoViewMap.getViewWrapper(intViewType,false)!=null){
                Log.d(TAG,String.format(Locale.getDefault(),"注册View的Type重复：ViewType:%s,class:%s",viewType,className));
                return;
            }
            Class<?> clz = Class.forName(className);
            PicassoViewMap.addCreator(intViewType, (BaseViewWrapper) clz.newInstance());
        }catch (Exception e){
            Log.e(TAG,String.format(Locale.getDefault(),"注册View失败：ViewType:%s,class:%s",viewType,className));
            e.printStackTrace();
        }

    }

    static boolean reloadModuleClass(String moduleName){
        String className=sCachedBridgeMapping.get(moduleName);
        // Returns false for names with no cached class, or with an empty one; otherwise it
        // registers the module under this exact name.
        return TextUtils.isEmpty(className)?false:registerModuleInfo(moduleName,className);
    }

    private static boolean registerModuleInfo(String moduleName,String className){
        boolean reValue=true;
        try {
            Class clz = Class.forName(className);
            AnnotationUtil.innerRegisterModuleClass(moduleName,clz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            reValue=false;
            Log.e(TAG,String.format(Locale.getDefault(),"注册桥失败：moduleName:%s,class:%s",moduleName,className));
        }
        return reValue;
    }


}
