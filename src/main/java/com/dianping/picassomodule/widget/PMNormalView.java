/*
 * Renders a normal cell by painting Picasso content into a wrapper and laying out an optional
 * trailing arrow. The "arrowPositionType" value in the cell info decides where the cell margins
 * go. For CellCenter, horizontal margins become this view's padding and vertical ones become the
 * wrapper's margins. For any other type, all four margins become padding and the arrow wrapper's
 * gravity is set. Finally the arrow is offset from the top by "arrowOffset" dp and tinted when
 * "arrowTintColor" is present.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleNormalCellItem;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.shield.component.utils.TintColorUtil;

public class PMNormalView extends PMBaseMarginView {

    /**
     * Looked up once in the constructor and reused by every update.
     */
    private PMWrapperPicassoView wrapperPicassoView;

    public PMNormalView(Context context) {
        this(context,null);
    }

    public PMNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_normal_view,this);
        wrapperPicassoView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
    }

    public void update(PicassoModuleNormalCellItem normalCellItem){
        super.updateCommon(normalCellItem);

        //展点内容
        PMViewUtils.paintPicassoInput(mHoloAgent,wrapperPicassoView,normalCellItem.getViewItemData());

        //设置箭头的显隐及是否以中心对齐
        FrameLayout imageArrowWrapper = (FrameLayout) findViewById(R.id.arrow_wrapper);
        // The arrow shows only when "showArrow" is true. A missing key or null cell info hides it.
        if(normalCellItem.getCellInfo() != null && normalCellItem.getCellInfo().optBoolean("showArrow")){
            imageArrowWrapper.setVisibility(View.VISIBLE);
        } else {
            imageArrowWrapper.setVisibility(View.GONE);
        }
        // optInt returns 0 for a missing key, so an absent type matches whichever
        // ArrowPositionType constant has ordinal 0.
        int arrowPositionType = normalCellItem.getCellInfo().optInt("arrowPositionType");
        if(arrowPositionType == PMConstant.ArrowPositionType.CellCenter.ordinal()) {
            // Only the horizontal margins go into padding here. The vertical ones become margins
            // on the wrapper below.
            setPadding(ViewUtils.dip2px(getContext(),normalCellItem.getLeftCellMargin()),0,
                    ViewUtils.dip2px(getContext(),normalCellItem.getRightCellMargin()),0);


            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wrapperPicassoView.getLayoutParams();
            layoutParams.topMargin = PMUtils.dip2pxCut(getContext(),normalCellItem.getTopCellMargin());
            layoutParams.bottomMargin = PMUtils.dip2pxCut(getContext(),normalCellItem.getBottomCellMargin());
        } else {
            // All four margins become padding, using dip2px horizontally and dip2pxCut vertically.
            setPadding(ViewUtils.dip2px(getContext(),normalCellItem.getLeftCellMargin()), PMUtils.dip2pxCut(getContext(),normalCellItem.getTopCellMargin()),
                    ViewUtils.dip2px(getContext(),normalCellItem.getRightCellMargin()), PMUtils.dip2pxCut(getContext(),normalCellItem.getBottomCellMargin()));

            LinearLayout.LayoutParams imageArrowWrapperParams = (LinearLayout.LayoutParams) imageArrowWrapper.getLayoutParams();

            // Only three types set a gravity. Any other value leaves the arrow wrapper with the
            // gravity it already had from the layout or an earlier update.
            if(arrowPositionType == PMConstant.ArrowPositionType.ContentCenter.ordinal()) {
                imageArrowWrapperParams.gravity = Gravity.CENTER_VERTICAL;
            }
            else if(arrowPositionType == PMConstant.ArrowPositionType.ContentTop.ordinal()) {
                imageArrowWrapperParams.gravity = Gravity.TOP;
            }
            else if(arrowPositionType == PMConstant.ArrowPositionType.ContentBottom.ordinal()) {
                imageArrowWrapperParams.gravity = Gravity.BOTTOM;
            }
        }

        // Missing "arrowOffset" gives 0. The value is treated as dp and applied as the arrow's top
        // margin inside its FrameLayout.
        int arrowOffset = normalCellItem.getCellInfo().optInt("arrowOffset");
        ImageView imageArrow = (ImageView) findViewById(R.id.arrow);

        // Without the key no tint call is made, so the arrow keeps whatever tint it already had.
        if(normalCellItem.getCellInfo().has("arrowTintColor")) {
            TintColorUtil.setTintColor(imageArrow, PMUtils.parseColor(normalCellItem.getCellInfo().optString("arrowTintColor")));
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageArrow.getLayoutParams();
        layoutParams.topMargin = ViewUtils.dip2px(getContext(),arrowOffset);
        // Setting the params back triggers a layout request, so the new margin takes effect.
        imageArrow.setLayoutParams(layoutParams);
    }

}
