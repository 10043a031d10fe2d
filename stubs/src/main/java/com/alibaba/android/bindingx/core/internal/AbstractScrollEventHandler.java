// Stand-in for the BindingX expression engine: the scroll handler base feeding offsets into the scope.
package com.alibaba.android.bindingx.core.internal;

import android.content.Context;

import com.alibaba.android.bindingx.core.PlatformManager;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractScrollEventHandler extends AbstractEventHandler {

    public AbstractScrollEventHandler(Context context, PlatformManager manager, Object... extension) {
        super(context, manager, extension);
    }

    /** Offsets and deltas in pixels; the scope gets them in web units, then "scroll" expressions run. */
    protected void handleScrollEvent(int contentOffsetX, int contentOffsetY, int dx, int dy, int tdx, int tdy) {
        JSMath.applyScrollValueToScope(mScope, contentOffsetX, contentOffsetY, dx, dy, tdx, tdy,
                mPlatformManager.getResolutionTranslator());
        if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
            consumeExpression(mExpressionHoldersMap, mScope, "scroll");
        }
    }

    /** Tells the script of a state change ("turn", "exit") with the offsets in web units. */
    protected void fireEventByState(String state, float contentOffsetX, float contentOffsetY, float dx, float dy,
            float tdx, float tdy) {
        if (mCallback == null) {
            return;
        }
        PlatformManager.IDeviceResolutionTranslator t = mPlatformManager.getResolutionTranslator();
        Map<String, Object> param = new HashMap<>();
        param.put("state", state);
        param.put("x", t.nativeToWeb(contentOffsetX));
        param.put("y", t.nativeToWeb(contentOffsetY));
        param.put("dx", t.nativeToWeb(dx));
        param.put("dy", t.nativeToWeb(dy));
        param.put("tdx", t.nativeToWeb(tdx));
        param.put("tdy", t.nativeToWeb(tdy));
        param.put("token", mToken);
        mCallback.callback(param);
    }

    @Override
    protected void onExit(Map<String, Object> scope) {
        if (mCallback != null) {
            Map<String, Object> param = new HashMap<>(scope);
            param.put("state", "exit");
            param.put("token", mToken);
            mCallback.callback(param);
        }
    }

    @Override
    public boolean onDisable(String sourceRef, String eventType) {
        clearExpressions();
        return true;
    }
}
