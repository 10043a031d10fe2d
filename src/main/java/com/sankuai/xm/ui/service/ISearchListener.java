package com.sankuai.xm.ui.service;

/**
 * 搜索的回调接口，由ListenerManager保存
 */
public interface ISearchListener {
}
