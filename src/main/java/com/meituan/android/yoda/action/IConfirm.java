package com.meituan.android.yoda.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;

/**
 * One way of showing a verification screen. getTag() is the key under which existing fragments are
 * found and replaced. For embedMode, 0 means no container and 1 and 2 use containerId; only mode 2
 * is checked by the dialog implementation.
 */
public interface IConfirm {
    /**
     * 启动确认
     * @param embedMode 展示模式
     * @param requestCode 请求识别码
     * @param activity 宿主
     * @param containerId 容器id
     * @param fragmentSwitchListener 在{@link com.meituan.android.yoda.fragment.BaseFragment} 中切换界面的回调
     * @param statusWatcher 流程状态回调
     */
    void confirm(int embedMode, String requestCode, FragmentActivity activity, int containerId,
                 IFragmentSwitchListener fragmentSwitchListener, IEventParamCallback<Integer> statusWatcher);

    /**
     * 实例化一个fragment
     * @param requestCode 请求识别码
     * @param listener 在{@link com.meituan.android.yoda.fragment.BaseFragment} 中切换界面的回调
     * @param statusWatcher 流程状态回调
     */
    Fragment instance(String requestCode, IFragmentSwitchListener listener,
                      IEventParamCallback<Integer> statusWatcher);

    /**
     * 获取 tag
     */
    String getTag();
}
