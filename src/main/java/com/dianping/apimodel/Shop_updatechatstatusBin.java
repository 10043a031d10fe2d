/*
 * Builds a GET request that sends a shop id, user id and chat type to the chat-status update
 * endpoint and decodes the reply as a SimpleMsg. Its host is not fixed: it comes from ParrotLib
 * when the object is created.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotLib;

public final class Shop_updatechatstatusBin
{

    /**
     * shopid
     */
    public String shopid;

    /**
     * userid
     */
    public String userid;

    /**
     * Boxed so that null leaves the key out; otherwise the value is sent as decimal text.
     */
    public Integer chattype;

    /**
     * This initializer runs once per instance at construction. The domain in effect then is kept,
     * even if ParrotLib's domain changes before getRequest is called.
     */
    private final String apiUrl = ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_updatechatstatus.bin";

    public CacheType cacheType = CacheType.NORMAL;

    public MApiRequest<SimpleMsg> getRequest()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();

        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid);
        }
        if (userid != null) {
            _builder.appendQueryParameter("userid", userid);
        }
        // A chattype of 2 is appended as chattype=2, after shopid and userid.
        if (chattype != null) {
            _builder.appendQueryParameter("chattype", chattype.toString());
        }
        return BasicMApiRequest.mapiGet(_builder.build().toString(), cacheType, SimpleMsg.DECODER);
    }

}
