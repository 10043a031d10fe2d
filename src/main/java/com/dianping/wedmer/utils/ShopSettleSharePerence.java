package com.dianping.wedmer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.app.DPApplication;

/**
 * The settle-in state of the signed-in shop kept for the home page: settlen (1 while the shop
 * has not settled in, so home asks the server again on each show), whether the settle-in
 * dialog was shown and its status.
 */
public class ShopSettleSharePerence {

    private static final String NAME = "wedmer_shop_settle_in";

    private ShopSettleSharePerence() {
    }

    private static SharedPreferences preferences() {
        return DPApplication.instance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setSettlen(int settlen) {
        preferences().edit().putInt("settlen", settlen).apply();
    }

    /**
     * 0 until set.
     */
    public static int getSettlen() {
        return preferences().getInt("settlen", 0);
    }

    public static void setShowed(boolean showed) {
        preferences().edit().putBoolean("showed", showed).apply();
    }

    public static void setStatus(boolean status) {
        preferences().edit().putBoolean("status", status).apply();
    }
}
