/*
 * Describes a GET request for the modules config endpoint. The URL gets an optional "version"
 * parameter, and responses are decoded with ModulesConfig.DECODER.
 */
package com.dianping.eunomia;

import android.net.Uri;

import com.dianping.apimodel.BaseGetRequestBin;

/**
 * 模块链的network请求
 */

public final class ModulesconfigBin extends BaseGetRequestBin {
    private final String apiUrl = "https://m.api.dianping.com/framework/modulesconfig.bin";
    private final Integer idempotency = 1;
    private final Integer signature = 1;

    /**
     * 入参版本号
     */
    public String version;

    @Override
    protected String buildUrl() {
        Uri.Builder ub = Uri.parse(apiUrl).buildUpon();
        // When version is null, the URL is the bare apiUrl with no query.
        if (version != null) ub.appendQueryParameter("version", version);
        return ub.toString();
    }

    public ModulesconfigBin() {
        this.protocolType = 1;// this MApi uses 1
        this.decoder = ModulesConfig.DECODER;
        this.isFailOver = true;
        this.isFabricate = false;
        // signature is 1, so isSignature is set to true.
        this.isSignature = (signature != 1)? false:true;
    }
}
