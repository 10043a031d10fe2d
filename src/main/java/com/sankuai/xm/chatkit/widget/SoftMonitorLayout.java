/*
 * Watches measure passes to tell when the soft keyboard opens or closes and notifies the
 * registered OnResizeListeners. onMeasure passes a height to handleBeforeMeasure: the visible
 * window frame height when the Activity has a translucent status bar, otherwise the size from the
 * height spec. The first usable height is the baseline; after that any change sets keyboardHeight
 * to the absolute difference, and calculateKeyboardShowing reports a shrink as OnSoftPop and a
 * growth as OnSoftClose. Without a translucent status bar and with monitoring on, the layout is
 * measured against mMaxParentHeight, its first size from onSizeChanged, unless the device has a
 * navigation bar.
 */
package com.sankuai.xm.chatkit.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;

import java.util.ArrayList;

public class SoftMonitorLayout extends RelativeLayout {
        private final String TAG = SoftMonitorLayout.class.getSimpleName();
    /**
     * First height seen in onSizeChanged; refreshed on every size change only while monitoring is
     * off.
     */
    private int mMaxParentHeight = 0;
    private ArrayList<Integer> heightList = new ArrayList<>();
    private boolean mEnable = true;
    private ArrayList<OnResizeListener> mListeners = new ArrayList<>();
    private Context mContext;
    /**
     * Absolute difference between the last two different display heights; both callbacks receive
     * it.
     */
    int keyboardHeight;
    /**
     * Last display height seen; values of 0 or less mean no baseline yet.
     */
    int preDisplayHeight;
    boolean lastKeyboardShowing;

    public interface OnResizeListener {
        void OnSoftPop(int keyboardHeight);

        void OnSoftClose(int activeHeight);

        void OnSoftChangeHeight(int softHeight);
    }

    public SoftMonitorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Adds rather than replaces; a listener already present is ignored.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        if(mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * Returns the live list, so callers' changes affect which listeners are notified.
     */
    public ArrayList<OnResizeListener> getOnResizeListeners() {
        return mListeners;
    }

    public void setMonitorEnable(boolean enable) {
        mEnable = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            log("onSizeChanged mMaxParentHeight : " + mMaxParentHeight + ", h ：" + h);
            if (mMaxParentHeight == 0 || !mEnable) {
                mMaxParentHeight = h;
            }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Equal heights do nothing. Example: baseline 1800, then 1000 gives OnSoftPop(800); back to
     * 1800 gives OnSoftClose(800).
     */
    private void calculateKeyboardShowing(int displayHeight) {
        //显示高度发生变化
        if (displayHeight != preDisplayHeight) {
            boolean isKeyboardShowing;
            //显示高度变小，键盘弹出
            if (displayHeight > preDisplayHeight) {
                isKeyboardShowing = false;
            } else {
                isKeyboardShowing = true;
            }

            if (isKeyboardShowing) {
                if (mListeners != null) {
                    for (OnResizeListener listener : mListeners) {
                        listener.OnSoftPop(keyboardHeight);
                    }
                }
            } else {
                if (mListeners != null) {
                    for (OnResizeListener listener : mListeners) {
                        listener.OnSoftClose(keyboardHeight);
                    }
                }
            }

            lastKeyboardShowing = isKeyboardShowing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //没有半透明状态栏
        if(mContext instanceof Activity && !UiUtils.isTranslucentStatus((Activity) mContext)) {
            if(!mEnable) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                handleBeforeMeasure(measureHeight(heightMeasureSpec));
                if (mMaxParentHeight != 0) {
                    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

                    int maxHeight;

                    // With a navigation bar the incoming size is used; otherwise the size is
                    // pinned to mMaxParentHeight, keeping the height mode.
                    if(UiUtils.hasDeviceNavigationBar(mContext)) {
                        maxHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), heightMode);
                    } else {
                        maxHeight = MeasureSpec.makeMeasureSpec(mMaxParentHeight, heightMode);
                    }
                    super.onMeasure(widthMeasureSpec, maxHeight);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        } else {
                int heightSize = measureHeight(heightMeasureSpec);
                handleBeforeMeasure(heightSize);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * AT_MOST and EXACTLY yield the spec size; UNSPECIFIED yields 0, which the non-translucent
     * path in handleBeforeMeasure ignores.
     */
    private int measureHeight(int pHeightMeasureSpec) {
        int result = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

        switch(heightMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }
        return result;
    }


    private void log(String msg) {
        UILog.d(TAG + " " + msg);
    }


    public void handleBeforeMeasure(int displayHeight){
        //最外层高度的大小决定键盘的弹出与否
        boolean mIsTranslucentStatus = mContext instanceof Activity && UiUtils.isTranslucentStatus((Activity) mContext);
        // The height argument is replaced by the visible frame height, so it is not checked for 0
        // here.
        if(mIsTranslucentStatus) {
            getChildAt(1);
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            displayHeight = rect.bottom - rect.top;

            if (preDisplayHeight <= 0) {  //默认高度
                preDisplayHeight = displayHeight;
                return;
            }
        } else {
            // Skips passes whose height is unknown, so they neither set the baseline nor trigger
            // callbacks.
            if (displayHeight <= 0) {  //高度不确定的情况下，不做处理
                return;
            }

            //首次进入，与默认高度相同为准
            if (preDisplayHeight <= 0) {  //默认高度
                preDisplayHeight = displayHeight;
                return;
            }
        }
        keyboardHeight = Math.abs(displayHeight - preDisplayHeight); //键盘高度
        calculateKeyboardShowing(displayHeight); //计算键盘是否弹出
        // Updated only after the callbacks, so calculateKeyboardShowing compares against the
        // previous height.
        preDisplayHeight = displayHeight;  //记录当前高度
    }
}
