/*
 * Describes a GET request to the seckill coupon-consume endpoint. buildUrl sends the shop id and
 * coupon string, and the reply is decoded as WedCouponConsumeResultDTO.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedCouponConsumeResultDTO;

public final class WedseckillcouponconsumeBin extends BaseGetRequestBin
{
    /**
     * An Integer, sent as decimal text; shopid 17 becomes shopid=17.
     */
    public Integer shopid;

    /**
     * coupon
     */
    public String coupon;

    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid.toString());
        }
        if (coupon != null) {
            _builder.appendQueryParameter("coupon", coupon);
        }
        // Order is shopid then coupon, and each is appended only when non-null. The coupon string
        // is percent-encoded by Uri.Builder.
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedseckill/couponconsume.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;


    /**
     * Failover and signing are both off here, unlike the verification-code requests, which turn
     * them on.
     */
    public WedseckillcouponconsumeBin() {
        this.protocolType = 1;
        this.decoder = WedCouponConsumeResultDTO.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
}
