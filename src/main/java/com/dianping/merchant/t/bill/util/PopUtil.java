/*
 * Shows a tip popup above an anchor view by inflating a layout that holds the tip text and a down
 * arrow, then measuring it at its natural single-line size. It picks the popup's width and screen
 * position by comparing that width with the screen width less 24dp, and otherwise by the anchor's
 * id. It then shows the popup, which an outside touch dismisses. A one-shot global-layout
 * listener, registered before showing, moves the arrow once the popup has real screen coordinates.
 */
package com.dianping.merchant.t.bill.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

public class PopUtil {

    /**
     * The anchor must already be laid out on screen, since its on-screen coordinates fix where the
     * popup goes.
     */
    public static void showTipPopupWindow(final View anchorView, String tips) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        View contentview = LayoutInflater.from(anchorView.getContext())
                .inflate(R.layout.popw_content_top_arrow_layout, null);
        TextView tipInfo = (TextView) contentview.findViewById(R.id.tip_text);

        tipInfo.setText(tips);
        // UNSPECIFIED for both axes makes the measured size the single-line natural size of the
        // tip text.
        contentview.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        final View finalContentview = contentview;
        // The arrow can only be placed once the popup has a position on screen, so this waits for
        // the first layout pass and removes itself so the adjustment runs once.
        contentview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                autoAdjustArrowPos(finalContentview, anchorView);
                finalContentview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        int screenwidth = ScreenUtils.getScreenWidthPixels(anchorView.getContext());
        ScreenUtils.getScreenHeightPixels(anchorView.getContext());

        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        int anchorView_x = anchorViewLocation[0];
        int anchorView_y = anchorViewLocation[1];


        int contentviewWidth = contentview.getMeasuredWidth();
        int contentviewheight = contentview.getMeasuredHeight();

        // If the text fits and the anchor id matches none of the four ids below, width and x both
        // stay 0.
        int popupWindowWidth = 0;
        int popupWindowheight = ViewGroup.LayoutParams.WRAP_CONTENT;

        int popupWindow_x = 0;
        // Bottom of the popup meets the top of the anchor.
        int popupWindow_y = anchorView_y - contentviewheight;
        // Too wide case, e.g. screen 1080px at density 3: 24dp is 72px, so content 1200px is
        // capped to 1008px at x 36px, leaving 12dp on each side. The y is lifted by one more line
        // height of the tip at 15sp, making room for the extra line the narrower width wraps onto.
        if(contentviewWidth > screenwidth - PXUtils.dip2px(anchorView.getContext(), 24)){
            popupWindowWidth = screenwidth - PXUtils.dip2px(anchorView.getContext(), 24);
            popupWindow_x = PXUtils.dip2px(anchorView.getContext(), 12);

            popupWindow_y = (int)(popupWindow_y - measureTextHeight(anchorView.getContext(), tips, 15));
        }else{
            if(anchorView.getId() == R.id.header_question_one){
                popupWindowWidth = contentviewWidth;
                // Centred horizontally, e.g. screen 1080 and content 400 give x 340.
                popupWindow_x = (screenwidth - contentviewWidth ) / 2;
            }else if(anchorView.getId() == R.id.header_question_two){
                popupWindowWidth = contentviewWidth;
                // Left edge lines up with the anchor's left edge.
                popupWindow_x = anchorView_x;
            }else if(anchorView.getId() == R.id.header_question_three){
                popupWindowWidth = contentviewWidth;
                popupWindow_x = (screenwidth - contentviewWidth ) / 2;
            }else if(anchorView.getId() == R.id.header_question_four){
                popupWindowWidth = contentviewWidth;
                // Right edge sits 5dp in from the screen's right edge.
                popupWindow_x = screenwidth - contentviewWidth - PXUtils.dip2px(anchorView.getContext(), 5);

            }
        }

        PopupWindow popupWindow = new PopupWindow(contentview, popupWindowWidth, popupWindowheight);
        // 置为true可点击外部消失
        popupWindow.setOutsideTouchable(true);
        // Paired with setOutsideTouchable so that a touch outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // With NO_GRAVITY, x and y are offsets from the window's top-left, matching the screen
        // coordinates worked out above.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupWindow_x, popupWindow_y);
    }


    /**
     * Lines up the arrow's right edge with the anchor's right edge. Example: popup left 36, anchor
     * left 900, anchor width 60, arrow width 30 give margin 900-36+60-30 = 894. The arrow's parent
     * must be a RelativeLayout for the cast to work.
     */
    private static void autoAdjustArrowPos(View contentView, View anchorView) {
        View downArrow = contentView.findViewById(R.id.down_arrow);

        int[] pos = new int[2];
        contentView.getLocationOnScreen(pos);
        int popLeftPos = pos[0];
        anchorView.getLocationOnScreen(pos);
        int anchorLeftPos = pos[0];

        int arrowLeftMargin = anchorLeftPos - popLeftPos + anchorView.getWidth() - downArrow.getWidth();
        RelativeLayout.LayoutParams downArrowParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        downArrowParams.leftMargin = arrowLeftMargin;
        downArrow.setLayoutParams(downArrowParams);
    }

    /**
     * Returns the tight glyph-bounds height of the text at textSize sp, and 0 for null or empty
     * text.
     */
    private static float measureTextHeight(Context context, String str, int textSize)
    {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect();
        mPaint.setTextSize(PXUtils.sp2px(context, textSize));
        mPaint.getTextBounds(str, 0, str.length() -1, rect);

        return rect.height();
    }
}
