/*
 * Describes a GET request with no parameters for seckill order conditions, decoded as
 * WedSeckillOrderConditionDTO.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedSeckillOrderConditionDTO;

public final class WedseckillorderconditionsBin extends BaseGetRequestBin
{
    @Override
    protected String buildUrl()
    {
        // Nothing is appended, so the URL is just the fixed endpoint.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedseckill/orderconditions.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;


    /**
     * Sets protocolType 1 and turns failover, fabricate and signature all off.
     */
    public WedseckillorderconditionsBin() {
        this.protocolType = 1;
        this.decoder = WedSeckillOrderConditionDTO.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
}
