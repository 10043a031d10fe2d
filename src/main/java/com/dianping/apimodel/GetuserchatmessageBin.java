/*
 * Builds the GET request that pulls user chat messages, decoded by
 * ChatMessageContainsUserInfoDo.DECODER with fail-over and signing enabled. Six optional fields
 * are copied into the query when non-null. Numeric fields go through toString, and the two ids
 * typed as String are passed through unchanged.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.ChatMessageContainsUserInfoDo;

/**
 * 拉取用户聊天消息
 */
public final class GetuserchatmessageBin extends BaseGetRequestBin {
    /**
     * 最后一条消息id
     */
    public Integer lastmessageid;

    public Integer maxnum;
    public String userid;

    /**
     * Typed String here, whereas other requests in this package take shopid as an Integer, so
     * callers holding a number must convert it before setting this field.
     */
    public String shopid;
    public Integer status;
    public Integer apptype;
    private final String apiUrl = "https://mapi.example/mapi/dpwedmer/getuserchatmessage.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetuserchatmessageBin() {
        protocolType = 1;
        decoder = ChatMessageContainsUserInfoDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * Order is lastmessageid, maxnum, userid, shopid, status, apptype. For example, lastmessageid
     * 100 and maxnum 20 with the rest null give ?lastmessageid=100&maxnum=20.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (this.lastmessageid != null) {
            ub.appendQueryParameter("lastmessageid", this.lastmessageid.toString());
        }

        if (this.maxnum != null) {
            ub.appendQueryParameter("maxnum", this.maxnum.toString());
        }

        if (this.userid != null) {
            ub.appendQueryParameter("userid", this.userid);
        }

        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }

        if (this.status != null) {
            ub.appendQueryParameter("status", this.status.toString());
        }

        if (this.apptype != null) {
            ub.appendQueryParameter("apptype", this.apptype.toString());
        }

        return ub.toString();
    }
}
