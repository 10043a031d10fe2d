/*
 * Hooks a host can implement to customise the theme, toolbar title, snackbar text, the
 * unavailable-phone error view and the loading style.
 */
package com.meituan.android.yoda.config.ui;

import android.view.View;
import android.view.ViewGroup;

public interface IBusinessUIConfig {
    /**
     * @return theme resource id
     */
    int getTheme();

    String getToolbarTitle();

    // add snackbar，返回null表示不需要显示snackbar
    String getSnackBar();

    /**
     * Bundles a replacement view with its id (-1 when unset) and its layout params.
     */
    class ViewInfo {
        public View view;
        public int viewId = -1;
        public ViewGroup.LayoutParams lp;
    }

    // 定制错误页内容
    ViewInfo getViewWhenMobilePhoneUnavailable();

    // 定制loading效果
    int getLoadingStyle();
}
