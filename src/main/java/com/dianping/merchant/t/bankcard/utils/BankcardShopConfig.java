/*
 * Keeps one lazily created ShopBaseConfig bound to its own config file name; later calls return
 * that same instance, whatever context they pass.
 */
package com.dianping.merchant.t.bankcard.utils;

import android.content.Context;

import com.dianping.base.entity.ShopBaseConfig;

public class BankcardShopConfig extends ShopBaseConfig {
	private static BankcardShopConfig bankcardShopConfig = null;
	private static final String SHOP_CONFIG_FILE = "BANKCARDSHOPLIST";

	private BankcardShopConfig(Context context) {
		// The application context is stored so the shared instance does not hold on to an
		// activity.
		super(context.getApplicationContext(),SHOP_CONFIG_FILE);
	}

	

	public static BankcardShopConfig getBankcardShopConfig(Context context) {
		if (bankcardShopConfig == null) {
			bankcardShopConfig = new BankcardShopConfig(context);
		}
		return bankcardShopConfig;
	}

	
}
