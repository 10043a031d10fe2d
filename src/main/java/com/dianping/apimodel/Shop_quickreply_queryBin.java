/*
 * Describes one parameterless GET call on ParrotLib's domain, decoded as QuickReplyListDo with the
 * instance's cacheType.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_quickreply_queryBin {
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_quickreply_query.bin");
    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<QuickReplyListDo> getRequest() {
        // The parse, buildUpon and build round trip adds no parameters, so the request URL is the
        // stored endpoint string.
        return BasicMApiRequest.mapiGet(Uri.parse(this.apiUrl).buildUpon().build().toString(), this.cacheType, QuickReplyListDo.DECODER);
    }
}
