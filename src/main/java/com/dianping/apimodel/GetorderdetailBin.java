/*
 * Fetches the BookingUserDetailDo for one bookinguserid through a signed GET with fail-over on.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.BookingUserDetailDo;

/**
 * 获取PC端预约详情
 */
public final class GetorderdetailBin extends BaseGetRequestBin {

    private final String apiUrl = "https://m.api.dianping.com/dpwedmer/getorderdetail.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    /**
     * 
     * 预约单id
     */
    public Integer bookinguserid;

    public GetorderdetailBin() {
        protocolType = BaseRequestBin.TYPE_MAPI;
        decoder = BookingUserDetailDo.DECODER;
        isFailOver = true;
        isFabricate = false;
        isSignature = true;
    }

    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        // A null id is left out rather than sent empty, so the endpoint is called with no id; an
        // id of 101 gives apiUrl?bookinguserid=101.
        if (bookinguserid != null) {
            ub.appendQueryParameter("bookinguserid", bookinguserid.toString());
        }
        return ub.toString();
    }
}
