/*
 * Builds a parameterless GET request for shop account info, decoded by ShopAccountInfoDo.DECODER
 * with fail-over and signing enabled. buildUrl just parses the endpoint and serializes it back
 * through Uri.Builder.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopAccountInfoDo;

/**
 * 获取门店账户信息
 */
public final class GetshopaccountinfoBin extends BaseGetRequestBin {
    private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getshopaccountinfo.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetshopaccountinfoBin() {
        protocolType = 1;
        decoder = ShopAccountInfoDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * No field feeds the URL, so every instance produces the same address.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        return ub.toString();
    }
}
