/*
 * Builds the render state of one list cell from the cell JSON held by the base class. It sizes the
 * content so that an optional trailing arrow fits beside it, and it reports whether new cell info
 * needs a redraw. updateCellItemData copies the cell's "jsName", "data" and "context" into
 * mViewItemData and derives the width from the container width minus margins.
 * diffViewItemsForCellInfo hands changed info to the base class's setCellInfo. onExpose sends
 * section, row, data and context to the expose listener, which must be set first.
 */
package com.dianping.picassomodule.items;

import android.content.Context;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.objects.PicassoModuleCellItemData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.ClickItemListener;
import com.dianping.picassomodule.protocols.ExposeItemListener;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModuleNormalCellItem extends PicassoModuleBaseCellItem implements PicassoModuleViewItemInterface, Cloneable {
    /**
     * Arrow gap used when the margin info gives no "rightMargin", or gives 0.
     */
    private static final int DEFAULT_ARROW_LEFT_MARGIN = 7;
    /**
     * Arrow width, subtracted from the content width whenever "showArrow" is true.
     */
    private static final int ROW_ARROW_WIDTH = 6;

    private PicassoModuleViewItemData mViewItemData;

    public PicassoModuleNormalCellItem(Context context) {
        super(context);
        mViewItemData = new PicassoModuleViewItemData();
    }

    /**
     * 更新PicassoModuleCellItemData
     */
    @Override
    public void updateCellItemData() {
        // 更新View层数据
        mViewItemData.viewInfo = mCellInfo;

        // 更新View宽度
        int viewMargin = getCellMargin();
        // Worked example: a cell margin of 30 with "showArrow" and no rightMargin gives 30 + 7 + 6
        // = 43, so a container of 1080 px at density 3 (360 dp) gives a width of 317.
        if (mCellInfo.optBoolean("showArrow")) {
            int arrowLeftMargin = getArrowLeftMargin();
            viewMargin = viewMargin + arrowLeftMargin + ROW_ARROW_WIDTH;
        }
        int rawWidth = PMViewUtils.getContainerWidth(mContext);
        // The container width is in pixels and the margins are in dp, so the container width is
        // converted to dp before subtracting.
        mViewItemData.width = ViewUtils.px2dip(mContext, rawWidth) - viewMargin;

        // 更新jsName
        mViewItemData.jsName = mCellInfo.optString("jsName");

        // 更新PicassoData
        mViewItemData.jsonData = mCellInfo.optString("data");

        // 更新context
        mViewItemData.jsContextInject = mCellInfo.optJSONObject("context");
    }

    /**
     * 重写BaseCellItem中的获取右边Margin的方法，返回不同的右边距
     */
    @Override
    public int getRightCellMargin() {
        // With an arrow, the right margin comes from PMViewUtils.getAutoMargin instead of the base
        // class rule.
        if (mCellInfo.optBoolean("showArrow")) {
            return PMViewUtils.getAutoMargin();
        } else {
            return super.getRightCellMargin();
        }
    }

    /**
     * 获取箭头左边Margin，当没有rightMargin属性或其为0时使用默认值
     *
     * @return 箭头的左边间距
     */
    private int getArrowLeftMargin() {
        int arrowLeftMargin = 0;
        // A rightMargin of 12 gives 12, while a missing key or 0 falls back to 7; a negative value
        // is used as given.
        if (mMarginInfo != null && mMarginInfo.has("rightMargin")) {
            arrowLeftMargin = mMarginInfo.optInt("rightMargin");
        }
        if (arrowLeftMargin == 0) {
            arrowLeftMargin = DEFAULT_ARROW_LEFT_MARGIN;
        }
        return arrowLeftMargin;
    }

    /**
     * 返回CellItem数据
     */
    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，返回ViewItem数据
     */
    @Override
    public PicassoModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    /**
     * 根据传入的cellInfo更新该cellItem，返回被更新的viewItem
     */
    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<PicassoModuleViewItemInterface> viewItems = new ArrayList<>();
        // Once an input is set, only a changed "data" string triggers setCellInfo. Without one the
        // item is always reported and mCellInfo is replaced.
        if (mViewItemData.input != null || mViewItemData.vcInput != null) {
            // 设置了Input，只比较data差量
            if (!mCellInfo.optString("data").equals(cellInfo.optString("data"))) {
                setCellInfo(cellInfo);
                viewItems.add(this);
            }
        } else {
            // 未设置Input，全量刷新
            setCellInfo(cellInfo);
            viewItems.add(this);
        }
        return viewItems;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新PicassoInput
     */
    @Override
    public void setPicassoInput(PicassoInput input) {
        mViewItemData.input = input;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新PicassoVCInput
     */
    @Override
    public void setPicassoVCInput(PicassoVCInput vcInput) {
        mViewItemData.vcInput = vcInput;
    }

    /**
     * 根据jsName返回该cellItem
     */
    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> viewItems = new ArrayList<>();
        if (mViewItemData.jsName.equals(jsName)) {
            viewItems.add(this);
        }
        return viewItems;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新点击事件回调
     */
    @Override
    public void setClickItemListener(ClickItemListener clickItemListener) {
        mViewItemData.clickItemListener = clickItemListener;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新曝光事件回调
     */
    @Override
    public void setExposeItemListener(ExposeItemListener exposeItemListener) {
        mViewItemData.exposeItemListener = exposeItemListener;
    }

    /**
     * 曝光时回调曝光事件
     */
    @Override
    public void onExpose(int section, int row) {
        // Also dereferences viewInfo, so updateCellItemData must have run before exposure.
        JSONObject viewInfo = mViewItemData.viewInfo;
        JSONObject info = new JSONObject();
        try {
            // Unlike the hover item's payload, this one also carries the cell's position.
            info.put("row", row);
            info.put("section", section);

            Object js = viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject();
            info.put("data", js);
            info.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
        }
        // Called with info even if a put above failed, since JSONException is swallowed.
        mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, info);
    }

    /**
     * PicassoModuleViewItemInterface接口方法，根据标识返回该cellItem
     */
    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        // The identifier is read from the current cell JSON, so it follows each setCellInfo.
        String cellIdentifier = mCellInfo.optString("identifier");
        if (identifier.equals(cellIdentifier)) {
            return this;
        }
        return null;
    }

    /**
     * 覆写clone方法，进行PicassoModuleViewItem深clone
     */
    public Object clone() {
        PicassoModuleNormalCellItem cloneItem = null;
        try {
            // Fields owned by the base class are copied by its clone; here only mViewItemData is
            // replaced with its own copy.
            cloneItem = (PicassoModuleNormalCellItem)super.clone();
            if (cloneItem.mViewItemData != null) {
                cloneItem.mViewItemData = (PicassoModuleViewItemData)mViewItemData.clone();
            }
        } catch (CloneNotSupportedException e) {
            // On failure the method returns null.
            e.printStackTrace();
        }
        return cloneItem;
    }
}
