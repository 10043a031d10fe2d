/*
 * Describes a GET request that submits a verification code together with a shop id, decoded as
 * MobileVerificationResultDo. Both keys are capitalized, Code and ShopId.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.MobileVerificationResultDo;

/**
 * 验证码参数
 */
public final class WedverifycodeBin extends BaseGetRequestBin
{
    /**
     * 核销码
     */
    public String Code;

    /**
     * ShopId
     */
    public Integer ShopId;

    /**
     * Code comes before ShopId. Code "A1" with ShopId 6 gives ?Code=A1&ShopId=6, and a null field
     * drops its key.
     */
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (Code != null) {
            _builder.appendQueryParameter("Code", Code);
        }
        if (ShopId != null) {
            _builder.appendQueryParameter("ShopId", ShopId.toString());
        }
        return _builder.toString();
    }

    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedverifycode.bin";

    private final Integer idempotency = 1;

    private final Integer signature = 1;


    /**
     * Signing and failover are on, the same as WedgetverificationcodeBin, which shares this
     * decoder.
     */
    public WedverifycodeBin() {
        this.protocolType = 1;
        this.decoder = MobileVerificationResultDo.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        this.isSignature = true;
    }
}
