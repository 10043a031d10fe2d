/*
 * Reads the environment name saved under "net" in the private "environment" preferences, returning
 * "product" when none is stored.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.app.DPApplication;

public class MerDomainUtils {
    public static String getDomain(){
        SharedPreferences sp = DPApplication.instance().getSharedPreferences("environment", Context.MODE_PRIVATE);
        return sp.getString("net","product");
    }
}
