/*
 * Keeps two view items for a tab button, both built from the same group JSON, one for the normal
 * state and one for the selected state, and picks between them by the isSelected flag. The
 * constructor fills both items from that JSON, and they differ only in the "selected" value
 * injected into each item's JS context. Width updates, diffing and lookup by JS name treat the
 * pair together. clone replaces both items in the copy with the results of their own clone()
 * calls.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:  maintain tab button's two view item status ---- normal/selected
 */
public class PicassoModuleTabButtonData implements Cloneable {
    public boolean isSelected;
    public PicassoModuleViewItem viewItemForNormalStatus;
    public PicassoModuleViewItem viewItemForSelectedStatus;
    public JSONObject mViewItemInfo;

    public PicassoModuleTabButtonData(JSONObject groupInfo) {
        mViewItemInfo = groupInfo;
        viewItemForNormalStatus = new PicassoModuleViewItem(groupInfo);
        viewItemForSelectedStatus = new PicassoModuleViewItem(groupInfo);
        setViewItemData(viewItemForNormalStatus, false);
        setViewItemData(viewItemForSelectedStatus, true);
    }

    /**
     * Puts the group JSON, its "jsName" and its "data" into the item's data; a missing key gives
     * an empty string.
     */
    public void setViewItemData(PicassoModuleViewItem viewItem, boolean isSelected) {
        viewItem.getViewItemData().viewInfo = mViewItemInfo;
        viewItem.getViewItemData().jsName = mViewItemInfo.optString("jsName");
        viewItem.getViewItemData().jsonData = mViewItemInfo.optString("data");
        JSONObject jsContext = mViewItemInfo.optJSONObject("context");
        // Each call works on its own object (a copy of "context" when present), so each item keeps
        // its own selected value.
        if (jsContext == null) {
            jsContext = new JSONObject();
        }
        try {
            jsContext = new JSONObject(jsContext.toString());
            jsContext.put("selected", isSelected);// add extra field selected
        } catch (Exception e) {

        }
        viewItem.getViewItemData().jsContextInject = jsContext;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Only the flag set by setSelected decides which item is current; nothing is rebuilt when the
     * flag changes.
     */
    public PicassoModuleViewItem getCurrentViewItem() {
        return isSelected ? viewItemForSelectedStatus : viewItemForNormalStatus;
    }

    /**
     * Sets the same width on both items, so switching state keeps the layout width.
     */
    public void setRecommendViewWidth(int width) {
        viewItemForNormalStatus.getViewItemData().width = width;
        viewItemForSelectedStatus.getViewItemData().width = width;
    }

    /**
     * Returns both items every time, normal first, without comparing them.
     */
    public List<PicassoModuleViewItemInterface> diffViewItems() {
        List<PicassoModuleViewItemInterface> list = new ArrayList<>();
        list.add(viewItemForNormalStatus);
        list.add(viewItemForSelectedStatus);

        return list;
    }

    /**
     * Compares each item's jsName exactly; both get the same jsName at construction, so the list
     * normally holds both items or neither.
     */
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> list = new ArrayList<>();
        if (viewItemForNormalStatus.getViewItemData().jsName.equals(jsName)) {
            list.add(viewItemForNormalStatus);
        }
        if (viewItemForSelectedStatus.getViewItemData().jsName.equals(jsName)) {
            list.add(viewItemForSelectedStatus);
        }
        return list;
    }

    /**
     * Reads "identifier" from each item's mViewItemInfo and checks the normal item first; a null
     * identifier throws NullPointerException.
     */
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        if (viewItemForNormalStatus != null && identifier.equals(viewItemForNormalStatus.mViewItemInfo.optString("identifier"))) {
            return viewItemForNormalStatus;
        } else if (viewItemForSelectedStatus != null && identifier.equals(viewItemForSelectedStatus.mViewItemInfo.optString("identifier"))) {
            return viewItemForSelectedStatus;
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the flag and the mViewItemInfo reference, so the copy shares the
        // group JSON with the original.
        PicassoModuleTabButtonData copy = (PicassoModuleTabButtonData) super.clone();
        if (copy.viewItemForNormalStatus != null)
            copy.viewItemForNormalStatus = (PicassoModuleViewItem) viewItemForNormalStatus.clone();
        if (copy.viewItemForSelectedStatus != null)
            copy.viewItemForSelectedStatus = (PicassoModuleViewItem) viewItemForSelectedStatus.clone();
        return copy;
    }
}
