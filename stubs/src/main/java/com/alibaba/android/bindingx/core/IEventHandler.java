// Stand-in for the BindingX expression engine: the event handler contract the core drives.
package com.alibaba.android.bindingx.core;

import com.alibaba.android.bindingx.core.internal.ExpressionPair;

import java.util.List;
import java.util.Map;

public interface IEventHandler {
    void setToken(String token);

    boolean onCreate(String sourceRef, String eventType);

    void onBindExpression(String eventType, Map<String, Object> globalConfig, ExpressionPair exitExpressionPair,
            List<Map<String, Object>> expressionArgs, BindingXCore.JavaScriptCallback callback);

    void onStart(String sourceRef, String eventType);

    boolean onDisable(String sourceRef, String eventType);

    void onDestroy();

    void onActivityPause();

    void onActivityResume();
}
