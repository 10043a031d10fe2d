/*
 * Posts one operation on a booking record and sends whichever of the five public fields are
 * non-null as form parameters. Signing is on and the reply is decoded as SimpleMsg.
 */
package com.dianping.apimodel;

import com.dianping.model.SimpleMsg;

import java.util.ArrayList;

/**
 * 执行预约单各种操作
 */
public final class BookinglogoperationBin extends BasePostRequestBin {

    private final String apiUrl = "https://m.api.dianping.com/dpwedmer/bookinglogoperation.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 1;

    /**
     * 
     * 客人名
     */
    public String customername;

    /**
     * 
     * BookingUser表ID
     */
    public Integer bookinguserid;

    /**
     * 
     * 操作状态ID
     */
    public Integer orderstatusid;

    /**
     * 
     * 店铺ID
     */
    public Integer shopid;

    /**
     * 
     * 备注
     */
    public String remark;

    /**
     * Signing is on and fail-over is off, so getRequest attaches the signing handler and disables
     * post fail-over.
     */
    public BookinglogoperationBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = SimpleMsg.DECODER;
        isFailOver = false;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }

    @Override
    protected String[] buildParams() {
        // Fields are emitted in a fixed order that differs from their declaration order; null
        // fields are left out, so an empty object posts no parameters.
        ArrayList<String> params = new ArrayList<String>();
        if (shopid != null) {
            params.add("shopid");
            params.add(shopid.toString());
        }
        if (remark != null) {
            params.add("remark");
            params.add(remark);
        }
        if (orderstatusid != null) {
            params.add("orderstatusid");
            params.add(orderstatusid.toString());
        }
        if (bookinguserid != null) {
            params.add("bookinguserid");
            params.add(bookinguserid.toString());
        }
        if (customername != null) {
            params.add("customername");
            params.add(customername);
        }
        // Example: shopid=3 and remark "ok", with the others null, gives {"shopid", "3", "remark",
        // "ok"}.
        return params.toArray(new String[params.size()]);
    }
}
