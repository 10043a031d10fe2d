/*
 * Builds a POST request that queries a shop's service time. It sends the shop id as a form
 * key/value pair and decodes the reply with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;

public final class Shop_servicetime_queryBin
{

    /**
     * shop id
     */
    public String shopid;

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_servicetime_query.bin";

    public MApiRequest<Picasso> getRequest()
    {
        // Keys and values alternate in this list, so shopid "42" becomes ["shopid", "42"]. A null
        // shopid leaves the list empty, and the POST then carries no pairs.
        ArrayList<String> _qstringlist = new ArrayList<String>();
        if (shopid != null) {
            _qstringlist.add("shopid");
            _qstringlist.add(shopid);
        }
        return BasicMApiRequest.mapiPost(apiUrl, Picasso.DECODER, _qstringlist.toArray(new String[_qstringlist.size()]));
    }

}
