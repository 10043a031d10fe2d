/*
 * Sends a GET that consumes a coupon for a shop, passing shopid and coupon as query parameters and
 * decoding a WedCouponConsumeResultDTO.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedCouponConsumeResultDTO;

/**
 * 扫码消费
 */
public final class CouponconsumeBin extends BaseGetRequestBin {

    private final String apiUrl = "https://mapi.dianping.com/mapi/dpwedmer/couponconsume.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;

    /**
     * 
     * 店铺id
     */
    public String shopid;

    /**
     * 
     * 优惠券内容
     */
    public String coupon;

    public CouponconsumeBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = WedCouponConsumeResultDTO.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = false;
    }

    @Override
    protected String buildUrl() {
        // Null fields are skipped and values are percent-encoded by appendQueryParameter, so
        // shopid "7" and coupon "a b" give apiUrl?shopid=7&coupon=a%20b.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            ub.appendQueryParameter("shopid", shopid);
        }
        if (coupon != null) {
            ub.appendQueryParameter("coupon", coupon);
        }
        return ub.toString();
    }
}
