/*
 * Describes a GET request with no parameters for the wedding shop-claim banner configuration,
 * decoded as WedClaimBannerDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedClaimBannerDo;

/**
 * 婚礼店铺认领入口banner配置项接口
 */
public final class WedclaimbannerconfigMp extends BaseGetRequestBin
{
    @Override
    protected String buildUrl()
    {
        // With no parameters to add, parsing and rebuilding returns the endpoint string as it is.
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        return _builder.toString();
    }

    private final String apiUrl = "http://api.e.reviewhub.example/gmop/sales/wedclaimbannerconfig.mp";

    private final Integer idempotency = 1;

    private final Integer signature = 0;


    /**
     * Sets protocolType 1, failover on, fabricate off, and signing off through isSignature false.
     */
    public WedclaimbannerconfigMp() {
        this.protocolType = 1;
        this.decoder = WedClaimBannerDo.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = false;
    }
}
