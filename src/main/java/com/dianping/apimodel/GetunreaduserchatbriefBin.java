/*
 * Builds a parameterless GET request for the preview of the latest unread user chat message. It is
 * decoded with ShopMessageDo.DECODER, the same decoder GetshopmessagelistBin uses, with fail-over
 * and signing on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ShopMessageDo;

/**
 * 拉取用户聊天最近一条未读信息缩略信息
 */
public final class GetunreaduserchatbriefBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getunreaduserchatbrief.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;


    public GetunreaduserchatbriefBin() {
        protocolType = 1;
        decoder = ShopMessageDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * Returns the endpoint unchanged, since this request has no inputs.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();

        return ub.toString();
    }

}
