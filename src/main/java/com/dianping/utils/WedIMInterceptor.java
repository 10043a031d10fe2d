/*
 * A singleton message interceptor. For messages of type 1, it rewrites the body before the base
 * translator runs by dropping everything from the last comma onward. Other messages go to the base
 * class unchanged.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.communication.Interceptor.BaseInterceptor;
import com.dianping.models.ImMessageData;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;

/**
 * Wed定制拦截器，在这里可以预览或者修改消息
 */

public class WedIMInterceptor extends BaseInterceptor{

    /**
     * The instance lives in the nested holder class, so it is created on the first call and shared
     * after that.
     */
    public static IInterceptor getInstance(){
        return WedIMInterceptor.BaseInterceptorHolder.interceptor;
    }

    @Override
    public boolean interceptorTranslator(BaseMessage message, ImMessageData imMessageData) {
        if (imMessageData.messageType == 1) {
            String textBody = imMessageData.message;
            // 去掉最后一个逗号及其之后的内容
            if (!TextUtils.isEmpty(textBody) && textBody.contains(",")) {
                // Example: "a,b,c" becomes "a,b". A body of just "," becomes empty.
                textBody = textBody.substring(0, textBody.lastIndexOf(','));
            }
            message.messageBody(textBody);
        }
        return super.interceptorTranslator(message,imMessageData);
    }


    private static class BaseInterceptorHolder{
        public static BaseInterceptor interceptor = new WedIMInterceptor();
    }
}
