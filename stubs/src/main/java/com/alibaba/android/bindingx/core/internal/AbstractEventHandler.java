// Stand-in for the BindingX expression engine: the handler base keeping the bound expressions and the
// scope; consuming evaluates each expression's parsed tree (numbers, strings, identifiers, operators,
// JSMath calls) and hands the result to the platform's view updater.
package com.alibaba.android.bindingx.core.internal;

import android.content.Context;
import android.view.View;

import com.alibaba.android.bindingx.core.BindingXCore;
import com.alibaba.android.bindingx.core.IEventHandler;
import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEventHandler implements IEventHandler {
    protected final Context mContext;
    protected final PlatformManager mPlatformManager;
    protected final Object[] mExtensionParams;
    protected final String mHostId;
    protected String mToken;
    protected BindingXCore.JavaScriptCallback mCallback;
    protected ExpressionPair mExitExpressionPair;
    protected final Map<String, Object> mScope = new HashMap<>();
    protected volatile Map<String, List<Map<String, Object>>> mExpressionHoldersMap;

    public AbstractEventHandler(Context context, PlatformManager manager, Object... extension) {
        mContext = context;
        mPlatformManager = manager;
        mExtensionParams = extension;
        mHostId = manager == null ? null : manager.getHostId();
    }

    /** Called once the exit expression holds, with the scope it held in. */
    protected abstract void onExit(Map<String, Object> scope);

    @Override
    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public void onBindExpression(String eventType, Map<String, Object> globalConfig, ExpressionPair exitExpressionPair,
            List<Map<String, Object>> expressionArgs, BindingXCore.JavaScriptCallback callback) {
        clearExpressions();
        Map<String, List<Map<String, Object>>> holders = new HashMap<>();
        holders.put(eventType, expressionArgs == null ? new ArrayList<Map<String, Object>>() : expressionArgs);
        mExpressionHoldersMap = holders;
        mExitExpressionPair = exitExpressionPair;
        mCallback = callback;
    }

    protected void clearExpressions() {
        mExpressionHoldersMap = null;
        mExitExpressionPair = null;
    }

    /** True when the exit expression holds; then onExit runs and the expressions are dropped. */
    protected boolean evaluateExitExpression(ExpressionPair exitExpression, Map<String, Object> scope) {
        if (exitExpression == null || exitExpression.transformed == null || exitExpression.transformed.isEmpty()) {
            return false;
        }
        Object result;
        try {
            result = Expression.evaluate(Expression.parse(exitExpression.transformed), scope);
        } catch (Exception e) {
            LogProxy.e("failed to evaluate exit expression", e);
            return false;
        }
        if (Expression.truthy(result)) {
            clearExpressions();
            onExit(scope);
            return true;
        }
        return false;
    }

    /** Evaluates every expression bound for eventType and applies it to its element's property. */
    protected void consumeExpression(Map<String, List<Map<String, Object>>> holders, Map<String, Object> scope,
            String eventType) {
        if (holders == null) {
            return;
        }
        List<Map<String, Object>> args = holders.get(eventType);
        if (args == null) {
            return;
        }
        for (Map<String, Object> arg : args) {
            String element = Utils.getStringValue(arg, "element");
            String property = Utils.getStringValue(arg, "property");
            ExpressionPair expression = ExpressionPair.from(arg.get("expression"));
            if (element == null || property == null || expression == null || expression.transformed == null) {
                continue;
            }
            Object value;
            try {
                value = Expression.evaluate(Expression.parse(expression.transformed), scope);
            } catch (Exception e) {
                LogProxy.e("failed to evaluate expression " + expression.origin, e);
                continue;
            }
            if (value == null) {
                continue;
            }
            View view = mPlatformManager.getViewFinder().findViewBy(element, mHostId);
            if (view == null) {
                LogProxy.e("target view not found.[ref:" + element + "]");
                continue;
            }
            Object config = arg.get("config");
            @SuppressWarnings("unchecked")
            Map<String, Object> configMap = config instanceof Map ? (Map<String, Object>) config
                    : new HashMap<String, Object>();
            mPlatformManager.getViewUpdater().synchronouslyUpdateViewOnUIThread(view, property, value,
                    mPlatformManager.getResolutionTranslator(), configMap, element, mHostId);
        }
    }

    @Override
    public void onDestroy() {
        clearExpressions();
        mCallback = null;
        mScope.clear();
    }
}
