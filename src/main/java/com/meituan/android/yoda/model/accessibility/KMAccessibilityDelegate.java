/*
 * Logs accessibility events raised by views under a root view. The constructor holds the root
 * weakly and registers a global layout listener. After each layout pass, the listener walks the
 * view tree depth first and installs this same delegate on every non-GONE view it reaches, so
 * views added later are covered on the next pass. Each event those views send then passes through
 * sendAccessibilityEvent, which keeps the default handling and writes a readable label to the log.
 */
package com.meituan.android.yoda.model.accessibility;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import com.meituan.android.yoda.util.MFLog;

import java.lang.ref.WeakReference;

@Deprecated
public class KMAccessibilityDelegate extends View.AccessibilityDelegate {

    private static final String TAG = KMAccessibilityDelegate.class.getSimpleName();

    /**
     * Becomes true after the first tree walk that finishes without an exception, and is never
     * reset to false.
     */
    boolean mInstalled = false;
    /**
     * Held weakly so the listener registered on the root's observer does not keep the view alive;
     * the listener checks for a cleared reference before each walk.
     */
    WeakReference<View> mRootView = null;
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;

    public KMAccessibilityDelegate(View rootView) {
        //判空，并注册View树结构变更监听器，在变更结束后遍历控件树给每个可代理的控件代理AccessibilityDelegate
        if (rootView == null || rootView.getViewTreeObserver() == null) {
            // With a null root or observer, no listener is registered and both fields stay null,
            // so this instance never installs itself on any view.
            return;
        }
        mRootView = new WeakReference<View>(rootView);
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                View rootView = mRootView == null ? null : mRootView.get();
                // A dead observer means the tree it belonged to is gone, so the walk is skipped
                // rather than run over stale views.
                if (rootView == null || rootView.getViewTreeObserver() == null || !rootView.getViewTreeObserver().isAlive()) {
                    return;
                }
                try {
                    installAccessibilityDelegate(rootView);
                    if (!mInstalled) {
                        mInstalled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * 深度优先遍历，给每个view控件设置AccessibilityDelegate
     *
     * @param view 父控件
     */
    private void installAccessibilityDelegate(@Nullable View view) {
        if (view != null) {
            view.setAccessibilityDelegate(this);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                    View child = viewGroup.getChildAt(i);
                    // GONE children and everything below them are skipped. Because the walk
                    // repeats on every global layout, they receive the delegate on a later pass
                    // once they are no longer GONE.
                    if (child.getVisibility() != View.GONE) {
                        installAccessibilityDelegate(child);
                    }
                }
            }
        }
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // The default handling runs first, so logging is added to the event's normal delivery
        // rather than replacing it.
        super.sendAccessibilityEvent(host, eventType);
        // Event types other than the four mapped below are logged as their decimal number.
        String info = String.valueOf(eventType);
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            info = "点击";
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            info = "获得焦点";
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            info = "内容改变";
        } else if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            info = "滚动";
        }
        MFLog.t(TAG, "sendAccessibilityEvent," + "view:" + host + ",eventType:" + info);
    }
}
