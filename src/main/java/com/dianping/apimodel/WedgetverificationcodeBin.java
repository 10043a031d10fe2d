/*
 * Describes a GET request for a verification code. buildUrl sends the shop id under the
 * capitalized key ShopId, and the reply is decoded as MobileVerificationResultDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.MobileVerificationResultDo;

public final class WedgetverificationcodeBin extends BaseGetRequestBin
{
    /**
     * Boxed so that null omits the key. The key is sent exactly as written, for example ShopId=88,
     * with its capital letters.
     */
    public Integer ShopId;

    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (ShopId != null) {
            _builder.appendQueryParameter("ShopId", ShopId.toString());
        }
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedgetverificationcode.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Signing and failover are both on, while isFabricate stays false.
     */
    public WedgetverificationcodeBin() {
        this.protocolType = 1;
        this.decoder = MobileVerificationResultDo.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
