/*
 * Builds a parameterless GET request for the user chat list, decoded by UserChatItemDo.DECODER,
 * with fail-over and signing enabled.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.UserChatItemDo;

/**
 * 拉取用户聊天列表
 */
public final class GetuserchatlistBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getuserchatlist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetuserchatlistBin() {
        protocolType = 1;
        decoder = UserChatItemDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * Nothing is appended, so every instance targets the same endpoint.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        return ub.toString();
    }
}
