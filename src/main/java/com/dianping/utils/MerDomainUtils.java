package com.dianping.utils;

import android.content.SharedPreferences;

import com.dianping.app.DPApplication;

public class MerDomainUtils {
    /**
     * Returns "product" when no environment has been stored under "net".
     */
    public static String getDomian(){
        SharedPreferences sp = DPApplication.instance().getSharedPreferences("environment", 0);
        return sp.getString("net","product");
    }
}
