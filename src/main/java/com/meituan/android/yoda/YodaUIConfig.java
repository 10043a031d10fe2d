/*
 * Holds the UI settings that the verification screens read back through the IBusinessUIConfig
 * getters. Setters return this so they can be chained, and any value that is never set keeps its
 * default: theme -1, null title and snackbar text, and the iOS loading style.
 */
package com.meituan.android.yoda;

import android.support.annotation.StyleRes;

import com.meituan.android.yoda.config.ui.IBusinessUIConfig;

/**
 * YodaUIConfig是对IBusinessUIConfig的一个简单实现
 * 对UI有特殊要求的业务方可以基于IBusinessUIConfig来扩展
 */
public final class YodaUIConfig implements IBusinessUIConfig {
    /**
     * 水平loading动画
     */
    public static final int LOADING_STYLE_HORIZONTAL = 0;
    /**
     * iOS样式的loading动画
     */
    public static final int LOADING_STYLE_IOS = 1;

    /**
     * No setter changes this field, so getLoadingStyle always returns LOADING_STYLE_IOS.
     */
    private int mLoadingStyle = LOADING_STYLE_IOS;

    /**
     * Stays -1 until setTheme is called, and getTheme returns it unchanged.
     */
    private int mStyleId = -1;

    private String mToolbarTitle = null;

    private String mSnackBar = null;

    private YodaUIConfig() {
    }

    public static YodaUIConfig newInstance() {
        return new YodaUIConfig();
    }

    /**
     * @param styleId styles.xml 中定义的样式
     */
    public YodaUIConfig setTheme(@StyleRes int styleId) {
        mStyleId = styleId;
        return this;
    }

    /**
     * @param toolbarTitle 标题栏文字
     */
    public YodaUIConfig setToolbarTitle(String toolbarTitle) {
        mToolbarTitle = toolbarTitle;
        return this;
    }

    /**
     * @param snackBar SnackBar 文案
     */
    public YodaUIConfig setSnackBar(String snackBar) {
        mSnackBar = snackBar;
        return this;
    }

    @Override
    public int getTheme() {
        return mStyleId;
    }

    @Override
    public String getToolbarTitle() {
        return mToolbarTitle;
    }

    @Override
    public String getSnackBar() {
        return mSnackBar;
    }

    @Override
    public ViewInfo getViewWhenMobilePhoneUnavailable() {
        // Always null here, so no replacement view is supplied for that case.
        return null;
    }

    @Override
    public int getLoadingStyle() {
        return mLoadingStyle;
    }
}
