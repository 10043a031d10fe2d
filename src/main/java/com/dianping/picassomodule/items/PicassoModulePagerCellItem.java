/*
 * Keeps the view items of a paged grid cell in step with the JSON cell info it receives.
 * updateCellItemData reads the grid size, gaps, auto-loop interval and scroll style and direction,
 * then derives the width of each item. diffViewItemsForCellInfo rebuilds the full item list,
 * reusing items by identifier, and returns only the items that are new or whose data changed, plus
 * any background, mask and attach views that changed. onExpose resets the exposure record and
 * exposes the first page, and exposePage reports each later page's items once. The lookup methods
 * search the page items first and then the extra views.
 */
package com.dianping.picassomodule.items;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picassomodule.objects.PicassoModuleCellItemData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModulePagerCellItem extends PicassoModuleBaseCellItem implements Cloneable {

    /**
     * Matched against the integer "scrollDirection" in cell info by ordinal, so 0 means Horizontal
     * and 1 means Vertical; reordering the constants changes how that value is parsed.
     */
    public enum ScrollDirection {
        Horizontal, // 默认水平滚动
        Vertical    // 垂直滚动
    }

    private int section;
    private int row;

    /**
     * Page numbers already exposed since the last onExpose; while it is null, exposePage does
     * nothing.
     */
    private Set exposedSet;

    public PicassoModulePagerCellItem(final Context context) {
        super(context);
        this.mCellItemData = new PicassoModuleCellItemData();
        this.viewItemMap = new HashMap<String, PicassoModuleViewItem>();
    }

    @Override
    public void updateCellItemData() {
        // optInt gives 0 for a missing or non-numeric key, so the clamps below turn a missing grid
        // size into one column or one row.
        colCount = mCellInfo.optInt("colCount");
        rowCount = mCellInfo.optInt("rowCount");

        if (colCount <= 0)
            colCount = 1;
        if (rowCount <= 0)
            rowCount = 1;

        xGap = mCellInfo.optInt("xGap");
        yGap = mCellInfo.optInt("yGap");

        galleryGap = mCellInfo.optInt("galleryGap");

        // Seconds become milliseconds, e.g. 2.5 gives 2500; a missing key gives NaN from
        // optDouble, and the int cast turns NaN into 0.
        autoLoopInterval = (int)(1000 * mCellInfo.optDouble("autoLoopInterval"));

        int scrollStyle, scrollDirection;
        scrollStyle = mCellInfo.optInt("scrollStyle");

        // One "scrollStyle" integer sets both isLoop and isGallery, so the two can never be true
        // together.
        if (scrollStyle == PMConstant.ScrollStyle.LoopPage.ordinal())
            isLoop = true;
        else
            isLoop = false;

        scrollDirection = mCellInfo.optInt("scrollDirection");

        if (scrollDirection == PicassoModulePagerCellItem.ScrollDirection.Vertical.ordinal())
            isVertical = true;
        else
            isVertical = false;

        if (scrollStyle == PMConstant.ScrollStyle.GalleryPage.ordinal())
            isGallery = true;
        else
            isGallery = false;

        // Item width in dp: the container width converted by px2dipCut, minus the cell margin and
        // the gaps between columns, divided with integer division; e.g. container 375, margin 30,
        // 3 columns, xGap 10 gives (375 - 30 - 20) / 3 = 108.
        int totalMargin = getCellMargin();
        totalMargin += (colCount - 1) * xGap;
        picassoViewWidth = (PMUtils.px2dipCut(mContext, PMViewUtils.getContainerWidth(mContext)) - totalMargin) / colCount;
    }

    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return this.mCellItemData;
    }

    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject newCellInfo) {
        // Holds only the items that must be rendered again, unlike the field this.viewItemList,
        // which holds every current page item.
        List<PicassoModuleViewItemInterface> viewItemList = new ArrayList<PicassoModuleViewItemInterface>();
        this.setCellInfo(newCellInfo);

        JSONArray viewInfos = this.mCellInfo.optJSONArray("viewInfos");

        // When viewInfos is missing or empty, the stored items and the background, mask and attach
        // views are left as they were, and an empty list is returned.
        if (viewInfos != null && viewInfos.length() != 0) {
            // Rebuilt in viewInfos order on every diff; exposePage maps page numbers to positions
            // in this list.
            this.viewItemList = new ArrayList<PicassoModuleViewItem>();

            for (int idx = 0; idx < viewInfos.length(); idx++) {
                JSONObject viewInfo = viewInfos.optJSONObject(idx);
                if (viewInfo != null) {
                    String viewIdentifier = viewInfo.optString("identifier");
                    PicassoModuleViewItem viewItem = null;

                    // Entries with no identifier are never found in the map, so a new item is made
                    // for them on every diff.
                    if (!TextUtils.isEmpty(viewIdentifier)) {
                        viewItem = viewItemMap.get(viewIdentifier);
                    }

                    if (viewItem == null) {
                        viewItem = createViewItemForViewInfo(viewInfo);
                        viewItemList.add(viewItem);
                    } else {
                        // data changed: rebuild the view item
                        if (!viewItem.getViewItemData().viewInfo.optString("data").equals(viewInfo.optString("data"))) {
                            viewItem = createViewItemForViewInfo(viewInfo);
                            viewItemList.add(viewItem);
                        }
                    }

                    // Reused and new items both go into the full list; only new ones are returned.
                    this.viewItemList.add(viewItem);

                    if (!TextUtils.isEmpty(viewIdentifier)) {
                        // Entries are added and never removed, so an identifier that comes back
                        // later is matched against the item last stored for it.
                        this.viewItemMap.put(viewIdentifier, viewItem);
                    }
                }
            }

            // background view
            JSONObject viewInfoForBackgroundView = this.mCellInfo.optJSONObject("backgroundViewInfo");

            final PicassoModuleViewItem diffViewItemForBackgroundView =
                    PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForBackgroundView, this.viewItemForBackgroundView);

            // A non-null result replaces the stored background item and is returned as changed; a
            // null result keeps the old one.
            if (diffViewItemForBackgroundView != null) {
                this.viewItemForBackgroundView = diffViewItemForBackgroundView;
                viewItemList.add(diffViewItemForBackgroundView);
            }

            // mask view
            JSONObject viewInfoForMaskView = this.mCellInfo.optJSONObject("maskViewInfo");

            final PicassoModuleViewItem diffViewItemForMaskView =
                    PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForMaskView, this.viewItemForMaskView);

            if (diffViewItemForMaskView != null) {
                this.viewItemForMaskView = diffViewItemForMaskView;
                viewItemList.add(diffViewItemForMaskView);
            }

            // attachview
            JSONObject viewInfoForAttachView = this.mCellInfo.optJSONObject("attachViewInfo");

            // The normal and triggered attach views are diffed from the same attachViewInfo
            // against separate stored items, and differ only in the "triggered" flag set in their
            // context.
            final PicassoModuleViewItem diffViewItemForAttachNormalView =
                    PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForAttachView, this.viewItemForNormalAttachView);

            if (diffViewItemForAttachNormalView != null) {
                this.viewItemForNormalAttachView = diffViewItemForAttachNormalView;
                setAttachViewTriggered(this.viewItemForNormalAttachView, viewInfoForAttachView, false);
                viewItemList.add(this.viewItemForNormalAttachView);
            }

            final PicassoModuleViewItem diffViewItemForAttachTriggeredView =
                    PMViewUtils.computeDiffAttachedView(this.mContext, viewInfoForAttachView, this.viewItemForTriggeredAttachView);

            if (diffViewItemForAttachTriggeredView != null) {
                this.viewItemForTriggeredAttachView = diffViewItemForAttachTriggeredView;
                setAttachViewTriggered(this.viewItemForTriggeredAttachView, viewInfoForAttachView, true);
                viewItemList.add(diffViewItemForAttachTriggeredView);
            }
        }

        return viewItemList;
    }

    /**
     * Writes triggered and subViewWidth into a copy of the view info's context object when it
     * exists, or into a new one, then uses that object as the item's injected context.
     */
    public void setAttachViewTriggered(final PicassoModuleViewItem pmViewItem, JSONObject viewInfo, boolean triggered) {
        JSONObject jsContextInject = viewInfo.optJSONObject("context");

        if (jsContextInject == null) {
            jsContextInject = new JSONObject();
        }

        try {
            // Copying through a string keeps the puts out of the context object inside viewInfo;
            // both attach views are built from that same info, so writing into it would leak one
            // view's "triggered" value into the other.
            jsContextInject = new JSONObject(jsContextInject.toString());
            jsContextInject.put("triggered", triggered);
            jsContextInject.put("subViewWidth", this.picassoViewWidth);
        } catch (Exception e) {
        }

        pmViewItem.getViewItemData().jsContextInject = jsContextInject;
    }

    /**
     * Uses picassoViewWidth as it stands now, so the width comes from the last updateCellItemData
     * call.
     */
    private PicassoModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        PicassoModuleViewItem viewItem = new PicassoModuleViewItem(viewInfo);
        viewItem.getViewItemData().viewInfo = viewInfo;
        viewItem.getViewItemData().width = this.picassoViewWidth;
        viewItem.getViewItemData().jsName = viewInfo.optString("jsName");
        viewItem.getViewItemData().jsonData = viewInfo.optString("data");
        viewItem.getViewItemData().jsContextInject = viewInfo.optJSONObject("context");
        return viewItem;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> viewItemList = new ArrayList<PicassoModuleViewItemInterface>();

        if (this.viewItemList != null) {
            for (PicassoModuleViewItem viewItem : this.viewItemList) {
                if (viewItem.getViewItemData().jsName.equals(jsName)) {
                    viewItemList.add(viewItem);
                }
            }
        }

        if (this.viewItemForBackgroundView != null && this.viewItemForBackgroundView.getViewItemData().jsName.equals(jsName)) {
            viewItemList.add(this.viewItemForBackgroundView);
        }

        if (this.viewItemForMaskView != null && this.viewItemForMaskView.getViewItemData().jsName.equals(jsName)) {
            viewItemList.add(this.viewItemForMaskView);
        }

        return viewItemList;
    }

    @Override
    public void onExpose(int section, int row) {
        this.section = section;
        this.row = row;
        exposedSet = new HashSet();
        exposePage(0);
        // mark the first page as exposed even if exposePage returned early
        exposedSet.add(0);
    }

    public void exposePage(int pageNumber) {
        // Also returns when the page was already reported, so each page is exposed at most once
        // per onExpose.
        if (exposedSet == null || exposedSet.contains(pageNumber) || colCount < 1 || rowCount < 1 || viewItemList == null)
            return;

        // Page p spans positions p*cols*rows up to but not including (p+1)*cols*rows; e.g. 2
        // columns and 2 rows make page 1 cover 4 to 7.
        int startIdx = pageNumber * colCount * rowCount;
        int endIdx = (pageNumber + 1) * colCount * rowCount;

        for (int idx = startIdx; idx < endIdx; idx++) {
            // Reaching the end of the list mid-page stops the loop, and the page is still recorded.
            if (idx >= this.viewItemList.size())
                break;
            exposeItem(idx);
        }

        exposedSet.add(pageNumber);
    }

    /**
     * Sends the item's expose listener a payload with its position in the whole list (not within
     * the page), the cell's row and section, and its data and context, then reports viewMgeInfo;
     * the item's exposeItemListener must already be set.
     */
    public void exposeItem(int idx) {
        PicassoModuleViewItem viewItem = this.viewItemList.get(idx);
        PicassoModuleViewItemData itemData = viewItem.getViewItemData();

        JSONObject viewInfo = itemData.viewInfo;

        JSONObject json = new JSONObject();
        try {
            json.put("index", idx);
            json.put("row", row);
            json.put("section", section);
            // The raw JSON value of "data" is passed as is, whether object, array or string, or an
            // empty object when the key is absent.
            json.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            json.put("context", itemData.jsContextInject != null ? itemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
            /* ignore */
        }

        viewItem.getViewItemData().exposeItemListener.onItemExpose(viewItem, itemData, json);

        JSONObject jsonViewMgeInfo = viewInfo.optJSONObject("viewMgeInfo");
        PMViewUtils.exposeView(jsonViewMgeInfo, this.mContext);
    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        PicassoModuleViewItemInterface viewItem = null;

        if (this.viewItemList != null) {
            for (PicassoModuleViewItem viewItemEach : this.viewItemList) {
                if (identifier.equals(viewItemEach.mViewItemInfo.optString("identifier"))) {
                    viewItem = viewItemEach;
                    break;
                }
            }
        }

        if (viewItem == null) {
            if (this.viewItemForBackgroundView != null && identifier.equals(this.viewItemForBackgroundView.mViewItemInfo.optString("identifier"))) {
                viewItem = this.viewItemForBackgroundView;
            } else if (this.viewItemForMaskView != null && identifier.equals(this.viewItemForMaskView.mViewItemInfo.optString("identifier"))) {
                viewItem = this.viewItemForMaskView;
            } else if (this.viewItemForNormalAttachView != null && identifier.equals(this.viewItemForNormalAttachView.mViewItemInfo.optString("identifier"))) {
                viewItem = this.viewItemForNormalAttachView;
            } else if (this.viewItemForTriggeredAttachView != null && identifier.equals(this.viewItemForTriggeredAttachView.mViewItemInfo.optString("identifier"))) {
                viewItem = this.viewItemForTriggeredAttachView;
            }
        }
        return viewItem;
    }

    /**
     * Width of each item in dp, set by updateCellItemData and also injected as "subViewWidth" into
     * attach view contexts.
     */
    public int picassoViewWidth;
    public int colCount;
    public int rowCount;
    public int xGap;
    public int yGap;

    public int galleryGap;
    public boolean isGallery;

    public int autoLoopInterval;
    public boolean isLoop;
    public boolean isVertical;

    public ArrayList<PicassoModuleViewItem> viewItemList;
    /**
     * Maps each identifier to its item across diffs so unchanged items can be reused.
     */
    HashMap<String, PicassoModuleViewItem> viewItemMap;

    public PicassoModuleViewItem viewItemForBackgroundView;
    public PicassoModuleViewItem viewItemForMaskView;
    public PicassoModuleViewItem viewItemForNormalAttachView;
    public PicassoModuleViewItem viewItemForTriggeredAttachView;

    @Override
    public Object clone() {
        PicassoModulePagerCellItem obj = null;
        try {
            obj = (PicassoModulePagerCellItem) super.clone();
            if (this.viewItemList != null) {
                obj.viewItemList = (ArrayList<PicassoModuleViewItem>) this.viewItemList.clone();
            }
            if (this.viewItemMap != null) {
                obj.viewItemMap = (HashMap<String, PicassoModuleViewItem>) this.viewItemMap.clone();
            }
            if (obj.viewItemForBackgroundView != null) {
                obj.viewItemForBackgroundView = (PicassoModuleViewItem) this.viewItemForBackgroundView.clone();
            }
            if (obj.viewItemForMaskView != null) {
                obj.viewItemForMaskView = (PicassoModuleViewItem) this.viewItemForMaskView.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }
}
