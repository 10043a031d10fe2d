/*
 * Styles a BadgeView for a badge type and its content. The view is first set to wrap its content,
 * then the type chooses the text, text size and background. Unknown types, and type 5 with empty
 * content, make it INVISIBLE, which keeps its layout space. getDefaultBackground builds the
 * rounded red shape used when a count exceeds 9.
 */
package com.dianping.utils;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.base.widget.BadgeView;
import com.dianping.util.TextUtils;

public class RedShowUtils {
    /**
     *  根据Badgeview的不同设计类型，确定显示及样式
     *  类型：1 NEW，2 HOT，3 圆点，4 数字，5 文字内容
     * @param mBadgeView
     * @param type
     * @param content
     */
    public static void showRed(BadgeView mBadgeView, int type, String content) {
        // A null view is ignored. Otherwise the view must already have LayoutParams, because they
        // are edited in place.
        if(mBadgeView != null) {
            ViewGroup.LayoutParams layoutParams = mBadgeView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBadgeView.setLayoutParams(layoutParams);
            // This is checked before the switch so that type 5 with no text hides the badge
            // instead of showing an empty label.
            if (type == 5 && TextUtils.isEmpty(content)) {
                mBadgeView.setText("");
                mBadgeView.setVisibility(View.INVISIBLE);
            }else {
                switch (type) {
                    case 2:
                        layoutParams = mBadgeView.getLayoutParams();
                        mBadgeView.setLayoutParams(layoutParams);
                        mBadgeView.setText("HOT");
                        // This size is in raw pixels, while the dot and number cases call
                        // setTextSize without a unit and so use scaled pixels.
                        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);
                        mBadgeView.setBackgroundResource(R.drawable.hot_red_bg);
                        mBadgeView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        layoutParams = mBadgeView.getLayoutParams();
                        mBadgeView.setLayoutParams(layoutParams);
                        mBadgeView.setText("NEW");
                        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);
                        mBadgeView.setBackgroundResource(R.drawable.hot_red_bg);
                        mBadgeView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // The dot case shows only a background, with empty text.
                        mBadgeView.setText("");
                        mBadgeView.setTextSize(1);
                        mBadgeView.setBackgroundResource(R.drawable.dot_home_icon_new);
                        mBadgeView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        mBadgeView.setText("");
                        mBadgeView.setVisibility(View.VISIBLE);
                        mBadgeView.setTextSize(10);
                        try {
                            // Counts above 9 show "9+" on the rounded background, so "12" shows
                            // "9+" and "7" shows "7". Content that does not parse is caught after
                            // the view was already made visible with empty text, so an empty badge
                            // stays on screen.
                            int number = Integer.parseInt(content);
                            if (number > 9) {
                                mBadgeView.setBackgroundDrawable(getDefaultBackground());
                                mBadgeView.setText("9+");
                            } else {
                                mBadgeView.setBackgroundResource(R.drawable.red_hot_dot_one_num);
                                mBadgeView.setText(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        layoutParams = mBadgeView.getLayoutParams();
                        mBadgeView.setLayoutParams(layoutParams);
                        mBadgeView.setText(content);
                        mBadgeView.setBackgroundResource(R.drawable.hot_red_bg);
                        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,21);
                        mBadgeView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mBadgeView.setText("");
                        mBadgeView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    public static ShapeDrawable getDefaultBackground() {
        // The radius r from PXUtils.dip2px with 8 fills all eight values (x and y for each of the
        // four corners), and the fill is solid red.
        int r= PXUtils.dip2px(DPApplication.instance().getApplicationContext(),8);
        float[] outerR = new float[] { r, r, r, r, r, r, r, r };
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#FF0000"));
        return drawable;
    }
}
