/*
 * Shared base for cell items that read a JSON cell description and expose margins, identity
 * matching and copying. setCellInfo stores the description, pulls out its optional "marginInfo"
 * object, then calls the subclass's updateCellItemData, so subclass updates can already read
 * margins. The margin getters read that stored state on every call, and cloneCell wraps clone and
 * returns null if cloning throws.
 */
package com.dianping.picassomodule.items;

import android.content.Context;

import com.dianping.picassomodule.objects.PicassoModuleCellItemData;
import com.dianping.picassomodule.protocols.PicassoModuleCellItemInterface;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class PicassoModuleBaseCellItem implements PicassoModuleCellItemInterface, Cloneable {

    protected Context mContext;

    // cell数据
    protected PicassoModuleCellItemData mCellItemData;
    // cell数据
    protected JSONObject mCellInfo;
    /**
     * Optional "marginInfo" object from the current cellInfo; null when absent, in which case top
     * and bottom margins are 0 and the side margins depend on "autoMargin".
     */
    protected JSONObject mMarginInfo;

    public PicassoModuleBaseCellItem(Context context) {
        mContext = context;
        mCellItemData = new PicassoModuleCellItemData();
    }

    /**
     * Called by setCellInfo after mCellInfo and mMarginInfo are set; subclasses derive their view
     * data from them here.
     */
    public abstract void updateCellItemData();

    public int getTopCellMargin() {
        int margin = 0;
        if (mMarginInfo != null && mMarginInfo.has("topMargin")) {
            margin = mMarginInfo.optInt("topMargin");
        }
        return margin;
    }

    public int getBottomCellMargin() {
        int margin = 0;
        if (mMarginInfo != null && mMarginInfo.has("bottomMargin")) {
            margin = mMarginInfo.optInt("bottomMargin");
        }
        return margin;
    }

    /**
     * An explicit "leftMargin" wins; otherwise autoMargin true gives the shared auto value, else
     * 0. Example: marginInfo {"leftMargin":12} with autoMargin true gives 12 here, while the right
     * side, lacking "rightMargin", takes the auto value.
     */
    public int getLeftCellMargin() {
        int margin = 0;
        if (mMarginInfo != null && mMarginInfo.has("leftMargin")) {
            margin = mMarginInfo.optInt("leftMargin");
        } else if (mCellInfo.optBoolean("autoMargin")) {
            margin = PMViewUtils.getAutoMargin();
        }
        return margin;
    }

    public int getRightCellMargin() {
        int margin = 0;
        if (mMarginInfo != null && mMarginInfo.has("rightMargin")) {
            margin = mMarginInfo.optInt("rightMargin");
        } else if (mCellInfo.optBoolean("autoMargin")) {
            margin = PMViewUtils.getAutoMargin();
        }
        return margin;
    }

    /**
     * Sum of both side margins, which subclasses subtract from the container width.
     */
    public int getCellMargin() {
        return getLeftCellMargin() + getRightCellMargin();
    }

    @Override
    public JSONObject getCellInfo() {
        return mCellInfo;
    }

    @Override
    public void setCellInfo(JSONObject cellInfo) {
        mCellInfo = cellInfo;
        // Margin info must be read before updateCellItemData runs, because subclass updates call
        // getCellMargin.
        mMarginInfo = mCellInfo.optJSONObject("marginInfo");
        updateCellItemData();
    }

    @Override
    public abstract PicassoModuleCellItemData getCellItemData();

    @Override
    public boolean isAccordWithCellInfo(JSONObject cellInfo) {
        // optString yields an empty string for a missing identifier, so two cell infos that both
        // lack one count as matching.
        String newIdentifier = cellInfo.optString("identifier");
        String currentIdentifier = mCellInfo.optString("identifier");
        return newIdentifier.equals(currentIdentifier);
    }

    @Override
    public abstract List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo);

    @Override
    public abstract List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName);

    @Override
    public void onExpose(int section, int row) {

    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so mCellInfo and mMarginInfo stay shared; only
        // mCellItemData is replaced by its own clone.
        PicassoModuleBaseCellItem itemCell = (PicassoModuleBaseCellItem) super.clone();
        itemCell.mCellItemData = (PicassoModuleCellItemData) mCellItemData.clone();
        return itemCell;
    }

    @Override
    public PicassoModuleCellItemInterface cloneCell() {
        PicassoModuleCellItemInterface cell = null;
        try {
            cell = (PicassoModuleCellItemInterface) this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cell;
    }
}
