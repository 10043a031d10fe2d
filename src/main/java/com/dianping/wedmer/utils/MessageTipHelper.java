package com.dianping.wedmer.utils;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.MessageItemEntity;

/**
 * The unread count of the message tab: the sum of the unread numbers of the message list.
 */
public class MessageTipHelper implements RequestHandler<MApiRequest, MApiResponse> {

    public interface OnNtifyMessageCountListener {
        void notify(int msgCount);
    }

    private final Context context;
    private MApiRequest request;
    private OnNtifyMessageCountListener listener;

    private MessageTipHelper(Context context) {
        this.context = context;
    }

    /**
     * A helper for the account of context (a page of the app).
     */
    public static MessageTipHelper instance(Context context) {
        return new MessageTipHelper(context);
    }

    /**
     * Fetches the message list and tells the listener the unread count; a failed fetch tells
     * nothing.
     */
    public void update(OnNtifyMessageCountListener listener) {
        this.listener = listener;
        if (request == null) {
            request = MessageListRequest.getInstance().getMessgetListRequest(context, this);
            MerBaseApplication.instance().mapiService().exec(request, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        request = null;
        if (!(resp.result() instanceof DPObject)) {
            return;
        }
        int count = 0;
        for (MessageItemEntity item : MessageItemEntity.from(((DPObject) resp.result()).getArray("MessageList"))) {
            count += item.unReadNumber;
        }
        if (listener != null) {
            listener.notify(count);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        request = null;
    }
}
