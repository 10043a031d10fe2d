/*
 * Wraps a wrap-content PicassoView in a FrameLayout so the script's fixed margins can be applied
 * as layout margins around it, while input and painting calls pass straight through to the
 * PicassoView.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVCInput;

import org.json.JSONObject;

/**
 * A module view's frame: holds the PicassoView that paints the view's layout, inset by the
 * view's "fixedMarginInfo" (leftMargin, topMargin, rightMargin, bottomMargin in dp).
 */
public class PMWrapperPicassoView extends FrameLayout {

    private final PicassoView picassoView;

    public PMWrapperPicassoView(Context context) {
        this(context, null);
    }

    public PMWrapperPicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picassoView = new PicassoView(context);
        addView(picassoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public PicassoView getPicassoView() {
        return picassoView;
    }

    public boolean isClipChildren() {
        return getClipChildren();
    }

    public void setPicassoInput(PicassoInput input) {
        picassoView.setPicassoInput(input);
    }

    public void paintPicassoInput(PicassoVCInput input) {
        picassoView.paintPicassoInput(input);
    }

    /** Insets the painted view by the view info's fixed margins; none without them. */
    public void setMarginByViewInfo(JSONObject viewInfo) {
        JSONObject margin = viewInfo == null ? null : viewInfo.optJSONObject("fixedMarginInfo");
        // The cast holds because the constructor added the PicassoView with FrameLayout params.
        LayoutParams lp = (LayoutParams) picassoView.getLayoutParams();
        // Each side is read with optInt, so a missing side is 0; leftMargin 8 becomes 16px at
        // density 2 if dip2px scales by density. A null view info, or one without fixedMarginInfo,
        // resets all four margins to 0.
        lp.leftMargin = margin == null ? 0 : ViewUtils.dip2px(getContext(), margin.optInt("leftMargin"));
        lp.topMargin = margin == null ? 0 : ViewUtils.dip2px(getContext(), margin.optInt("topMargin"));
        lp.rightMargin = margin == null ? 0 : ViewUtils.dip2px(getContext(), margin.optInt("rightMargin"));
        lp.bottomMargin = margin == null ? 0 : ViewUtils.dip2px(getContext(), margin.optInt("bottomMargin"));
        // Setting the params back asks for a new layout with the changed margins.
        picassoView.setLayoutParams(lp);
    }
}
