/*
 * Describes one GET call on ParrotLib's domain with a single optional quickreplyid parameter. The
 * reply is decoded as QuickReplyOperateResultDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_quickreply_deleteBin {
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_quickreply_delete.bin");
    public CacheType cacheType = CacheType.NORMAL;
    public Integer quickreplyid;

    /**
     * quickreplyid 12 yields ?quickreplyid=12. When it is null, no parameter is sent and the bare
     * endpoint is requested.
     */
    public MApiRequest<QuickReplyOperateResultDo> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.quickreplyid != null) {
            ub.appendQueryParameter("quickreplyid", this.quickreplyid.toString());
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, QuickReplyOperateResultDo.DECODER);
    }
}
