/*
 * Writes one line to the Logan log through Logan.w, joining the API name, parameters and error
 * info of a failed verification.
 */
package com.dianping.merchant.t.consumereceipt.util;

import com.dianping.networklog.Logan;

/**
 * 通过dplogan发送查询及验证的错误信息
 */
public class ConsumeReceiptLoganUtil {

    /**
     * dplogan上传错误信息
     * @param apiName
     * @param para
     * @param errorInfo
     */
    public static void logan(String apiName,String para, String errorInfo) {
        Logan.w("验券失败:API_Name:" + apiName +" Parameters:" + para + " ErrorInfo:" + errorInfo,3);
    }
}
