/*
 * Describes a GET request with no parameters for the app-config endpoint. buildUrl returns the
 * endpoint unchanged.
 */
package com.dianping.apimodel;

import android.net.Uri;

public final class WedmerappconfigBin extends BaseGetRequestBin
{
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        return _builder.toString();
    }

    private final String apiUrl = "http://m.api.reviewhub.example/dpwedmer/wedmerappconfig.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Leaves decoder null; every other request class in this set assigns a model DECODER. Signing
     * and failover are on.
     */
    public WedmerappconfigBin() {
        this.protocolType = 1;
        this.decoder = null;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
