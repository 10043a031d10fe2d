/*
 * Describes a GET request to the push-token unbind endpoint for BaseGetRequestBin. buildUrl turns
 * pushtoken, ptoken and edper into query parameters. The constructor fills the inherited settings,
 * with SimpleMsg.DECODER as the decoder and isSignature set to true.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SimpleMsg;

public final class UnbindpushtokenBin extends BaseGetRequestBin
{
    public String pushtoken;

    /**
     * ptoken
     */
    public String ptoken;

    /**
     * edper
     */
    public String edper;

    /**
     * Builds the URL from the current field values each time it is called, so set the fields
     * before the call.
     */
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (pushtoken != null) {
            _builder.appendQueryParameter("pushtoken", pushtoken);
        }
        if (ptoken != null) {
            _builder.appendQueryParameter("ptoken", ptoken);
        }
        if (edper != null) {
            _builder.appendQueryParameter("edper", edper);
        }
        // Uri.Builder's toString yields the assembled URL, with each non-null value
        // percent-encoded, in the order pushtoken, ptoken, edper.
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/unbindpushtoken.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Sets the inherited fields: protocolType 1, isFailOver true, isFabricate false, isSignature
     * true.
     */
    public UnbindpushtokenBin() {
        this.protocolType = 1;
        this.decoder = SimpleMsg.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
