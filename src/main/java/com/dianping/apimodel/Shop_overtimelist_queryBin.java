/*
 * Describes one POST call to a fixed absolute endpoint, carrying at most a shopid pair and decoded
 * with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class Shop_overtimelist_queryBin {
    private final String apiUrl = "http://mapi.service.example/general/platform/dzim/shell/shop_overtimelist_query.bin";
    public String shopid;

    public Shop_overtimelist_queryBin() {
    }

    /**
     * When shopid is null, the list stays empty and a zero-length array is posted; otherwise the
     * array is ["shopid", value].
     */
    public MApiRequest<Picasso> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.shopid != null) {
            arrayList.add("shopid");
            arrayList.add(this.shopid);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, Picasso.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
