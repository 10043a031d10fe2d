/*
 * A headless entry point that switches the shared JS engine to debug mode. It reads the debug
 * server address from the "ip" intent extra or from the "ip" query parameter of the launch URI. If
 * an address is found, it stores it and swaps the engine's executor. The activity always finishes
 * in onCreate.
 */
package com.dianping.picassocontroller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.picassocontroller.debug.PicassoDebugHelper;
import com.dianping.picassocontroller.jse.SingletonJSEngine;

/**
 * 跳转到此Activity 会初始化到debug状态的
 *
 * 通过参数 ip 指定调试服务器地址
 */
public class PicassoBindDebuggerActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ip=getParam("ip");
        // An empty or absent address leaves the engine as it was; the activity still closes.
        if (!TextUtils.isEmpty(ip)) {
            // The address is stored before the executor switch, so the debug executor can read it.
            PicassoDebugHelper.serverip=ip;
            SingletonJSEngine.instance(getApplicationContext()).switchToDebugExecutor();
        }
        finish();
    }

    protected String getParam(String key) {
        // The extra takes priority; the URI query is checked only when the extra is null or empty,
        // and null is returned if both are missing.
        String param = getIntent().getStringExtra(key);
        if (TextUtils.isEmpty(param)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                param = uri.getQueryParameter(key);
            }
        }
        return param;
    }

}
