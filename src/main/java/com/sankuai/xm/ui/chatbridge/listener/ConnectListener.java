/*
 * Callback interface for connection events: a successful connect with user id and token, status
 * changes, and authentication failures reported with an int total.
 */
package com.sankuai.xm.ui.chatbridge.listener;

import com.sankuai.xm.im.connection.ConnectStatus;

public interface ConnectListener {

    /**
     * 连接成功的回调
     */
    void onConnected(long uid, String token);

    /**
     * 连接状态的更新
     */
    void onStatusChanged(ConnectStatus status);

    /**
     * 连接认证失败的回调
     */
    void onAuthFailed(int total);
}
