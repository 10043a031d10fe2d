/*
 * Describes one POST call on ParrotLib's domain carrying at most a quickreplyname pair. The reply
 * is decoded as QuickReplyOperateResultDo.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.ParrotLib;

import java.util.ArrayList;
import java.util.List;

public final class Shop_quickreply_insertBin {
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_quickreply_insert.bin");
    public String quickreplyname;

    /**
     * The posted array is either empty, when quickreplyname is null, or exactly ["quickreplyname",
     * value]. An empty string is still sent as a pair.
     */
    public MApiRequest<QuickReplyOperateResultDo> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.quickreplyname != null) {
            arrayList.add("quickreplyname");
            arrayList.add(this.quickreplyname);
        }
        return BasicMApiRequest.mapiPost(this.apiUrl, QuickReplyOperateResultDo.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
