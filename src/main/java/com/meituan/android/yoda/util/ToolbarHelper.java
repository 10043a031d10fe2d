/*
 * Styles a support Toolbar for an activity through chained calls. When UIConfigEntrance reports
 * usingNewConfigAPI, values come from the activity's theme attributes; otherwise they come from
 * UIConfigEntrance's older config.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;

public class ToolbarHelper {

    private Activity mActivity;
    private Toolbar mToolbar;

    private ToolbarHelper(Activity activity, Toolbar toolbar) {
        this.mActivity = activity;
        this.mToolbar = toolbar;
    }

    public static ToolbarHelper newInstance(Activity activity, Toolbar toolbar) {
        return new ToolbarHelper(activity, toolbar);
    }

    public ToolbarHelper setNavigationIcon() {
        mToolbar.setNavigationIcon(getNavigationIcon());
        return this;
    }

    public ToolbarHelper setBackgroundColor() {
        // Only the older config sets a background; under the new API the toolbar keeps whatever
        // its theme gave it.
        if (!(UIConfigEntrance.get().usingNewConfigAPI())) {
            mToolbar.setBackground(UIConfigEntrance.get().getToolbarBackgroundDrawable());
        }
        return this;
    }

    public Drawable getNavigationIcon() {
        Drawable drawable;
        if (!(UIConfigEntrance.get().usingNewConfigAPI())) {
            drawable = new ArrowDrawable().color(UIConfigEntrance.get().getToolbarBackArrowColor()).height(20f);
        } else {
            // Read without an AttributeSet, so only a navigationIcon set in the activity theme
            // counts.
            SafeTypedArray toolbar = SafeTypedArray.newInstance(mActivity, R.styleable.Toolbar);
            //先获取用户自己在xml中是否填写的navigationIcon
            drawable = toolbar.getDrawable(R.styleable.Toolbar_navigationIcon);
            toolbar.recycle();
            if (drawable == null) {
                SafeTypedArray base = SafeTypedArray.newInstance(mActivity, R.styleable.YodaBase);
                //如果没有填，就看YodaBase中是否填写了颜色，如果没填，就按照默认的来，否则按照用户设置的填写
                int color = base.getInt(R.styleable.YodaBase_yodaToolbarNavigationIconColor, -1);
                // The second read, with a different default, tells an unset attribute from one set
                // to white, whose int is -1. Unset gives -1 and then 0, so false; white gives -1
                // twice, so true. Any other color passes the first test.
                boolean hasColor = color != -1 || base.getInt(R.styleable.YodaBase_yodaToolbarNavigationIconColor, 0) != 0;
                base.recycle();
                if (hasColor) {
                    drawable = new ArrowDrawable().color(color).height(20);
                } else {
                    // When the theme has neither an icon nor a color, the arrow uses the config's
                    // back-arrow color.
                    drawable = new ArrowDrawable().color(UIConfigEntrance.get().getToolbarBackArrowColor()).height(20);
                }
            }
        }
        return drawable;
    }
}
