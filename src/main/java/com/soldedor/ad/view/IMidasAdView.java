package com.soldedor.ad.view;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/**
 * 外部广告view 接口
 */
public interface IMidasAdView {

    /**
     * View 格式0 宫格形式
     */
    int THEME_GRID = 0x0;

    /**
     * View 格式1 列表形式
     */
    int THEME_LIST = 0x1;

    /**
     * View 格式2 Banner形式
     */
    int THEME_BANNER = 0x2;

    /**
     * 返回view
     *
     * @return View
     */
    View getView();

    /**
     * 设置监听
     *
     * @param listener IMidasAdViewListener
     */
    void addAdViewListener(IMidasAdViewListener listener);

    /**
     * 设置可滑动View的监听
     *
     * @param listener IMidasAdViewScrollListener
     */
    void addScrollYListener(IMidasAdViewScrollListener listener);

    /**
     * View 设置初始化参数
     *
     * @param param      初始化参数
     * @param extraParam 附加参数
     * @param extraData  外部数据
     */
    void setParam(Bundle param, Bundle extraParam, JSONObject extraData);

    /**
     * 执行渲染
     *
     * @param adsInfo 业务广告信息
     * @return true :表示渲染成功，
     */
    boolean performRender(JSONObject adsInfo);

    /**
     * 执行曝光
     *
     * @return true :表示业务需要曝光
     */
    boolean performExposed();

    /**
     * 业务库返回进行上报
     */
    void pageReturnBack();
}
