/*
 * Models a cell that acts as its own single view item, drawn from the entire cell info at the
 * container width minus both side margins. updateCellItemData, run from setCellInfo, copies the
 * cell info into the view item data; diffViewItemsForCellInfo decides whether this item needs
 * rendering. Inputs and listeners arrive through the setters, and once either input is present the
 * diff compares "data" strings instead of always reporting.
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

public class PicassoModuleHoverTopCellItem extends PicassoModuleBaseCellItem
        implements PicassoModuleViewItemInterface, Cloneable {

    /**
     * Data used for rendering; viewInfo is the same JSON object held in mCellInfo.
     */
    private PicassoModuleViewItemData mViewItemData;

    public PicassoModuleHoverTopCellItem(Context context) {
        super(context);
        mViewItemData = new PicassoModuleViewItemData();
    }

    @Override
    public void updateCellItemData() {
        mViewItemData.viewInfo = mCellInfo;
        int leftMargin = getCellMargin();
        // Example: a converted container width of 400 with side margins 20 and 10 leaves a width
        // of 370.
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
        // While neither input is attached, the cell is always reported, and the incoming cellInfo
        // is stored.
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
        // Either input being non-null makes the diff compare "data".
        mViewItemData.input = input;
    }

    @Override
    public void setPicassoVCInput(PicassoVCInput vcInput) {
        mViewItemData.vcInput = vcInput;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> list = new ArrayList<PicassoModuleViewItemInterface>();
        // The result holds this item when jsName matches, else it is empty.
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
        // No "index" key is sent; absent "data" or context becomes an empty object, and the expose
        // listener has to be set before this is called.
        JSONObject viewInfo = mViewItemData.viewInfo;
        JSONObject param = new JSONObject();

        try {
            param.put("row", row);
            param.put("section", section);
            param.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            param.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
        }
        mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, param);
    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        // Compares against the identifier in the stored cell info; identifier must be non-null.
        String vIdentifier = mCellInfo.optString("identifier");
        if (identifier.equals(vIdentifier)) {
            return this;
        }
        return null;
    }

    @Override
    public Object clone() {
        PicassoModuleHoverTopCellItem item = null;
        try {
            // Cell item data is already copied by the base clone; the view item data is cloned
            // here so the copy's inputs and listeners stay separate.
            item = (PicassoModuleHoverTopCellItem) super.clone();
            if (item.mViewItemData != null) {
                item.mViewItemData = (PicassoModuleViewItemData) mViewItemData.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
