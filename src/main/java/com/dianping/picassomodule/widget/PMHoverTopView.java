/*
 * Renders a hover-top cell by applying the shared margin setup, setting margins on a wrapped
 * Picasso view and painting its content into it. It shows or hides the top and bottom divider
 * lines from flags in the cell info. It then installs a click listener that builds a JSON payload
 * with row, section, data and context, and hands it to the item's click listener. Each update
 * replaces the previous listener, so a click always reports the item from the latest update.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleHoverTopCellItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PMHoverTopView extends PMBaseMarginView {

    /**
     * Looked up once in the constructor from the inflated layout and reused by every update.
     */
    private PMWrapperPicassoView wrapperPicassoView;

    public PMHoverTopView(Context context) {
        this(context, null);
    }

    public PMHoverTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children directly here, which
        // is what lets findViewById below find the wrapper.
        inflate(context, R.layout.pm_picasso_hover_view, this);
        wrapperPicassoView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
    }

    public void update(final PicassoModuleHoverTopCellItem hoverTopCellItem){
        // The shared setup from PMBaseMarginView runs before the cell-specific margins and content
        // are applied.
        super.updateCommon(hoverTopCellItem);

        //设置picassoView的上下左右
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wrapperPicassoView.getLayoutParams();
        // All four cell margins are in dp; left and right are converted with ViewUtils.dip2px,
        // while top and bottom use PMUtils.dip2pxCut.
        layoutParams.setMargins(ViewUtils.dip2px(getContext(),hoverTopCellItem.getLeftCellMargin()), PMUtils.dip2pxCut(getContext(),hoverTopCellItem.getTopCellMargin()),
                ViewUtils.dip2px(getContext(),hoverTopCellItem.getRightCellMargin()), PMUtils.dip2pxCut(getContext(),hoverTopCellItem.getBottomCellMargin()));

        //展点内容
        PMViewUtils.paintPicassoInput(mHoloAgent,wrapperPicassoView,hoverTopCellItem.getViewItemData());

        View topLinePadView = findViewById(R.id.top_line);
        // optBoolean returns false for a missing key, so the line shows only when the cell info
        // exists and "showTopLine" is true.
        if(hoverTopCellItem.getCellInfo() != null && hoverTopCellItem.getCellInfo().optBoolean("showTopLine")){
            topLinePadView.setVisibility(View.VISIBLE);
        } else {
            topLinePadView.setVisibility(View.GONE);
        }


        View bottomLinePadView = findViewById(R.id.bottom_line);
        // Same rule as the top line, keyed on "showBottomLine".
        if(hoverTopCellItem.getCellInfo() != null && hoverTopCellItem.getCellInfo().optBoolean("showBottomLine")){
            bottomLinePadView.setVisibility(View.VISIBLE);
        } else {
            bottomLinePadView.setVisibility(View.GONE);
        }

        // The anonymous listener captures hoverTopCellItem, which is why the parameter is final.
        wrapperPicassoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PicassoModuleViewItemData viewItemData = hoverTopCellItem.getViewItemData();
                JSONObject viewInfo = viewItemData.viewInfo;
                JSONObject params = new JSONObject();
                // Any JSONException is swallowed, so the click is still forwarded with whatever
                // keys were set before the failure.
                try {
                    // row and section are read when the click happens, not when update ran.
                    params.put("row", row);
                    params.put("section",section);
                    // "data" falls back to an empty object, so the receiver always gets both
                    // "data" and "context" keys.
                    if(viewInfo.has("data")){
                        params.put("data",viewInfo.opt("data"));
                    } else {
                        params.put("data",new JSONObject());
                    }

                    if(viewItemData.jsContextInject != null) {
                        params.put("context", viewItemData.jsContextInject);
                    } else {
                        params.put("context",new JSONObject());
                    }
                } catch (JSONException e) {
                }

                // Passes the cell item, its view data and the payload built above.
                hoverTopCellItem.getViewItemData().clickItemListener.onItemClick(hoverTopCellItem,viewItemData,
                        params);
            }
        });
    }

}
