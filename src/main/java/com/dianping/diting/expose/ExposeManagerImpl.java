/*
 * Tracks, per page, which registered views have not yet been reported as exposed, and writes one
 * model-view statistics record the first time each counts as visible. Pages are keyed by AppUtil's
 * page info key. createPage must run before addView, because views for unknown pages are dropped
 * silently. createPage also binds ExposeEventHelper, so layout and scroll-stop events trigger an
 * automatic pass gated by the page's auto flag, while expose runs a pass regardless of that flag.
 * Each pass walks the pending views, drops those whose bid-and-index key was already reported, and
 * records and drops those visible on screen.
 */
package com.dianping.diting.expose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dianping.diting.DTUserInfo;
import com.dianping.diting.util.DTLogUtil;
import com.dianping.diting.util.ViewTagUtil;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ExposeManagerImpl extends ExposeManager {

    /**
     * Maps a page key to its expose state. dropPage removes the entry but leaves the
     * ExposeEventHelper binding, so later events for that page find no entry and return early.
     */
    private Map<String, PageExposeInfo> mPageTable;
    /**
     * Window rectangle, refreshed at the start of each pass that gets past the early exits.
     */
    private Rect mWindowRect;

    private ExposeEventHelper.ExposeEventListener mExposeListener = new ExposeEventHelper.ExposeEventListener() {

        @Override
        public void onGlobalLayout(Context context) {
            exposeInternal(context, false);
        }

        @Override
        public void onScrollStopped(Context context) {
            exposeInternal(context, false);
        }
    };

    public ExposeManagerImpl() {
        super();
        mPageTable = new HashMap<>();
    }

    @Override
    public void createPage(@NonNull Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        // Only the first call for a page key creates state and binds listeners, so repeated calls
        // neither reset the page nor register duplicate handlers.
        if (!mPageTable.containsKey(key)) {
            mPageTable.put(key, new ExposeManagerImpl.PageExposeInfo(key));
            ExposeEventHelper.bind(activity, mExposeListener);
        }
    }

    @Override
    public void dropPage(@NonNull Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        mPageTable.remove(key);
    }

    @Override
    public void cleanPage(@NonNull Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo != null) {
            // Both sets are emptied, but mIsAuto and the listener binding remain, so views added
            // afterwards are still checked automatically and can be reported again.
            pageExposeInfo.mUnexposedViews.clear();
            pageExposeInfo.mExposedKeys.clear();
        }
    }

    @Override
    public void addView(@NonNull View viewRef) {
        String key = AppUtil.generatePageInfoKey(viewRef.getContext());
        PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo != null) {
            // The set holds views weakly and by identity, so adding the same view twice keeps one
            // entry.
            pageExposeInfo.mUnexposedViews.add(viewRef);
        }
    }

    @Override
    public void removeView(@NonNull View viewRef) {
        String key = AppUtil.generatePageInfoKey(viewRef.getContext());
        PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo != null) {
            pageExposeInfo.mUnexposedViews.remove(viewRef);
        }
    }

    @Override
    public void resetHistory(@NonNull Activity activity) {
        String key = AppUtil.generatePageInfoKey(activity);
        PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo != null) {
            // Only the reported keys are cleared. Views already removed from the pending set are
            // not restored, so only views that are added again can be reported anew.
            pageExposeInfo.mExposedKeys.clear();
        }
    }

    @Override
    public void enableAutoExpose(@NonNull Activity activity, boolean enable) {
        String key = AppUtil.generatePageInfoKey(activity);
        PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo != null) {
            pageExposeInfo.mIsAuto = enable;
        }
    }

    @Override
    public void expose(@NonNull Activity activity) {
        // Passing checkAuto as false bypasses the auto flag, and isFullExpose as false selects the
        // partial-visibility test.
        exposeInternal(activity, false, false);
    }

    /**
     * For an Activity this uses the decor view's visible display frame. Otherwise it uses the
     * default display's size with its top-left at 0,0. It returns null only when no WindowManager
     * is available, and builds a new Rect on each call.
     */
    protected Rect getWindowRect(Context context) {
        Rect mWindowRect = new Rect();
        if (context instanceof Activity) {
            View decorView = ((Activity) context).getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(mWindowRect);
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getRectSize(mWindowRect);
            } else {
                DTLogUtil.d("Unable to calculate window rect.");
                mWindowRect = null;
            }
        }
        return mWindowRect;
    }

    /**
     * A view fails at once if its window is not visible, or if it or any ancestor View has alpha
     * at or below zero or is not VISIBLE. In full mode the local visible rect must equal the whole
     * view, e.g. a 100x40 view needs (0,0,100,40). Otherwise any overlap of its global visible
     * rect with the window rect is enough.
     */
    private boolean isViewVisible(View view, Rect windowRect, boolean useFullExposeMode) {
        boolean isCompletelyVisible = false;
        if (view.getWindowVisibility() == View.VISIBLE) {
            Object ref = view;
            // 测量view是否可见
            do {
                View ref_view = (View) ref;
                if (ref_view.getAlpha() <= 0 || ref_view.getVisibility() != View.VISIBLE) {
                    return false;
                }
                ref = ref_view.getParent();
                // 向上递归到顶层view
            } while (ref instanceof View);

            Rect actualPosition = new Rect();
            if (useFullExposeMode) {
                isCompletelyVisible = view.getLocalVisibleRect(actualPosition) && actualPosition.top == 0 && actualPosition.left == 0 && actualPosition.bottom == view
                        .getHeight() && actualPosition.right == view.getWidth();
            } else if (view.getGlobalVisibleRect(actualPosition)) {
                isCompletelyVisible = Rect.intersects(windowRect, actualPosition);
            }
        }
        return isCompletelyVisible;
    }

    /**
     * Used by the automatic listener, so these passes respect the page's auto flag.
     */
    private void exposeInternal(Context context, boolean isFullExpose) {
        exposeInternal(context, isFullExpose, true);
    }

    /**
     * Does nothing when the page is unknown, auto mode is off while checkAuto is set, or no views
     * are pending.
     */
    private void exposeInternal(Context context, boolean isFullExpose, boolean checkAuto) {
        String key = AppUtil.generatePageInfoKey(context);
        ExposeManagerImpl.PageExposeInfo pageExposeInfo = mPageTable.get(key);
        if (pageExposeInfo == null) {
            return;
        }
        if (checkAuto && !pageExposeInfo.mIsAuto) {
            return;
        }
        if (pageExposeInfo.mUnexposedViews.isEmpty()) {
            return;
        }
        // 计算页面窗口尺寸
        mWindowRect = getWindowRect(context);
        if (mWindowRect == null) {
            return;
        }
        try {
            // 遍历已注册
            Iterator<View> unexposedViewIterator = pageExposeInfo.mUnexposedViews.iterator();
            while (unexposedViewIterator.hasNext()) {
                View view = unexposedViewIterator.next();

                // View被回收，直接移除
                if (view == null) {
                    unexposedViewIterator.remove();
                    continue;
                }

                // A page key tagged on the view overrides the activity's key in the record, while
                // the lookup in mPageTable still used the context's key.
                String pgKey = ViewTagUtil.getViewPageKey(view);
                if (pgKey == null) {
                    pgKey = key;
                }
                // 生成bid，1为曝光事件的处理模式
                String bid = ViewTagUtil.getViewBid(view, 1);
                DTUserInfo userInfo = ViewTagUtil.getViewUserInfo(view);
                // 已曝光过的key直接移除
                if (pageExposeInfo.mExposedKeys.contains(PageExposeInfo.createKey(bid, userInfo))) {
                    unexposedViewIterator.remove();
                    continue;
                }

                // A view that is not visible yet stays pending for a later pass.
                if (isViewVisible(view, mWindowRect, isFullExpose)) {

                    HashMap<String, Object> val = null;
                    String channelName = null;
                    if (userInfo != null) {
                        val = new HashMap<>();
                        userInfo.writeToMap(val);
                        channelName = userInfo.getChannel();
                    }

                    (TextUtils.isEmpty(channelName) ? Statistics.getChannel() : Statistics.getChannel(channelName))
                            .writeModelView(pgKey, bid, val);

                    // 埋点后加入信息到缓存
                    pageExposeInfo.mExposedKeys.add(PageExposeInfo.createKey(bid, userInfo));
                    // Removal goes through the iterator so the walk stays valid. A change to the
                    // pending set from elsewhere during the walk throws
                    // ConcurrentModificationException, which ends this pass and leaves the
                    // unchecked views pending.
                    unexposedViewIterator.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            DTLogUtil.d("Find modification on view records, expose interrupted");
        }

    }

    /**
     * Per-page state: pending views held weakly, keys already reported, and the auto flag, which
     * starts as true.
     */
    private static class PageExposeInfo {

        String mPageKey;
        boolean mIsAuto;
        Set<View> mUnexposedViews;
        Set<String> mExposedKeys;

        public PageExposeInfo(String key) {
            mPageKey = key;
            mIsAuto = true;
            mUnexposedViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
            mExposedKeys = new HashSet<>();
        }

        /**
         * With null user info or a null index, the key is the bid alone.
         */
        public static String createKey(String bid, DTUserInfo userInfo) {
            String index = userInfo == null ? null : userInfo.getIndex();
            return index != null ? bid + index : bid;
        }
    }
}
