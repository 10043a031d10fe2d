package com.sankuai.xm.ui.service;

/**
 * 联系人列表界面的回调接口，由ListenerManager保存
 */
public interface IRosterListFragmentListener {
}
