/*
 * Posts a delete for one shop feed entry by its id, with signing on and the reply decoded as
 * DeleteResultDo.
 */
package com.dianping.apimodel;

import com.dianping.model.DeleteResultDo;

import java.util.ArrayList;

/**
 * 删除“创意”
 * 
 */
public final class DeleteshopfeedBin extends BasePostRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/deleteshopfeed.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 1;

    /**
     * 
     * 动态ID
     */
    public Integer shopfeedid;

    /**
     * Signing is on and fail-over is off for this post.
     */
    public DeleteshopfeedBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = DeleteResultDo.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }

    @Override
    protected String[] buildParams() {
        // With shopfeedid null the array is empty and no id is posted; with 42 the array is
        // {"shopfeedid", "42"}.
        ArrayList<String> params = new ArrayList<String>();
        if (shopfeedid != null) {
            params.add("shopfeedid");
            params.add(shopfeedid.toString());
        }
        return params.toArray(new String[params.size()]);
    }
}
