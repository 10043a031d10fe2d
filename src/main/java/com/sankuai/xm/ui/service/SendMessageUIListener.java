package com.sankuai.xm.ui.service;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;

/**
 * 发送消息的界面回调，由MessageTransferManager分发
 */
public interface SendMessageUIListener {

    void onProgress(MediaMessage message, double current, double total);

    void onSuccess(IMMessage message);

    void onFailure(IMMessage message, int code);

    void onStatusChanged(IMMessage message, int status);
}
