/*
 * Hover cell showing a single Picasso view. update applies the base background styling, sets the
 * wrapper's margins from the cell item and repaints it, then toggles the top and bottom separator
 * lines from the showTopLine and showBottomLine flags. It also installs a click listener that
 * sends row, section, data and context to the item's listener.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleHoverBottomCellItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PMHoverBottomView extends PMBaseMarginView {

    private PMWrapperPicassoView wrapperPicassoView;

    public PMHoverBottomView(Context context) {
        this(context, null);
    }

    public PMHoverBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.pm_picasso_hover_view, this);
        wrapperPicassoView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
    }

    public void update(final PicassoModuleHoverBottomCellItem cellItem) {
        super.updateCommon(cellItem);
        // 配置margin
        LinearLayout.LayoutParams paramsForCell = (LayoutParams) wrapperPicassoView.getLayoutParams();
        // Left and right margins use ViewUtils.dip2px while top and bottom use PMUtils.dip2pxCut,
        // the same split the grid view uses for its padding.
        paramsForCell.setMargins(ViewUtils.dip2px(getContext(), cellItem.getLeftCellMargin()), PMUtils.dip2pxCut(getContext(), cellItem.getTopCellMargin()), ViewUtils.dip2px(getContext(),
                cellItem.getRightCellMargin()), PMUtils.dip2pxCut(getContext(),cellItem.getBottomCellMargin()));
        // Unlike the grid view, this view is repainted on every update with no change check.
        PMViewUtils.paintPicassoInput(mHoloAgent, wrapperPicassoView, cellItem.getViewItemData());
        // 是否展示顶部分割线
        View topLine = findViewById(R.id.top_line);
        // Missing cell info or a missing or false flag hides the line, so a line shown by one
        // update is hidden again if the next item omits the flag.
        if (cellItem.getCellInfo() != null && cellItem.getCellInfo().optBoolean("showTopLine")) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
        // 是否展示底部分割线
        View bottomLine = findViewById(R.id.bottom_line);
        if (cellItem.getCellInfo() != null && cellItem.getCellInfo().optBoolean("showBottomLine")) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            bottomLine.setVisibility(View.GONE);
        }

        // Each update installs a new listener that captures this cellItem. The payload has no
        // index because there is only one view, and a JSONException while building it is
        // swallowed.
        wrapperPicassoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PicassoModuleViewItemData viewItemData = cellItem.getViewItemData();
                final JSONObject json = viewItemData.viewInfo;
                JSONObject extra = new JSONObject();
                try {
                    extra.put("row",PMHoverBottomView.this.row);
                    extra.put("section",PMHoverBottomView.this.section);
                    extra.put("data", json.has("data") ? json.opt("data") : new JSONObject());
                    extra.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                } catch (JSONException e) {
                }
                cellItem.getViewItemData().clickItemListener.onItemClick(cellItem,viewItemData, extra);
            }
        });
    }

}
