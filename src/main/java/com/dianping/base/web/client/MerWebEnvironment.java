/*
 * Overrides WebBaseEnvironment to give the web container fixed performance-token and KNB app-id
 * values.
 */
package com.dianping.base.web.client;

public class MerWebEnvironment extends WebBaseEnvironment {

    /*
     * 对应业务token用于注册WEB平台性能数据
     */
    @Override
    public String getPerfToken() {
        return "PERF_TOKEN_PLACEHOLDER";
    }

    @Override
    public String getKNBAppId() {
        return "KNB_APP_ID_PLACEHOLDER";
    }
}
