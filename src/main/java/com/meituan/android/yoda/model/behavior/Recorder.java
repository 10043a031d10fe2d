/*
 * Public entry point for behaviour collection; each method hands its work to Driver, DataKeeper or
 * Recycler. Collection starts with a bind call for an activity, dialog or single view. The
 * collected data leaves through includedEncryptedData when request parameters are built, and
 * unbind releases it. Binding an activity also starts the periodic print loop.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.HashMap;

public class Recorder {

    /**
     * 检测一个Activity的页面行为，这将覆盖该Activity及其子Fragment的点击事件、密码输入事件
     *
     * @param fragmentActivity 使用support.v4包下的Activity
     */
    public static void bindActivity(FragmentActivity fragmentActivity) {
        Driver.hookActivity(fragmentActivity);

        // Only activity binding starts the print loop; a dialog bound on its own does not start
        // it.
        Printer.startLoopPrint();
    }

    /**
     * 检测一个Dialog的页面行为，这将覆盖该Dialog的点击事件、密码输入事件
     *
     * @param dialog 要检测点击输入事件的Dialog
     */
    public static void bindDialog(Dialog dialog) {
        Driver.hookDialog(dialog);
    }

    /**
     * 为某个View(一般为密码输入框)设置bind Input检测
     *
     * @param view 要检测Input事件的密码输入框
     */
    public static void bindViewInput(View view) {
        Driver.hookViewInput(view);
    }

    /**
     * 直接记录某个View(一般为密码输入框)的输入内容
     *
     * @param view 输入内容所属的View
     * @param content 输入内容
     */
    public static void bindViewInput(View view, String content) {
        Driver.hookViewInput(view, content);
    }

    /**
     * 把采集到的行为数据加密后以"_token"放入业务请求参数
     *
     * @param mapParams 业务请求参数
     */
    public static void includedEncryptedData(@NonNull HashMap<String, String> mapParams) {
        DataKeeper.getSingleInstance().includedEncryptedData(mapParams);
    }

    /** 解绑并回收资源 */
    public static void unbind() {
        Recycler.recycle();
    }
}
