/*
 * Describes one POST call to a fixed absolute endpoint. getRequest turns each non-null field into
 * a key/value string pair, converting the Integer fields to decimal text. The flat array goes to
 * BasicMApiRequest.mapiPost with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class Shop_overtimereply_editBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_overtimereply_edit.bin";
    public Integer openreply;
    public Integer overtime;
    public String overtimemsg;
    public String shopid;

    public Shop_overtimereply_editBin() {
    }

    /**
     * The pair order is shopid, overtimemsg, overtime, openreply. For example, overtime 30 and
     * openreply 1 with the strings null give ["overtime","30","openreply","1"].
     */
    public MApiRequest<Picasso> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.shopid != null) {
            arrayList.add("shopid");
            arrayList.add(this.shopid);
        }
        if (this.overtimemsg != null) {
            arrayList.add("overtimemsg");
            arrayList.add(this.overtimemsg);
        }
        if (this.overtime != null) {
            arrayList.add("overtime");
            // Integer.toString keeps the sign, so -1 is sent as "-1"; no range check is made here.
            arrayList.add(this.overtime.toString());
        }
        if (this.openreply != null) {
            arrayList.add("openreply");
            arrayList.add(this.openreply.toString());
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
