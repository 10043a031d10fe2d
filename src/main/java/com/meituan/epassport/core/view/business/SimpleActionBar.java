/*
 * Styles a PassportActionBar from the theme in BizThemeManager: each constructor applies the
 * background, title and right-side colours, and sets the right-side listener and text only when
 * the theme supplies them. setLeftImage is a separate call that shows a back icon and decides what
 * tapping it does; by default the tap finishes the activity hosting the bar.
 */
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.basis.PassportActionBar;
import com.meituan.epassport.theme.BizThemeManager;

public class SimpleActionBar extends PassportActionBar {
    public SimpleActionBar(Context context) {
        super(context);
        init();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setBarBackground(BizThemeManager.THEME.getToolbarBackgroundColor());
        setTitleColor(BizThemeManager.THEME.getToolbarTitleColor());
        setRightViewColor(BizThemeManager.THEME.getThemeColor());
        OnClickListener rightClickListener = BizThemeManager.THEME.getToolbarRightClickListener();
        if (rightClickListener != null) {
            setRightClickListener(rightClickListener);
        }
        // -1 marks that the theme gives no right-top text resource, so no text is set then.
        if(BizThemeManager.THEME.getLoginRightTopTxt()!=-1)
        {
            setRightViewText(BizThemeManager.THEME.getLoginRightTopTxt());
        }
    }

    public void setLeftImage(OnClickListener leftImageClickListener) {
        int backDrawableId = BizThemeManager.THEME.getBackButtonDrawable();
        // A theme value of NO_ID (-1) falls back to the bundled back drawable.
        backDrawableId = backDrawableId == NO_ID ? R.drawable.biz_back : backDrawableId;
        setLeftViewColor(backDrawableId);
        if (leftImageClickListener == null) {
            // With no listener given, the back tap closes whichever activity hosts the view.
            setLeftClickListener(v -> finishActivity(v));
        } else {
            setLeftClickListener(leftImageClickListener);
        }

    }

    static void finishActivity(View view) {
        FragmentActivity activity = ViewUtils.getActivityFromView(view);
        // When no activity can be found from the view, the tap does nothing.
        if (activity != null) {
            activity.finish();
        }
    }

}
