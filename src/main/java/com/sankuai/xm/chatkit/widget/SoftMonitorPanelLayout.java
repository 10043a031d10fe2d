/*
 * Panel that can be marked hidden through hidePanel and showPanel. On devices with a navigation
 * bar, a hidden panel resets its extra height through UiUtils and measures with size 0; otherwise
 * the flag only affects isVisible. Neither method requests a layout, so the change shows at the
 * next measure pass.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sankuai.xm.chatkit.util.UiUtils;

/**
 * 软键盘监视面板
 *
 */

public class SoftMonitorPanelLayout extends FrameLayout{
    private boolean mIsHide;

    public SoftMonitorPanelLayout(@NonNull Context context) {
        super(context);
    }

    public SoftMonitorPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftMonitorPanelLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hidePanel() {
        mIsHide = true;
    }

    public void showPanel() {
        mIsHide = false;
    }

    public boolean isVisible() {
        return !mIsHide;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mIsHide && UiUtils.hasDeviceNavigationBar(getContext())) {
            UiUtils.updateExtraHeight(this, 0);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Both specs get size 0 with the incoming height mode, so the panel takes no space
            // while hidden.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, heightMode);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
