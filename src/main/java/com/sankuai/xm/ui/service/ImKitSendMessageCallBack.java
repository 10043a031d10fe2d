package com.sankuai.xm.ui.service;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;

/**
 * Passes IMClient send events on to every SendMessageUIListener registered with
 * MessageTransferManager. Attach and media-status events have no UI counterpart.
 */
public class ImKitSendMessageCallBack implements IMClient.SendMediaMessageCallback {

    @Override
    public void onAttached(IMMessage msg) {
    }

    @Override
    public void onSuccess(IMMessage msg) {
        for (SendMessageUIListener listener : MessageTransferManager.getInstance().getSendMessageListeners()) {
            listener.onSuccess(msg);
        }
    }

    @Override
    public void onFailure(IMMessage msg, int code) {
        for (SendMessageUIListener listener : MessageTransferManager.getInstance().getSendMessageListeners()) {
            listener.onFailure(msg, code);
        }
    }

    @Override
    public void onStatusChanged(IMMessage message, int status) {
        for (SendMessageUIListener listener : MessageTransferManager.getInstance().getSendMessageListeners()) {
            listener.onStatusChanged(message, status);
        }
    }

    @Override
    public void onProgress(MediaMessage message, double current, double total) {
        // The upload reports the bytes sent and the total, in that order.
        for (SendMessageUIListener listener : MessageTransferManager.getInstance().getSendMessageListeners()) {
            listener.onProgress(message, current, total);
        }
    }

    @Override
    public void onMediaStatusChanged(MediaMessage message, int mediaStatus) {
    }
}
