/*
 * All three methods use the same private preferences file and build the key with key(). Writes use
 * commit(), which blocks until the write finishes and returns whether it succeeded. get returns ""
 * for a missing key, so the script cannot tell a missing key from a stored empty value.
 */
package com.dianping.picassocontroller.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.vc.PCSHost;

/**
 * Key/value storage for scripts, kept in the app's "picasso_storage" preferences, per zone.
 */
@PCSBModule(name = "storage", stringify = true)
@Keep
public class StorageModule {

    private static SharedPreferences preferences(PCSHost host) {
        return host.getContext().getSharedPreferences("picasso_storage", Context.MODE_PRIVATE);
    }

    private static String key(StorageArgument argument) {
        // For example, zone "home" with key "city" gives "home:city", and a null zone gives
        // "city". Concatenation turns a null key into the text "null".
        return (argument.zone == null ? "" : argument.zone + ":") + argument.key;
    }

    @PCSBMethod(name = "get")
    @Keep
    public String get(PCSHost host, StorageArgument argument) {
        return preferences(host).getString(key(argument), "");
    }

    @PCSBMethod(name = "set")
    @Keep
    public boolean set(PCSHost host, StorageArgument argument) {
        // Storing a null value removes the key in SharedPreferences.
        return preferences(host).edit().putString(key(argument), argument.value).commit();
    }

    @PCSBMethod(name = "remove")
    @Keep
    public boolean remove(PCSHost host, StorageArgument argument) {
        return preferences(host).edit().remove(key(argument)).commit();
    }

    @PCSModel
    @Keep
    public static class StorageArgument {
        public String zone;
        public String key;
        public String value;
    }
}
