/*
 * Fetches a shop's WeddingShopCasesAndPackage through a signed GET with fail-over on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WeddingShopCasesAndPackage;

/**
 * 获取婚博案例和套系
 */
public final class GetcaseandpackageBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/getcaseandpackage.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 婚博Id
     */
    public Integer shopid;

    public GetcaseandpackageBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = WeddingShopCasesAndPackage.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // shopid is the only parameter: null yields the bare endpoint and 5 yields
        // apiUrl?shopid=5. The resulting string also serves as the request's cache key.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            ub.appendQueryParameter("shopid", shopid.toString());
        }
        return ub.toString();
    }
}
