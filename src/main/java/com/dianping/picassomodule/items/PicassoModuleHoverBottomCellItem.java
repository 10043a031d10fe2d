/*
 * Represents a cell that is itself its single view item, rendered from the whole cell info at the
 * full container width less both side margins. setCellInfo fills the view item data through
 * updateCellItemData, and diffViewItemsForCellInfo reports this item when it must be rendered.
 * Rendering inputs and listeners are stored through the setters, and attaching an input changes
 * how the diff decides.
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

public class PicassoModuleHoverBottomCellItem extends PicassoModuleBaseCellItem
        implements PicassoModuleViewItemInterface, Cloneable {

    /**
     * View data handed to rendering; its viewInfo points at the same JSON object as mCellInfo.
     */
    private PicassoModuleViewItemData mViewItemData;

    public PicassoModuleHoverBottomCellItem(Context context) {
        super(context);
        mViewItemData = new PicassoModuleViewItemData();
    }

    @Override
    public void updateCellItemData() {
        mViewItemData.viewInfo = mCellInfo;
        int leftMargin = getCellMargin();
        // Example: a container of 360 after conversion with margins 12 and 12 gives a width of
        // 336.
        int cellWidth = ViewUtils.px2dip(mContext, PMViewUtils.getContainerWidth(mContext)) - leftMargin;
        mViewItemData.width = cellWidth;
        mViewItemData.jsName = mCellInfo.optString("jsName");
        mViewItemData.jsonData = mCellInfo.optString("data");
        mViewItemData.jsContextInject = mCellInfo.optJSONObject("context");
    }

    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public PicassoModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<PicassoModuleViewItemInterface> actionViewItems = new ArrayList<PicassoModuleViewItemInterface>();
        // Before any input is attached, this cell always reports itself, whatever the data, with
        // the new cellInfo applied.
        if (mViewItemData.input == null && mViewItemData.vcInput == null) {
            setCellInfo(cellInfo);
            actionViewItems.add(this);
        } else if (!mCellInfo.optString("data").equals(cellInfo.optString("data"))) {
            setCellInfo(cellInfo);
            actionViewItems.add(this);
        }
        return actionViewItems;
    }

    @Override
    public void setPicassoInput(PicassoInput input) {
        // Setting either input switches the diff to comparing "data".
        mViewItemData.input = input;
    }

    @Override
    public void setPicassoVCInput(PicassoVCInput vcInput) {
        mViewItemData.vcInput = vcInput;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> list = new ArrayList<PicassoModuleViewItemInterface>();
        // Returns this item alone or an empty list.
        if (mViewItemData.jsName.equals(jsName)) {
            list.add(this);
        }
        return list;
    }

    @Override
    public void setClickItemListener(ClickItemListener listener) {
        mViewItemData.clickItemListener = listener;
    }

    @Override
    public void setExposeItemListener(ExposeItemListener listener) {
        mViewItemData.exposeItemListener = listener;
    }

    @Override
    public void onExpose(int section, int row) {
        // Unlike the grid, no "index" is sent; a missing "data" or context falls back to an empty
        // object, and an expose listener must already be set.
        JSONObject viewInfo = mViewItemData.viewInfo;
        JSONObject param = new JSONObject();

        try {
            param.put("row", row);
            param.put("section", section);
            param.put("data", viewInfo.has("data")?viewInfo.opt("data"):new JSONObject());
            param.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject :new JSONObject());
        } catch (JSONException e) {
        }

        mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, param);
    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        // The identifier comes from the stored cell info; identifier must be non-null.
        String vIdentifier = mCellInfo.optString("identifier");
        if (identifier.equals(vIdentifier)) {
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        PicassoModuleHoverBottomCellItem item = null;
        try {
            // The base clone handles the cell item data; the copy then gets its own view item data
            // via clone, so its inputs and listeners can be set apart from this one's.
            item = (PicassoModuleHoverBottomCellItem) super.clone();
            if (item.mViewItemData != null) {
                item.mViewItemData = (PicassoModuleViewItemData) mViewItemData.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
