/*
 * Describes an unsigned GET call over HTTPS, decoded as RecordMessage, that carries one optional
 * edper query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.RecordMessage;

public final class RecordedperBin extends BaseGetRequestBin {
    public String edper;

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/recordedper.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    public RecordedperBin() {
        this.protocolType = 1;
        this.decoder = RecordMessage.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    /**
     * url生成方法
     */
    @Override
    protected String buildUrl() {
        // appendQueryParameter percent-encodes the value, so edper may contain characters such as
        // & or = without breaking the query; a null edper leaves the URL with no query at all.
        Uri.Builder ub = Uri.parse("https://mapi.dianping.com/mapi/dpwedmer/recordedper.bin").buildUpon();
        if (this.edper != null) {
            ub.appendQueryParameter("edper", this.edper);
        }
        return ub.toString();
    }
}
