/*
 * Describes one POST call on ParrotLib's domain. getRequest turns each non-null field into a
 * key/value string pair, writing Integer fields as decimal text. It passes the flat array to
 * BasicMApiRequest.mapiPost, decoded as SimpleMsg.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotLib;

import java.util.ArrayList;
import java.util.List;

public final class Shop_sendmessageBin {
    /**
     * Evaluated when the instance is constructed, so the host stays fixed for this object's
     * lifetime.
     */
    private final String apiUrl = (ParrotLib.getInstance().getDomainUrl() + "/general/platform/dzim/shell/shop_sendmessage.bin");
    public Integer apptype;
    public String extradata;
    public String message;
    public String shopid;
    public Integer shoptype;
    public Integer type;
    public Integer userfirst;
    public String userid;

    /**
     * Pairs are added in the order userfirst, apptype, type, shopid, userid, message, shoptype,
     * extradata, and every present field adds exactly two entries. For example, type 1, shopid "8"
     * and message "ok" give ["type","1","shopid","8","message","ok"].
     */
    public MApiRequest<SimpleMsg> getRequest() {
        List<String> arrayList = new ArrayList();
        if (this.userfirst != null) {
            arrayList.add("userfirst");
            arrayList.add(this.userfirst.toString());
        }
        if (this.apptype != null) {
            arrayList.add("apptype");
            arrayList.add(this.apptype.toString());
        }
        if (this.type != null) {
            arrayList.add("type");
            arrayList.add(this.type.toString());
        }
        if (this.shopid != null) {
            arrayList.add("shopid");
            arrayList.add(this.shopid);
        }
        if (this.userid != null) {
            arrayList.add("userid");
            arrayList.add(this.userid);
        }
        if (this.message != null) {
            arrayList.add("message");
            arrayList.add(this.message);
        }
        if (this.shoptype != null) {
            arrayList.add("shoptype");
            arrayList.add(this.shoptype.toString());
        }
        if (this.extradata != null) {
            arrayList.add("extradata");
            arrayList.add(this.extradata);
        }
        // The array length is twice the number of non-null fields: at most 16 entries when all
        // eight fields are set, and 0 when none are.
        return BasicMApiRequest.mapiPost(this.apiUrl, SimpleMsg.DECODER, arrayList.toArray(new String[arrayList.size()]));
    }
}
