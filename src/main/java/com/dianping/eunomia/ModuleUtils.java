/*
 * Helpers for module parsing. isJSONFormat lets ModuleHelper tell plain module names from JSON
 * objects, and getVersionCode reads the app's package version.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eunomia 模块链的一些工具类
 */

public class ModuleUtils {
    private static final String TAG = ModuleUtils.class.getSimpleName();

    /**
     * 校验模块链的拆包是否是json
     * @param aContent
     * @return
     */
    public static boolean isJSONFormat(String aContent) {
        // Null or empty input returns false. Text that does not parse as a JSONObject also returns
        // false: "a" or "[1]" gives false, while "{\"n\":\"b\"}" gives true.
        if(!TextUtils.isEmpty(aContent)) {
            try {
                JSONObject jsonObject = new JSONObject(aContent);
                return true;
            } catch (JSONException e) {
                Log.d(TAG,"bad json: " + aContent);
                e.printStackTrace();
            }
        }
        return false;
    }

   public static int getVersionCode(Context mContext){
       // Returns 0 if the package lookup throws.
       int versionCode = 0;
       try {
           PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
           versionCode = pi.versionCode;
       } catch (Exception e) {
           e.printStackTrace();
       }
       return versionCode;
   }
}
