/*
 * Keeps the Context given at construction and gives subclasses empty attach and destroy hooks plus
 * a log helper.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.util.UILog;

/**
 * 发送面板控制器基类
 *
 * 持有 Context, 绑定视图后回调 onAttached, 面板销毁时回调 onDestroy
 */
public abstract class Controller {

    private Context mContext;

    public Controller(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 绑定视图后回调
     */
    protected void onAttached() {
    }

    /**
     * 面板销毁时回调
     */
    protected void onDestroy() {
    }

    protected void log(String msg) {
        // The tag is the runtime subclass's simple name, e.g. "DefaultEditController: msg".
        UILog.d(getClass().getSimpleName() + ": " + msg);
    }

    /**
     * Final, so this single entry always reaches onDestroy.
     */
    public final void performDestroy() {
        onDestroy();
    }
}
