/*
 * Describes a GET request to the chat-status action endpoint for BaseGetRequestBin. buildUrl adds
 * shopid and userid when they are set, and the constructor chooses SimpleMsg.DECODER and turns
 * signing on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SimpleMsg;

public final class UpdatechatstatusactionBin extends BaseGetRequestBin
{
    public String shopid;

    /**
     * userid
     */
    public String userid;

    @Override
    protected String buildUrl()
    {
        // Each non-null field adds one encoded pair, so shopid "5" with userid null gives
        // ?shopid=5.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        if (userid != null) {
            _builder.appendQueryParameter("userid", userid);
        }
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/updatechatstatusaction.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Inherited settings match the unbind request: protocolType 1, failover on, fabricate off,
     * signature on.
     */
    public UpdatechatstatusactionBin() {
        this.protocolType = 1;
        this.decoder = SimpleMsg.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
