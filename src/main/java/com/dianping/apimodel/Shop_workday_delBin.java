/*
 * Builds a POST request to the workday delete endpoint, passing batchno and shopid as form
 * key/value pairs, and decodes the reply with Picasso.DECODER.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

import java.util.ArrayList;

public final class Shop_workday_delBin
{

    /**
     * batchno
     */
    public String batchno;

    /**
     * shopid
     */
    public String shopid;

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_workday_del.bin";

    public MApiRequest<Picasso> getRequest()
    {
        // Keys and values alternate, so batchno "b1" with shopid "7" becomes
        // ["batchno","b1","shopid","7"]. Null fields add nothing.
        ArrayList<String> _qstringlist = new ArrayList<String>();
        if (batchno != null) {
            _qstringlist.add("batchno");
            _qstringlist.add(batchno);
        }
        if (shopid != null) {
            _qstringlist.add("shopid");
            _qstringlist.add(shopid);
        }
        // Flattens the list into the pair array that mapiPost takes. If both fields are null, the
        // array is empty.
        return BasicMApiRequest.mapiPost(apiUrl, Picasso.DECODER, _qstringlist.toArray(new String[_qstringlist.size()]));
    }

}
