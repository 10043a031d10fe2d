/*
 * Describes one POST call to a fixed absolute endpoint. Non-null shopid and onlinemsg become
 * alternating key/value strings passed to BasicMApiRequest.mapiPost with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class Shop_onlinemsg_editBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_onlinemsg_edit.bin";
    public String onlinemsg;
    public String shopid;

    public Shop_onlinemsg_editBin() {
    }

    /**
     * The key/value order is shopid, then onlinemsg. For example, both set to "5" and "hi" give
     * ["shopid","5","onlinemsg","hi"]. A null field contributes neither its key nor its value.
     */
    public MApiRequest<Picasso> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.shopid != null) {
            arrayList.add("shopid");
            arrayList.add(this.shopid);
        }
        if (this.onlinemsg != null) {
            arrayList.add("onlinemsg");
            arrayList.add(this.onlinemsg);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
