/*
 * Builds the GET request for the order list. The constructor fixes the protocol type, the response
 * decoder and the fail-over and signing flags on the base request. Callers then set any of the
 * public filter fields, and buildUrl turns each non-null one into a query parameter on a fixed
 * endpoint.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.BookingUserListDo;

public final class GetorderlistBin extends BaseGetRequestBin {
    /**
     * 页码
     */
    public Integer page;

    /**
     * 搜索关键字
     */
    public String keyword;

    public Integer bookingtimescopecode;

    public Integer orderstatus;

    /**
     * 订单下单类型
     */
    public Integer bookingtype;

    /**
     * 商户ID
     */
    public Integer shopid;

    /**
     * These three strings are passed through verbatim. No format check or validation happens here,
     * so the caller's text is sent as-is after URL encoding.
     */
    public String bookingtypes;
    public String startdate;
    public String enddate;
    private final String apiUrl = "https://m.api.example/dpwedmer/getorderlist.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    public GetorderlistBin() {
        protocolType = 1;
        decoder = BookingUserListDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    /**
     * Parameters are appended in field order, and Uri.Builder percent-encodes each key and value.
     * Only null is skipped, so an empty keyword still yields keyword= with no value. Example: page
     * 2 and keyword "a b", with everything else null, give the endpoint followed by
     * ?page=2&keyword=a%20b.
     */
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        if (this.page != null) {
            ub.appendQueryParameter("page", this.page.toString());
        }

        if (this.keyword != null) {
            ub.appendQueryParameter("keyword", this.keyword);
        }

        if (this.bookingtimescopecode != null) {
            ub.appendQueryParameter("bookingtimescopecode", this.bookingtimescopecode.toString());
        }

        if (this.orderstatus != null) {
            ub.appendQueryParameter("orderstatus", this.orderstatus.toString());
        }

        if (this.bookingtype != null) {
            ub.appendQueryParameter("bookingtype", this.bookingtype.toString());
        }

        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid.toString());
        }

        if (this.bookingtypes != null) {
            ub.appendQueryParameter("bookingtypes", this.bookingtypes);
        }

        if (this.startdate != null) {
            ub.appendQueryParameter("startdate", this.startdate);
        }

        if (this.enddate != null) {
            ub.appendQueryParameter("enddate", this.enddate);
        }

        return ub.toString();
    }
}
