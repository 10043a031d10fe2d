/*
 * Builds a GET request to the special-day delete endpoint, with the shop id and rule id in the
 * query string. The reply is decoded with Picasso.DECODER, and the cache policy comes from the
 * public cacheType field.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.extra.Picasso;

public final class Shop_specialday_delBin
{

    /**
     * shopid
     */
    public String shopid;

    /**
     * ruleid
     */
    public Integer ruleid;

    private final String apiUrl = "http://mapi.reviewhub.example/general/platform/dzim/shell/shop_specialday_del.bin";

    /**
     * Public so a caller can choose another cache policy before calling getRequest; the field is
     * read there, not at construction.
     */
    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<Picasso> getRequest()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        // Each non-null field adds one encoded pair in field order, so shopid "12" with ruleid 3
        // gives ?shopid=12&ruleid=3. Null fields are left out entirely.
        if (ruleid != null) {
            _builder.appendQueryParameter("ruleid", ruleid.toString());
        }
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, Picasso.DECODER);
    }

}
