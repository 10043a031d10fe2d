/*
 * Builds a horizontally laid-out cell out of a list of Picasso view items and optional background,
 * mask and attach views, all read from the cell's JSON info. updateCellItemData derives the
 * per-item width from the container width, column count and gaps. diffViewItemsForCellInfo
 * rebuilds the item list, reusing items by identifier, and returns only the new or changed items.
 * onExpose and exposeItem report each exposed position once per exposure pass. An attach view is
 * held twice, as a normal and a triggered variant that differ only in their injected "triggered"
 * flag.
 */
package com.dianping.picassomodule.items;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picassomodule.objects.PicassoModuleCellItemData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloneable so a section can copy the cell before diffing it again; see clone for which references
 * end up shared.
 */
public class PicassoModuleScrollCellItem extends PicassoModuleBaseCellItem implements Cloneable {

    public PicassoModuleViewItem viewItemForBackgroundView;
    public PicassoModuleViewItem viewItemForMaskView;

    /**
     * Ordered items from "viewInfos"; a position in this list is the index used by exposeItem, and
     * the position just past its end stands for the normal attach view.
     */
    public ArrayList<PicassoModuleViewItem> viewItemList;
    public PicassoModuleViewItem viewItemForNormalAttachView;
    public PicassoModuleViewItem viewItemForTriggeredAttachView;
    /**
     * Identifier-to-item cache kept across diffs so unchanged items are reused. It is only added
     * to, never cleared, so identifiers that have left the info stay cached.
     */
    HashMap<String, PicassoModuleViewItem> viewItemMap;

    /**
     * Number of columns that share the available width; forced to at least 1 so the width division
     * never divides by zero.
     */
    public int colCount;
    public int xGap;

    /**
     * Width in dip given to every view item created after the latest updateCellItemData, and
     * injected into attach views as "subViewWidth".
     */
    public int picassoViewWidth;

    /**
     * Positions exposed automatically whenever onExpose runs; filled from outside this class.
     */
    public Set<Integer> firstScreenExposeSet;
    /**
     * Positions already reported in the current exposure pass; null until the first onExpose, so
     * exposeItem does nothing before then.
     */
    private List<Integer> exposedItems;
    /**
     * Row and section from the latest onExpose, copied into every expose payload.
     */
    private int row;
    private int section;

    public PicassoModuleScrollCellItem(Context context) {
        super(context);
        this.mCellItemData = new PicassoModuleCellItemData();
        viewItemMap = new HashMap<String, PicassoModuleViewItem>();
        firstScreenExposeSet = new HashSet<Integer>();

    }

    @Override
    public void updateCellItemData() {

        // A missing or non-positive "colCount" falls back to 1 column.
        this.colCount = this.mCellInfo.optInt("colCount");
        if (this.colCount <= 0) {
            this.colCount = 1;
        }
        this.xGap = this.mCellInfo.optInt("xGap");
        // The container width is measured in pixels and converted to dip so it matches xGap and
        // the cell margin.
        int aviableWidth = PMViewUtils.getContainerWidth(this.mContext);
        int widthAviable = PMUtils.px2dipCut(this.mContext, aviableWidth);
        // Total horizontal space not given to items: the cell margin plus one gap between each
        // pair of columns. Example: 360 dip available, margin 20, 3 columns, xGap 10 gives 20 +
        // 2*10 = 40, so each item gets (360 - 40) / 3 = 106 dip after integer division.
        int cellXgap = getCellMargin() + (colCount - 1) * this.xGap;
        this.picassoViewWidth = (widthAviable - cellXgap) / this.colCount;
    }

    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return this.mCellItemData;
    }

    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<PicassoModuleViewItemInterface> diffViewItems = new ArrayList<PicassoModuleViewItemInterface>();

        // The new info is stored before anything is read, so every lookup below uses
        // this.mCellInfo.
        this.setCellInfo(cellInfo);

        JSONArray viewInfos = this.mCellInfo.optJSONArray("viewInfos");

        // With no view infos the method returns early, leaving viewItemList and all background,
        // mask and attach views as they were.
        if (viewInfos == null || viewInfos.length() == 0) {
            return diffViewItems;
        }

        // The list is rebuilt on each diff, so its order always follows the new "viewInfos" order,
        // whether items are reused or new.
        this.viewItemList = new ArrayList<PicassoModuleViewItem>();
        for (int i = 0; i < viewInfos.length(); i++) {

            JSONObject viewInfo = viewInfos.optJSONObject(i);
            if (viewInfo == null) {
                continue;
            }

            String viewItemIdentifier = viewInfo.optString("identifier");

            PicassoModuleViewItem pmViewItem = null;
            // Only items with a non-empty identifier can be reused; items without one are created
            // fresh on every diff and always reported as changed.
            if (!TextUtils.isEmpty(viewItemIdentifier)) {
                pmViewItem = this.viewItemMap.get(viewItemIdentifier);
            }

            // An item is reported as a diff when nothing was cached for its identifier, or when
            // its "data" string differs from the cached one. Changes to other keys with identical
            // "data" keep the old item and its old width.
            if (pmViewItem == null) {
                pmViewItem = this.createViewItemForViewInfo(viewInfo);
                diffViewItems.add(pmViewItem);
            } else {
                if (!pmViewItem.getViewItemData().viewInfo.optString("data").equals(viewInfo.optString("data"))) {
                    pmViewItem = this.createViewItemForViewInfo(viewInfo);
                    diffViewItems.add(pmViewItem);
                }
            }

            // Entries that are skipped (not JSON objects) leave no gap, so later items move down
            // one position in the list.
            this.viewItemList.add(pmViewItem);
            if (!TextUtils.isEmpty(viewItemIdentifier)) {
                this.viewItemMap.put(viewItemIdentifier, pmViewItem);
            }
        }

        // 处理 backgroundView, maskView, attachView
        // **** backgroundView begin ****

        JSONObject viewInfoForBackgroundView = this.mCellInfo.optJSONObject("backgroundViewInfo");

        // When computeDiffAttachedView returns an item, it replaces the stored background view and
        // goes into the diff; when it returns null, the previous background view is kept.
        PicassoModuleViewItem backgroundDiffViewItem = PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForBackgroundView,
                this.viewItemForBackgroundView);
        if (backgroundDiffViewItem != null) {
            this.viewItemForBackgroundView = backgroundDiffViewItem;
            diffViewItems.add(backgroundDiffViewItem);
        }

        // **** backgroundView end ****

        // **** maskView begin ****

        JSONObject viewInfoForMaskView = this.mCellInfo.optJSONObject("maskViewInfo");

        PicassoModuleViewItem maskDiffViewItem = PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForMaskView,
                this.viewItemForMaskView);
        if (maskDiffViewItem != null) {
            this.viewItemForMaskView = maskDiffViewItem;
            diffViewItems.add(maskDiffViewItem);
        }

        // **** maskView end ****

        // **** AttachView begin ****

        JSONObject viewInfoForAttachView = this.mCellInfo.optJSONObject("attachViewInfo");

        // The normal and triggered attach views are computed from the same "attachViewInfo" but
        // against their own previous items, so each may change on its own.
        PicassoModuleViewItem attachDiffNormalViewItem = PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForAttachView,
                this.viewItemForNormalAttachView);
        if (attachDiffNormalViewItem != null) {
            this.viewItemForNormalAttachView = attachDiffNormalViewItem;
            // Marks this variant as not triggered and stamps the current width into its injected
            // context.
            this.setAttachViewTriggered(this.viewItemForNormalAttachView, viewInfoForAttachView, false);
            diffViewItems.add(this.viewItemForNormalAttachView);
        }

        // Second variant of the same attach info, marked as triggered.
        PicassoModuleViewItem attachDiffTriggeredViewItem = PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForAttachView,
                this.viewItemForTriggeredAttachView);
        if (attachDiffTriggeredViewItem != null) {
            this.viewItemForTriggeredAttachView = attachDiffTriggeredViewItem;
            this.setAttachViewTriggered(this.viewItemForTriggeredAttachView, viewInfoForAttachView, true);
            diffViewItems.add(attachDiffTriggeredViewItem);
        }

        // **** AttachView end ****

        return diffViewItems;
    }

    /**
     * Writes the "triggered" flag and the current item width into the injected context of an
     * attach view item. A copy of the info's "context" object is used, or a fresh one when it has none.
     */
    public void setAttachViewTriggered(PicassoModuleViewItem pmViewItem, JSONObject viewInfoForAttachView, boolean isSelected) {
        JSONObject jsContextInject = viewInfoForAttachView.optJSONObject("context");
        if (jsContextInject == null) {
            jsContextInject = new JSONObject();
        }
        try {
            // Round-tripping through a string gives each variant its own context object, so
            // setting "triggered" on one does not change the other or the shared view info. If
            // this step throws, the exception is swallowed and the original or partly filled
            // object is kept.
            jsContextInject = new JSONObject(jsContextInject.toString());
            jsContextInject.put("triggered", isSelected);
            jsContextInject.put("subViewWidth", this.picassoViewWidth);
        } catch (Exception e) {

        }

        pmViewItem.getViewItemData().jsContextInject = jsContextInject;
    }


    /**
     * Builds a new view item from one view info, copying its JS name, "data" string and "context"
     * into the item's data.
     */
    private PicassoModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        PicassoModuleViewItem pmViewItem = new PicassoModuleViewItem(viewInfo);
        pmViewItem.getViewItemData().viewInfo = viewInfo;
        // The width is fixed at creation time from picassoViewWidth, so updateCellItemData must
        // have run first for new items to get the current width.
        pmViewItem.getViewItemData().width = this.picassoViewWidth;
        pmViewItem.getViewItemData().jsName = viewInfo.optString("jsName");
        pmViewItem.getViewItemData().jsonData = viewInfo.optString("data");
        pmViewItem.getViewItemData().jsContextInject = viewInfo.optJSONObject("context");

        return pmViewItem;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> pvItems = new ArrayList<PicassoModuleViewItemInterface>();
        // Searches only the list items; background, mask and attach views are never returned here.
        for (PicassoModuleViewItem pvItem : this.viewItemList) {
            if (pvItem.getViewItemData().jsName.equals(jsName)) {
                pvItems.add(pvItem);
            }
        }

        return pvItems;
    }

    @Override
    public void onExpose(int section, int row) {
        this.section = section;
        this.row = row;
        // A fresh list starts each exposure pass, so every position may be reported again once per
        // onExpose.
        exposedItems = new ArrayList<Integer>();
        for (int pos : firstScreenExposeSet) {
            exposeItem(pos);
        }
    }

    public void exposeItem(int pos) {
        // Each position is reported at most once per pass; it is recorded before lookup, so an
        // out-of-range position is also marked as done.
        if (exposedItems == null || exposedItems.contains(pos)) {
            return;
        }
        exposedItems.add(pos);
        PicassoModuleViewItem pmViewItem = null;
        // Example with 3 list items: positions 0 to 2 map to list items, position 3 maps to the
        // normal attach view, and position 4 or above reports nothing.
        if (pos < this.viewItemList.size()) {
            pmViewItem = this.viewItemList.get(pos);
        } else if (pos == this.viewItemList.size()) {
            pmViewItem = this.viewItemForNormalAttachView;
        }

        if (pmViewItem != null) {
            PicassoModuleViewItemData data = pmViewItem.getViewItemData();
            JSONObject viewInfo = data.viewInfo;
            JSONObject params = new JSONObject();

            try {
                params.put("index", pos);
                params.put("row", row);
                params.put("section", section);
                // The payload falls back to empty objects for a missing "data" or injected
                // context, so the listener always gets both keys.
                params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                params.put("context", data.jsContextInject != null ? data.jsContextInject : new JSONObject());
            } catch (JSONException e) {
            }
            // The item's expose listener gets the item, its data and the payload built above.
            pmViewItem.getViewItemData().exposeItemListener.onItemExpose(pmViewItem, data, params);

            // A separate exposure report is sent through PMViewUtils using the item's
            // "viewMgeInfo", which may be absent.
            JSONObject jsonViewMgeInfo = viewInfo.optJSONObject("viewMgeInfo");
            PMViewUtils.exposeView(jsonViewMgeInfo, mContext);
        }

    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        PicassoModuleViewItem result = null;
        // List items are searched first and the first match wins. After that come the background,
        // mask, normal attach and triggered attach views, in that order.
        for (PicassoModuleViewItem item : this.viewItemList) {
            if (identifier.equals(item.mViewItemInfo.optString("identifier"))) {
                result = item;
                return result;
            }
        }
        if (this.viewItemForBackgroundView != null && identifier.equals(viewItemForBackgroundView.mViewItemInfo.optString("identifier"))) {
            result = viewItemForBackgroundView;
        } else if (this.viewItemForMaskView != null && identifier.equals(viewItemForMaskView.mViewItemInfo.optString("identifier"))) {
            result = viewItemForMaskView;
        } else if (this.viewItemForNormalAttachView != null && identifier.equals(viewItemForNormalAttachView.mViewItemInfo.optString("identifier"))) {
            result = viewItemForNormalAttachView;
        } else if (this.viewItemForTriggeredAttachView != null && identifier.equals(viewItemForTriggeredAttachView.mViewItemInfo.optString("identifier"))) {
            result = viewItemForTriggeredAttachView;
        }
        return result;
    }

    @Override
    public Object clone() {
        PicassoModuleScrollCellItem scrollCellItem = null;
        try {
            // super.clone copies the fields; the list and map are then copied so the clone's list
            // can change on its own, but the item objects inside them stay shared.
            scrollCellItem = (PicassoModuleScrollCellItem) super.clone();
            if (this.viewItemList != null) {
                scrollCellItem.viewItemList = (ArrayList<PicassoModuleViewItem>) this.viewItemList.clone();
            }
            if (this.viewItemMap != null) {
                scrollCellItem.viewItemMap = (HashMap<String, PicassoModuleViewItem>) this.viewItemMap.clone();
            }

            // Only the background and mask views are cloned as items. The attach views,
            // firstScreenExposeSet and exposedItems stay shared with the original.
            if (scrollCellItem.viewItemForBackgroundView != null) {
                scrollCellItem.viewItemForBackgroundView = (PicassoModuleViewItem) this.viewItemForBackgroundView.clone();
            }
            if (scrollCellItem.viewItemForMaskView != null) {
                scrollCellItem.viewItemForMaskView = (PicassoModuleViewItem) this.viewItemForMaskView.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            scrollCellItem = null;
        }

        // Returns null when cloning is refused, so callers must handle a null copy.
        return scrollCellItem;
    }

}
