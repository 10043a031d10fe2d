/*
 * Describes a signed GET call decoded as SimpleMsg that sends the two token strings pushtoken and
 * ptoken as query parameters.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.SimpleMsg;

public final class RecordpushtokenBin extends BaseGetRequestBin {
    public String pushtoken;

    public String ptoken;

    private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/recordpushtoken.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    public RecordpushtokenBin() {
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
        // Each token is added only when non-null, pushtoken first; with both set the query reads
        // ?pushtoken=a&ptoken=b, and with only ptoken set it reads ?ptoken=b.
        Uri.Builder ub = Uri.parse("http://mapi.dianping.com/mapi/dpwedmer/recordpushtoken.bin").buildUpon();
        if (this.pushtoken != null) {
            ub.appendQueryParameter("pushtoken", this.pushtoken);
        }
        if (this.ptoken != null) {
            ub.appendQueryParameter("ptoken", this.ptoken);
        }
        return ub.toString();
    }
}
