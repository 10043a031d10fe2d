/*
 * Describes one GET call on ParrotLib's domain that sends optional quickreplyid and quickreplyname
 * query parameters. The reply is decoded as QuickReplyOperateResultDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_quickreply_updateBin {
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_quickreply_update.bin");
    public CacheType cacheType = CacheType.NORMAL;
    public Integer quickreplyid;
    public String quickreplyname;

    /**
     * quickreplyid is appended before quickreplyname, and nulls are skipped. For example, id 3 and
     * name "hi" give ?quickreplyid=3&quickreplyname=hi. appendQueryParameter encodes spaces or
     * symbols in the name.
     */
    public MApiRequest<QuickReplyOperateResultDo> getRequest() {
        Uri.Builder ub = Uri.parse(this.apiUrl).buildUpon();
        if (this.quickreplyid != null) {
            ub.appendQueryParameter("quickreplyid", this.quickreplyid.toString());
        }
        if (this.quickreplyname != null) {
            ub.appendQueryParameter("quickreplyname", this.quickreplyname);
        }
        return BasicMApiRequest.mapiGet(ub.build().toString(), this.cacheType, QuickReplyOperateResultDo.DECODER);
    }
}
