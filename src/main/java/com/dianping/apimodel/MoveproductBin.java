/*
 * Builds a GET request whose response is decoded as WeddingShopCasesAndPackage; callers fill the
 * four public Integer fields and buildUrl turns each non-null one into a query parameter.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WeddingShopCasesAndPackage;

public final class MoveproductBin extends BaseGetRequestBin {
    /**
     * All four fields are optional; leaving one null drops its parameter from the URL rather than
     * sending an empty value.
     */
    public Integer fromid;

    public Integer shopid;

    public Integer toid;

    public Integer type;

    private final String apiUrl = "http://mapi.dianping.com/mapi/dpwedmer/moveproduct.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;

    public MoveproductBin() {
        this.protocolType = 1;
        this.decoder = WeddingShopCasesAndPackage.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }

    /**
     * url生成方法
     */
    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse("http://mapi.dianping.com/mapi/dpwedmer/moveproduct.bin").buildUpon();
        // Parameters are appended in the fixed order toid, fromid, type, shopid; for example
        // toid=3, fromid null, type=1 and shopid=7 give the query ?toid=3&type=1&shopid=7.
        if (this.toid != null) {
            ub.appendQueryParameter("toid", this.toid.toString());
        }
        if (this.fromid != null) {
            ub.appendQueryParameter("fromid", this.fromid.toString());
        }
        if (this.type != null) {
            ub.appendQueryParameter("type", this.type.toString());
        }
        if (this.shopid != null) {
            ub.appendQueryParameter("shopid", this.shopid.toString());
        }
        return ub.toString();
    }
}
