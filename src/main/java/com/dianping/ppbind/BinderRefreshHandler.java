/*
 * Applies bound values once, when the binding is made, rather than in response to a view event.
 * onCreate always succeeds without attaching any listener. onBindExpression passes the binding to
 * the base handler, then for each argument reads the target element, the property and a literal
 * value. It hands the value to every registered property interceptor and, if the view exists, to
 * the view updater. Finally it runs the "update" expressions unless the exit expression holds.
 * onDisable always returns false.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.bindingx.core.BindingXCore;
import com.alibaba.android.bindingx.core.BindingXPropertyInterceptor;
import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.ExpressionPair;
import com.alibaba.android.bindingx.core.internal.Utils;

import java.util.List;
import java.util.Map;

public class BinderRefreshHandler extends AbstractEventHandler {

  public BinderRefreshHandler(Context context, PlatformManager

    manager, Object... extension) {
    super(context, manager,extension);
  }

    @Override
    protected void onExit(@NonNull Map<String, Object> scope) {

    }

    @Override
  public boolean onCreate(@NonNull String sourceRef, @NonNull String eventType) {
    return true;
  }

  @Override
  public void onStart(@NonNull String sourceRef, @NonNull String eventType) {

  }

  @Override
  public void onBindExpression(@NonNull String eventType, @Nullable Map<String, Object> globalConfig, @Nullable ExpressionPair exitExpressionPair, @NonNull List<Map<String, Object>> expressionArgs, @Nullable BindingXCore.JavaScriptCallback callback) {

      // Although the parameter is marked NonNull, null and empty lists both return before the base
      // binding, so nothing is bound.
      if (expressionArgs == null) {
          LogProxy.e("expression args is null");
          return;
      }
      if (expressionArgs.isEmpty()) {
          LogProxy.e("no expression need consumed");
          return;
      }

      super.onBindExpression(eventType, globalConfig, exitExpressionPair, expressionArgs, callback);

      try {
          for (Map<String, Object> expressionArg : expressionArgs) {
              String targetRef = Utils.getStringValue(expressionArg, "element");
              String propName = Utils.getStringValue(expressionArg, "property");
              String transformedProName = propName;
              // The value is a literal string, not an expression; an entry with no value is
              // skipped.
              String transfromedValue = Utils.getStringValue(expressionArg, "value");
              if (transfromedValue == null) {
                  LogProxy.e("failed to execute expression,expression result is null");
                  continue;
              }
              Object finalValue = transfromedValue;
              // Numeric strings become Double, so "12.5" becomes 12.5 and "0" becomes 0.0.
              // Anything unparsable, such as "red", stays a String, and the parse failure is
              // ignored.
              try{

                  Double db = Double.parseDouble(transfromedValue);
                  finalValue = db;
              } catch (Exception e) {

              }

              // Interceptors run before the null check, so they also receive a null target view.
              List<BindingXPropertyInterceptor.IPropertyUpdateInterceptor> interceptors = BindingXPropertyInterceptor.getInstance().getInterceptors();
              View targetView = mPlatformManager.getViewFinder().findViewBy(targetRef, mHostId);
              for (BindingXPropertyInterceptor.IPropertyUpdateInterceptor interceptor : interceptors) {
                  interceptor.updateView(targetView, transformedProName,finalValue, mPlatformManager.getResolutionTranslator(),null,targetRef, mHostId);
              }

              // A missing view skips only the built-in updater for this entry; the other entries
              // still run.
              if (targetView == null) {
                  LogProxy.e("failed to execute update value,target view not found.[ref:" + targetRef + "]");
                  continue;
              }
              mPlatformManager.getViewUpdater().synchronouslyUpdateViewOnUIThread(targetView, transformedProName, finalValue, mPlatformManager.getResolutionTranslator(),null,targetRef, mHostId);
          }
          // The update expressions run once, after every entry has been applied.
          if (!evaluateExitExpression(mExitExpressionPair, mScope)) {

              consumeExpression(mExpressionHoldersMap, mScope, "update");
          }
      } catch (Exception e) {
          // Any exception stops the remaining entries and the expression step; it is logged only.
          LogProxy.e("runtime error", e);
      }

  }

  @Override
  public boolean onDisable(@NonNull String sourceRef, @NonNull String eventType) {
    return false;
  }


  @Override
  public void onActivityPause() {

  }

  @Override
  public void onActivityResume() {

  }
}
