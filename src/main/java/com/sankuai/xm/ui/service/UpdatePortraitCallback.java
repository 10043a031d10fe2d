package com.sankuai.xm.ui.service;

/**
 * 头像更新的回调接口，由ListenerManager保存
 */
public interface UpdatePortraitCallback {
}
