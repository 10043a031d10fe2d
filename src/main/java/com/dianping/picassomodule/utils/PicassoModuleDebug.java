/*
 * Holds debug JS layouts pushed during development in a lazily created singleton, keyed by layout
 * file name. picassoJSFileChanged stores each update. debugJsForName returns the stored script
 * text for a name. getPicassoModules lists the stored module layouts as sorted display names.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.picassomodule.objects.PicassoDebugData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PicassoModule Debug配置保存类
 */
public class PicassoModuleDebug {
    private static PicassoModuleDebug instance;
    public static final String SPLIT = "/";

    /**
     * A later update for the same layout name replaces the earlier one.
     */
    private Map<String, PicassoDebugData> debugPicassoJsMap = new HashMap<>();

    public static PicassoModuleDebug getInstance() {
        if (instance == null) {
            instance = new PicassoModuleDebug();
        }
        return instance;
    }

    /**
     * 监听debug js文件更新，按layoutFileName保存收到的文件内容
     *
     * @param picassoDebugData
     */
    public void picassoJSFileChanged(PicassoDebugData picassoDebugData) {
        if (!TextUtils.isEmpty(picassoDebugData.layoutFileName)) {
            String jsName = picassoDebugData.layoutFileName;
            Log.i("debug", "debug---picassoJSFileChanged:" + jsName);
            if (!TextUtils.isEmpty(jsName)) {
                debugPicassoJsMap.put(jsName, picassoDebugData);
            }
        }
    }

    public String debugJsForName(String jsName) {
        PicassoDebugData picassoDebugData = debugPicassoJsMap.get(jsName);
        // Returns null when no debug data has been received for the name.
        return picassoDebugData != null ? picassoDebugData.content : null;
    }


    /**
     * 获取所有picasso开发分割模块列表文件
     *
     * @return
     */
    public List<String> getPicassoModules() {
        List<String> jsList = new ArrayList<>();
        Set<String> jss = debugPicassoJsMap.keySet();
        for (String js : jss) {
            //记录所有picasso开头js文件
            if (js.startsWith("picasso_") || js.startsWith("picassotab_") || js.startsWith("picassocontainer_")) {
                String info = null;
                PicassoDebugData data = debugPicassoJsMap.get(js);
                if (data != null) {
                    info = data.layoutFileName;
                }

                if (!TextUtils.isEmpty(data.projectName) && !TextUtils.isEmpty(info)) {
                    info = data.projectName + SPLIT + info;
                }

                if (!TextUtils.isEmpty(info)) {
                    jsList.add(info);
                }
            }
        }
        // The names are sorted with String.compareTo, so uppercase letters sort before lowercase.
        Collections.sort(jsList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return jsList;
    }
}
