/*
 * Describes a signed GET call decoded as SimpleMsg in which all five request fields, including the
 * free-text message, travel as query parameters built by buildUrl.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SimpleMsg;

public final class SendmessagetouseractionBin extends BaseGetRequestBin {
    /**
     * shopid and userid are Strings here and go into the URL as given, while type and apptype are
     * Integers sent as decimal text.
     */
    public String shopid;

    public String userid;

    public String message;

    public Integer type;

    public Integer apptype;

    private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/sendmessagetouseraction.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    public SendmessagetouseractionBin() {
        this.protocolType = 1;
        this.decoder = SimpleMsg.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }

    /**
     * url生成方法
     */
    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse("http://mapi.dianping.com/mapi/dpwedmer/sendmessagetouseraction.bin").buildUpon();
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid);
        }
        if (this.userid != null) {
            ub.appendQueryParameter("userid", this.userid);
        }
        // The message text is percent-encoded by appendQueryParameter, so spaces and punctuation
        // survive, though the whole text still ends up in the URL.
        if (this.message != null) {
            ub.appendQueryParameter("message", this.message);
        }
        if (this.type != null) {
            ub.appendQueryParameter("type", this.type.toString());
        }
        if (this.apptype != null) {
            ub.appendQueryParameter("apptype", this.apptype.toString());
        }
        return ub.toString();
    }
}
