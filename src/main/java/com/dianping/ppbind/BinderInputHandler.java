/*
 * Binds expressions to changes in the text layout height of an EditText. onCreate resolves the
 * source ref and, only when it is an EditText, attaches an InnerTextWatcher. That watcher also
 * registers a global layout listener that keeps the last seen layout height. After each edit it
 * compares the new layout height with that value and with the view's content area. When they move
 * in opposite directions it writes the values into the scope, runs the "input" expressions and
 * fires a "value" callback. onDisable and onDestroy remove both listeners and clear the
 * expressions.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.alibaba.android.bindingx.core.LogProxy;
import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;
import com.alibaba.android.bindingx.core.internal.JSMath;

import java.util.HashMap;
import java.util.Map;

public class BinderInputHandler extends AbstractEventHandler {

    /**
     * Gives access to the watched EditText and the layout listener, so detachWatcher can
     * unregister both; null while nothing is attached.
     */
    InnerTextWatcher textWatcher = null;

    BinderInputHandler(Context context, PlatformManager manager, Object... extension) {
        super(context, manager, extension);
    }

    @Override
    protected void onExit(@NonNull Map<String, Object> scope) {

    }

    @Override
    public boolean onCreate(@NonNull String sourceRef, @NonNull String eventType) {
        boolean result = false;
        // When the ref does not resolve to an EditText, nothing is attached and false is returned.
        View targetView = mPlatformManager.getViewFinder().findViewBy(sourceRef);
        if (targetView != null && targetView instanceof EditText) {
            EditText editText = (EditText) targetView;
            textWatcher = new InnerTextWatcher(editText);
            editText.addTextChangedListener(textWatcher);
            result = true;
            LogProxy.d("addTextChangedListener success ");
        } else {
            LogProxy.d("addTextChangedListener fail ");
        }
        return result;
    }

    @Override
    public void onStart(@NonNull String sourceRef, @NonNull String eventType) {

    }

    @Override
    public boolean onDisable(@NonNull String sourceRef, @NonNull String eventType) {
        detachWatcher();
        clearExpressions();
        return true;
    }


    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detachWatcher();
        clearExpressions();

    }

    /**
     * dh and h are converted from native pixels through the resolution translator, while n, the
     * character count, is passed unchanged; without a callback nothing is sent.
     */
    private void fireEventByState(String state, int dh, int h, int n) {
        if (mCallback != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("dh", px2dip(dh));
            param.put("h", px2dip(h));
            param.put("n", n);
            param.put("state",state);
            param.put("source",mToken);
            mCallback.callback(param);
            LogProxy.d(">>>>>>>>>>>fire event:(" +  state + "," + px2dip(dh) + "," + px2dip(h) +  ")");
        }
    }

    /**
     * Both listeners added by onCreate and the watcher constructor are removed here, and nulling
     * the field makes later calls no-ops, so onDisable followed by onDestroy does no harm.
     */
    private void detachWatcher() {
        if (textWatcher != null) {
            textWatcher.editText.removeTextChangedListener(textWatcher);
            textWatcher.editText.getViewTreeObserver().removeGlobalOnLayoutListener(textWatcher.layoutListener);
            textWatcher = null;
        }
    }

    private double px2dip(int px) {
        return mPlatformManager.getResolutionTranslator().nativeToWeb(px);
    }

    private class InnerTextWatcher implements TextWatcher {
        private EditText editText;
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        /**
         * Layout height seen at the last layout pass or the last edit; it stays 0 until the first
         * layout.
         */
        int lastHeight;

        private InnerTextWatcher(final EditText editText) {
            this.editText = editText;
            ViewTreeObserver vto = editText.getViewTreeObserver();
            // Keeps lastHeight in step with layouts that are not caused by edits, so dh in
            // afterTextChanged measures only the change since the view last settled.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Layout layout = editText.getLayout();
                    if (layout != null)
                        lastHeight = editText.getLayout().getHeight();
                }
            };
            vto.addOnGlobalLayoutListener(layoutListener);
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Before the first layout getLayout returns null, and the edit is ignored.
            Layout layout = editText.getLayout();
            if (layout == null) {
                return;
            }
            int originalHeight = layout.getHeight();
            // Height available to the text inside the view, excluding compound padding.
            int finalHeight = editText.getHeight() - editText.getCompoundPaddingTop()
                    - editText.getCompoundPaddingBottom();
            // For example, with a 100px content area and text growing from 100px to 120px, dHeight
            // = -20 and dh = 20, so an event fires. Growing from 80px to 90px gives dHeight = 10
            // and dh = 10, and nothing fires.
            int dHeight = finalHeight - originalHeight;
            int dh = originalHeight - lastHeight;
            lastHeight = originalHeight;

            if (((dHeight < 0 && dh > 0) || (dHeight > 0 && dh < 0))) {
                ViewGroup.LayoutParams params = editText.getLayoutParams();
                // A non-negative params.height is an explicit size, while MATCH_PARENT and
                // WRAP_CONTENT are negative and fall back to the measured height; with a height of
                // 100 and dh = 20, h = 120.
                int h = (params.height >= 0 ? params.height : editText.getHeight()) + dh;
                try {

                    JSMath.applyInputValueToScope(mScope, dh,h,s.length(),mPlatformManager.getResolutionTranslator());
                    // When the exit expression holds, the input expressions are skipped, but the
                    // "value" event below still fires.
                    if (!evaluateExitExpression(mExitExpressionPair, mScope)) {
                        consumeExpression(mExpressionHoldersMap, mScope, "input");
                    }
                    fireEventByState("value",dh,h,s.length());

                } catch (Exception e) {
                    LogProxy.e("runtime error", e);
                }
            }

        }
    }

}
