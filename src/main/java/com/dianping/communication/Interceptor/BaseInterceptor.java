/*
 * Adds local tip messages to an incoming IM message before it is shown. When the data marks the
 * user's first message and the message allows tip creation, it can add a prefixText tip, a TaoCan,
 * Case or Tuan card from the preset send unit, and a postText tip. Independently of that, it adds
 * a status tip when the data carries an active tip. Each tip's id is the parent id plus "_" and
 * its order, and the orders used are -2, -1, 1 and 2.
 */
package com.dianping.communication.Interceptor;

import android.text.TextUtils;

import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImSendUnitDo;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.generate.MessageTypeGenerate;

/**
 * desc:IM消息体的拦截器
 */
public class BaseInterceptor implements IInterceptor<BaseMessage, ImMessageData> {

    /**
     * The holder class is initialized only on the first getInstance call, which creates the single
     * instance lazily with the JVM's thread-safe class initialization.
     */
    private static class BaseInterceptorHolder {
        public static BaseInterceptor interceptor = new BaseInterceptor();
    }

    /**
     * Returns the raw IInterceptor type, so callers who need the typed interface must cast.
     */
    public static IInterceptor getInstance() {
        return BaseInterceptorHolder.interceptor;
    }

    /**
     * Always returns false. Tips reach enties through addTip in this order: prefix text, unit
     * card, post text, then the status tip.
     */
    @Override
    public boolean interceptorTranslator(BaseMessage enties, ImMessageData imMessageData) {

        if (imMessageData.userFirst && enties.getIsCreateTip()) {
            if (!TextUtils.isEmpty(imMessageData.prefixText)) {
                //商户文案
                createTextTip(enties, imMessageData.prefixText, -2);
            }
            if (imMessageData.preSendUnit != null) {
                //预发送消息
                createUnitTip(enties, imMessageData);
            }
            if (!TextUtils.isEmpty(imMessageData.postText)) {
                //猜你想问文案
                createTextTip(enties, imMessageData.postText, 1);
            }
        }
        // The status tip needs a non-null tip, a non-null title and a non-zero status. It does not
        // depend on userFirst or getIsCreateTip.
        if (imMessageData.imMessageTip != null && imMessageData.imMessageTip.tipTitle != null && imMessageData.imMessageTip.tipStatus != 0) {
            createTextTip(enties, imMessageData.imMessageTip.tipTitle, 2);
        }
        return false;
    }

    /**
     * imSendUnitType 3, 4 and 6 map to TaoCan, Case and Tuan cards, and any other type adds
     * nothing. The card id is the parent id plus "_-1"; parent "m42" gives "m42_-1". Note that
     * salePrice is passed to maketPrice and marketPrice to oringinPrice. preSendUnit must be
     * non-null, as the caller checks.
     */
    private void createUnitTip(BaseMessage entity, ImMessageData imMessageData) {
        BaseMessage model = null;
        ImSendUnitDo preSendUnit = imMessageData.preSendUnit;
        switch (preSendUnit.imSendUnitType) {
            case 3:
                model = TaoCanIMMessage
                        .build()
                        .taocanID(preSendUnit.bizId)
                        .taocanName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .maketPrice(preSendUnit.salePrice)
                        .oringinPrice(preSendUnit.marketPrice)
                        .messageId(entity.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTAOCAN)
                        .order(-1);
                break;
            case 4:
                model = CaseIMMessage
                        .build()
                        .caseID(preSendUnit.bizId)
                        .caseName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .messageId(entity.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPCASE)
                        .order(-1);
                break;
            case 6:
                model = TuanIMMessage
                        .build()
                        .dealID(preSendUnit.bizId)
                        .tuanName(preSendUnit.title)
                        .coverImageUrl(preSendUnit.imageUrl)
                        .maketPrice(preSendUnit.salePrice)
                        .oringinPrice(preSendUnit.marketPrice)
                        .messageId(entity.getMessageId() + "_-1")
                        .messageType(MessageTypeGenerate.RECEIVE_TIPTUAN)
                        .order(-1);
                break;
            default:
                break;
        }
        if (model != null) {
            entity.addTip(model);
        }
    }

    /**
     * For parent id "m42" and order -2 this adds a RECEIVE_TEXTTIP tip with id "m42_-2" whose body
     * is the tip text. Two calls with the same order give equal ids.
     */
    private void createTextTip(BaseMessage entity, String tips, int order) {
        BaseMessage baseMessage = BaseMessage.build();
        baseMessage.messageId(entity.getMessageId() + "_" + order)
                .messageType(MessageTypeGenerate.RECEIVE_TEXTTIP)
                .messageBody(tips)
                .order(order);
        entity.addTip(baseMessage);
    }


}
