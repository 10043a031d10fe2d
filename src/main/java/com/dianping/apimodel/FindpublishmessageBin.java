/*
 * Fetches a PublishMessageDo for a shop through a GET with both signing and fail-over turned on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.PublishMessageDo;

/**
 * 婚礼纪客户端咨询“公众号”接口
 */
public final class FindpublishmessageBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/findpublishmessage.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 获取shopid 对应的婚博“公众号”的消息
     */
    public Integer shopid;

    public FindpublishmessageBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = PublishMessageDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // Only shopid is sent. When it is null the bare endpoint is requested; a value of 12 gives
        // apiUrl?shopid=12.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            ub.appendQueryParameter("shopid", shopid.toString());
        }
        return ub.toString();
    }
}
