package com.dianping.picassocontroller.statis;

import android.app.Activity;
import android.view.View;

/**
 * start and end bracket an activity's statistics. Click and view events are keyed by modelId and
 * bid.
 */
public interface IPicassoStatis {
    /**
     * 进入页面即开始统计
     * @param activity
     */
    void start(Activity activity);

    /**
     * 退出页面即结束统计
     * @param activity
     */
    void end(Activity activity);

    /**
     * 记录点击事件
     * @param modelId
     * @param view
     * @param bid
     */
    void recordClickEvent(String modelId, View view, String bid);

    /**
     * 记录显示事件
     * @param modelId
     * @param view
     * @param bid
     */
    void recordViewEvent(String modelId, View view, String bid);

    /**
     * 清理历史记录
     * @param activity
     */
    void clearHistory(Activity activity);
}
