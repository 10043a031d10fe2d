/*
 * Fetches EventFilterCondition data through a signed GET with fail-over on; status and shopid are
 * both optional.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.EventFilterCondition;

/**
 * 获取婚博活动信息接口
 * 
 */
public final class GeteventfilterconditionBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/geteventfiltercondition.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 活动状态
     */
    public Integer status;

    /**
     * 
     * DP婚博Id
     */
    public Integer shopid;

    public GeteventfilterconditionBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = EventFilterCondition.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // status is appended before shopid, so status=1 and shopid=8 give
        // apiUrl?status=1&shopid=8. Because the URL doubles as the cache key, each combination
        // gets its own key.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (status != null) {
            ub.appendQueryParameter("status", status.toString());
        }
        if (shopid != null) {
            ub.appendQueryParameter("shopid", shopid.toString());
        }
        return ub.toString();
    }
}
