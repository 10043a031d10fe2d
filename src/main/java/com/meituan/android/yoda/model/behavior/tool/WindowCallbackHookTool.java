/*
 * Wraps a window's callback in a proxy that passes every callback on to the callback that was
 * there before and also reports each touch event's dispatch result. bind reads the current
 * callback and installs the proxy. The proxy keeps that earlier callback and the decor view as
 * read at bind time. Each forwarding method checks that the earlier callback is not null first.
 * When it is null, the method returns false or null, or does nothing. Touch events go through
 * dispatchTouchEvent, which dispatches first and then hands the view, the event and the result to
 * TouchEventDispatcher.set.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.os.Build;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.yoda.interfaces.EmptyInterface;

public class WindowCallbackHookTool {
    private static final String TAG = WindowCallbackHookTool.class.getSimpleName();

    /**
     * Installs the proxy on the given window. Only the callback present at this moment is wrapped,
     * so a callback set on the window later replaces the proxy.
     */
    public static void bind(Window window) {
        Window.Callback originCallback = window.getCallback();
        // The proxy implements EmptyInterface, so a second bind on the same window finds it here
        // and returns. Without this check, proxies would nest and each touch would be reported
        // once per layer.
        if (originCallback instanceof EmptyInterface) {
            return;
        }
        // The decor view is taken now and kept for the window's lifetime, so later touch reports
        // name this view even if the content changes.
        Window.Callback proxyCallback = new KMWindowCallback(window.getDecorView(), originCallback);
        window.setCallback(proxyCallback);
    }

    /**
     * Proxy that forwards to originCallback. A null originCallback is allowed and makes each
     * boolean method return false and each view or action-mode method return null.
     */
    private static class KMWindowCallback implements Window.Callback, EmptyInterface {
        private Window.Callback originCallback;
        private View rootView;

        KMWindowCallback(View view, Window.Callback callback) {
            rootView = view;
            originCallback = callback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return originCallback != null && originCallback.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return originCallback != null && originCallback.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The event is dispatched before it is recorded, so the recorded result is the final
            // answer from the rest of the window's handling.
            boolean result = originCallback != null && originCallback.dispatchTouchEvent(ev);
            //touch事件dispatch结果
            TouchEventDispatcher.set(rootView, ev, result);
            return result;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return originCallback != null && originCallback.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return originCallback != null && originCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Nullable
        @Override
        public View onCreatePanelView(int featureId) {
            return originCallback != null ? originCallback.onCreatePanelView(featureId) : null;
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return originCallback != null && originCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View v, Menu menu) {
            return originCallback != null && originCallback.onPreparePanel(featureId, v, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return originCallback != null && originCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return originCallback != null && originCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (originCallback != null) {
                originCallback.onWindowAttributesChanged(attrs);
            }
        }

        @Override
        public void onContentChanged() {
            if (originCallback != null) {
                originCallback.onContentChanged();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (originCallback != null) {
                originCallback.onWindowFocusChanged(hasFocus);
            }
        }

        @Override
        public void onAttachedToWindow() {
            if (originCallback != null) {
                originCallback.onAttachedToWindow();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            if (originCallback != null) {
                originCallback.onDetachedFromWindow();
            }
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if (originCallback != null) {
                originCallback.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onSearchRequested() {
            return originCallback != null && originCallback.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            // Below API level M this overload never reaches the earlier callback and reports the
            // search as not handled.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && originCallback != null && originCallback.onSearchRequested(searchEvent);
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return originCallback != null ? originCallback.onWindowStartingActionMode(callback) : null;
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            // Below API level M this typed overload returns null without asking the earlier
            // callback, so no action mode is started through it.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && originCallback != null
                    ? originCallback.onWindowStartingActionMode(callback, type) : null;
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeStarted(mode);
            }
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if (originCallback != null) {
                originCallback.onActionModeFinished(mode);
            }
        }

    }
}
