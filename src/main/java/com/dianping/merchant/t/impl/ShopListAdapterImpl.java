/*
 * Single-method callback that is handed a shop id as an int.
 */
package com.dianping.merchant.t.impl;

public interface ShopListAdapterImpl {
    void getShopList(int shopId);
}
