/*
 * Describes a signed POST call decoded as SimpleMsg; buildUrl returns a fixed endpoint on a
 * different host from the other bins, and buildParams sends moduletypes and edper in the body.
 */
package com.dianping.apimodel;

import com.dianping.model.SimpleMsg;

import java.util.ArrayList;

public final class SetnoticepushstatusBin extends BasePostRequestBin {
    /**
     * moduletypes is one string, so the caller must combine several module types into it.
     */
    public String moduletypes;

    public String edper;

    private final String apiUrl = "http://m.api.dianping.com/dpwedmer/setnoticepushstatus.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 1;

    public SetnoticepushstatusBin() {
        this.protocolType = 1;
        this.decoder = SimpleMsg.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = true;
    }

    /**
     * url生成方法
     */
    @Override
    protected String buildUrl() {
        return "http://m.api.dianping.com/dpwedmer/setnoticepushstatus.bin";
    }

    /**
     * post参数生成方法
     */
    @Override
    protected String[] buildParams() {
        // With moduletypes "1,2" and edper null the result is {"moduletypes", "1,2"}; with both
        // null it is an empty array.
        ArrayList<String> params = new ArrayList<String>();
        if (this.moduletypes != null) {
            params.add("moduletypes");
            params.add(this.moduletypes);
        }
        if (this.edper != null) {
            params.add("edper");
            params.add(this.edper);
        }
        return params.toArray(new String[params.size()]);
    }
}
