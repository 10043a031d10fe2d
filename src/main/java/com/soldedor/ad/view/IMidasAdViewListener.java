package com.soldedor.ad.view;

/**
 * Both callbacks get the view itself, so one listener can serve several views.
 */
public interface IMidasAdViewListener {

    /**
     * 控件渲染成功回调
     *
     * @param midasAdView 本控件的引用
     */
    void onSuccess(IMidasAdView midasAdView);

    /**
     * 控件渲染失败回调
     *
     * @param midasAdView 本控件的引用
     */
    void onFailed(IMidasAdView midasAdView);
}
