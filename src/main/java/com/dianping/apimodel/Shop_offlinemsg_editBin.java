/*
 * Describes one POST call to a fixed absolute endpoint. getRequest flattens the non-null fields
 * into alternating key/value strings for BasicMApiRequest.mapiPost, decoded with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class Shop_offlinemsg_editBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_offlinemsg_edit.bin";
    public String offlinemsg;
    public String shopid;

    public Shop_offlinemsg_editBin() {
    }

    /**
     * The list always holds pairs, so its length is even. For example, shopid "5" with offlinemsg
     * null yields ["shopid","5"]. With both fields null, an empty array is posted.
     */
    public MApiRequest<Picasso> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.shopid != null) {
            arrayList.add("shopid");
            arrayList.add(this.shopid);
        }
        if (this.offlinemsg != null) {
            arrayList.add("offlinemsg");
            arrayList.add(this.offlinemsg);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
