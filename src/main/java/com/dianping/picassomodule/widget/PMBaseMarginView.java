/*
 * Base row view for module cells. It holds the agent used to resolve the host, the section and row
 * indexes that subclasses report on clicks, and updateCommon, which applies background styling
 * from a cell's JSON info.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.items.PicassoModuleBaseCellItem;
import com.dianping.picassomodule.protocols.PicassoAgentProvider;
import com.dianping.picassomodule.utils.PMUtils;

public class PMBaseMarginView extends LinearLayout implements PicassoAgentProvider {

    public static final int SELECTION_STYLE_DEFAULT = 1;

    protected HoloAgent mHoloAgent;

    protected int section;

    protected int row;

    public PMBaseMarginView(Context context) {
        this(context, null);
    }

    public PMBaseMarginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PCSHostWrapper getHost() {
        return PMUtils.getHostByAgent(mHoloAgent);
    }

    @Override
    public void setHoloAgent(HoloAgent mHoloAgent) {
        this.mHoloAgent = mHoloAgent;
    }

    /**
     * Later steps call setBackground and replace what earlier steps set, so the selectionStyle
     * drawable wins over the gradient, which wins over the plain color; with no backgroundColor
     * key the view is reset to white.
     */
    protected void updateCommon(PicassoModuleBaseCellItem cellItem){
        if (!cellItem.getCellInfo().has("backgroundColor")) {
            this.setBackgroundColor(Color.WHITE);
        } else {
            int color = PMUtils.parseColor(cellItem.getCellInfo().optString("backgroundColor"));
            // 如果backgroundColor是空，保持原来的背景
            if (color != Integer.MAX_VALUE) {
                this.setBackgroundColor(color);
            }
        }
        // 渐变色
        if(cellItem.getCellInfo().has("gradientBackgroundColor")){
            this.setBackground(PMUtils.createGradientDrawable(cellItem.getCellInfo().optJSONObject("gradientBackgroundColor")));
        }

        // 选中效果
        if (SELECTION_STYLE_DEFAULT == cellItem.getCellInfo().optInt("selectionStyle")){
            this.setBackground(getContext().getResources()
                    .getDrawable(R.drawable.pm_table_view_item));
        }
    }

    /**
     * Subclasses copy these values into the JSON payload they send when clicked.
     */
    public void setSectionRow(int section, int row){
        this.section= section;
        this.row= row;
    }
}
