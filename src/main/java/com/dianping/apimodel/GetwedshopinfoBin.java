/*
 * Builds the GET request that fetches shop info for an account, decoded by WedShopInfo.DECODER
 * with fail-over and signing on. The account id is its only query input.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedShopInfo;

/**
 * 根据accountId获取商户信息
 */
public final class GetwedshopinfoBin extends BaseGetRequestBin {
    /**
     * 账户id
     */
    public Integer accountid;
    private final String apiUrl = "https://m.api.example/dpwedmer/getwedshopinfo.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetwedshopinfoBin() {
        protocolType = 1;
        decoder = WedShopInfo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * A null accountid sends no id at all. For example, accountid 7 gives ?accountid=7.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (this.accountid != null) {
            ub.appendQueryParameter("accountid", this.accountid.toString());
        }

        return ub.toString();
    }
}
