/*
 * Uses ShopBaseConfig's shop storage and switching unchanged, only fixing which preferences file
 * it reads and writes.
 */
package com.dianping.base.entity;

import android.content.Context;

public class ShopConfig extends ShopBaseConfig {
    private final static String SHOP_CONFIG_FILE = "MP2014DS10UIRE10GL";
    public ShopConfig(Context context) {
        super(context, SHOP_CONFIG_FILE);
    }
}
