/*
 * Describes a GET request with no parameters for the "my module" endpoint, decoded as MyModule
 * through the inherited decoder field.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.MyModule;

public final class WedmymoduleBin extends BaseGetRequestBin
{
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        return _builder.toString();
    }

    private final String apiUrl = "http://m.api.reviewhub.example/dpwedmer/wedmymodule.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Sets protocolType 1, failover on, fabricate off, signature on; buildUrl adds nothing to the
     * endpoint.
     */
    public WedmymoduleBin() {
        this.protocolType = 1;
        this.decoder = MyModule.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
