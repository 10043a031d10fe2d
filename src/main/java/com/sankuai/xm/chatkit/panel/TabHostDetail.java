/*
 * Describes one tab of the input panel: its icon, a factory for the tab host it shows, a click
 * callback and whether the input field is bound. The type is always SMILEY, and binding defaults
 * to true.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 面板中一个Tab的配置信息
 */
public class TabHostDetail {
    public enum TabType { SMILEY }
    /** 记录Tab的类型 */
    private TabType tabType = TabType.SMILEY;
    /** 点击Tab后是否绑定输入框 */
    private boolean bindEditView = true;
    /*记录图标信息*/
    private int tabIconResourceId;
    private OnTabClickListener onTabClickListener;
    private OnCreateTabHostListener onCreateTabHostListener;

    public TabHostDetail(int tabIconResourceId, @NonNull OnCreateTabHostListener onCreateTabHostListener, @NonNull OnTabClickListener onTabClickListener) {
        this.onCreateTabHostListener = onCreateTabHostListener;
        this.onTabClickListener = onTabClickListener;
        this.tabIconResourceId = tabIconResourceId;
    }

    public BaseTabHost getNewTabHost(Context context){
        // Calls the factory on every call, so each call returns whatever the factory creates. The
        // null check matters only if null was passed despite the annotation.
        return onCreateTabHostListener != null ? onCreateTabHostListener.onCreate(context) : null;
    }

    public OnTabClickListener getOnTabClickListener() {
        return onTabClickListener;
    }

    public int getTabIconResourceId() {
        return tabIconResourceId;
    }

    public TabType getTabType() {
        return tabType;
    }

    public boolean isBindEditView() {
        return bindEditView;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public TabHostDetail setBindEditView(boolean bindEditView) {
        this.bindEditView = bindEditView;
        return this;
    }

    public interface OnTabClickListener {
        boolean onClick();
    }

    public interface OnCreateTabHostListener {
        /** 创建 TabHost */
        BaseTabHost onCreate(Context context);
    }
}
