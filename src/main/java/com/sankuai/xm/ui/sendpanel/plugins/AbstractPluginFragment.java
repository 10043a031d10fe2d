package com.sankuai.xm.ui.sendpanel.plugins;

import android.graphics.drawable.Drawable;

import com.sankuai.xm.ui.activity.BaseFragment;

/**
 * 发送面板插件的交互Fragment基类
 *
 * 无界面, 由插件控制器添加到Activity中, 点击插件时回调 onPluginClick
 */
public abstract class AbstractPluginFragment extends BaseFragment {

    /**
     * 插件名称
     */
    public abstract String getPluginName();

    /**
     * 插件图标
     */
    public abstract Drawable getPluginIcon();

    /**
     * 插件被点击
     */
    public abstract void onPluginClick();

    /**
     * 插件序号, 用作启动页面的 requestCode
     */
    public abstract void setFragmentIndex(int index);
}
