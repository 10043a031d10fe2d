/*
 * Fetches booking filter options through a signed GET with fail-over on. Any of four optional
 * integer filters can be sent as query parameters, and the reply is decoded as FilterCondition.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.FilterCondition;

public final class GetbookingfilterconditionBin extends BaseGetRequestBin {

    private final String apiUrl = "https://m.api.dianping.com/dpwedmer/getbookingfiltercondition.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 预约订单状态
     */
    public Integer orderstatus;

    /**
     * 
     * 预定用户的类型
     */
    public Integer bookingtype;

    /**
     * 
     * 预定的婚博ID
     */
    public Integer shopid;

    /**
     * 
     * 预定的婚期ID
     */
    public Integer bookingtimescopecode;

    /**
     * Unlike the booking-operation post, this query turns on fail-over as well as signing.
     */
    public GetbookingfilterconditionBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = FilterCondition.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        // Each non-null field is appended in this order and null ones are left out, so
        // orderstatus=2 and shopid=9 give apiUrl?orderstatus=2&shopid=9. With all four null, the
        // bare endpoint is fetched.
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (orderstatus != null) {
            ub.appendQueryParameter("orderstatus", orderstatus.toString());
        }
        if (bookingtype != null) {
            ub.appendQueryParameter("bookingtype", bookingtype.toString());
        }
        if (shopid != null) {
            ub.appendQueryParameter("shopid", shopid.toString());
        }
        if (bookingtimescopecode != null) {
            ub.appendQueryParameter("bookingtimescopecode", bookingtimescopecode.toString());
        }
        return ub.toString();
    }
}
