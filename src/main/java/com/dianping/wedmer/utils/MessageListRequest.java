package com.dianping.wedmer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.apimodel.GetshopmessagelistwithtimeBin;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;
import com.dianping.wedmer.service.WedAccountStatusService;

/**
 * The request of the message list (the first page of the message tab): one row a message kind
 * with its unread count since the kind's page was last read. The answer is a DPObject with
 * "PublicTime" and "MessageList".
 */
public class MessageListRequest {

    private static final MessageListRequest INSTANCE = new MessageListRequest();

    private MessageListRequest() {
    }

    public static MessageListRequest getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the request (it is not sent); the start times are the last pull dates the message
     * pages saved for the account of context. The handler is the one the caller runs it with.
     */
    public MApiRequest getMessgetListRequest(Context context, RequestHandler<MApiRequest, MApiResponse> handler) {
        WedAccountStatusService status = new WedAccountStatusService(context);
        GetshopmessagelistwithtimeBin bin = new GetshopmessagelistwithtimeBin();
        bin.shopdatastarttime = emptyToNull(status.get(WedAccountStatusService.KEY_MESSAGE_DATA_DIALY_REPORT_LAST_PULL_DATE, ""));
        bin.huistarttime = emptyToNull(status.get(WedAccountStatusService.KEY_MESSAGE_QUICK_HUI_LAST_PULL_DATE, ""));
        bin.announcestarttime = emptyToNull(status.get(WedAccountStatusService.KEY_MESSAGE_SYSTEM_NOTICE_LAST_PULL_DATE, ""));
        bin.eventstarttime = emptyToNull(status.get(WedAccountStatusService.KEY_MESSAGE_SHOP_EVENT_LAST_PULL_DATE, ""));
        // The callers read the answer as a DPObject, so the request is made without the model
        // decoder of the bin, signed as the bin signs it.
        BasicMApiRequest request = (BasicMApiRequest) BasicMApiRequest.mapiGet(bin.getRequest().url(), CacheType.DISABLED);
        request.setProcessRequestHandler(new BasicMApiRequest.ProcessRequestHandler() {
            @Override
            public Request processRequest(Request request) {
                return ApiModelTools.signRequestForBabel(request);
            }
        });
        return request;
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
