/*
 * Lays out a grid cell: each entry in the cell's "viewInfos" array becomes a view item with an
 * equal share of the container width, plus optional background and mask items.
 * diffViewItemsForCellInfo applies new cell info, reuses items whose identifier and "data" string
 * are unchanged, and returns only the new or rebuilt items for rendering. viewItemList keeps the
 * current order for exposure and lookup, while viewItemMap remembers items by identifier across
 * diffs. Lookups by jsName or identifier search the list first, then the background, then the
 * mask.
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModuleGridCellItem extends PicassoModuleBaseCellItem implements Cloneable {

    /*
    这里需要拼接的信息有
    picassoView
    宽度
    backgroundColor
    maskColor
    cell的选择方式
     */

    public static final int SEPARATOR_LINE_STYLE_NONE = 0;
    public static final int SEPARATOR_LINE_STYLE_AVERAGE = 1;
    public static final int SEPARATOR_LINE_STYLE_AUTO = 2;
    public static final int SEPARATOR_LINE_STYLE_AUTO_INCLUDE_BLANK = 3;

    /**
     * Hides the base class field of the same name; both are set to the constructor's context.
     */
    Context mContext;
    public com.dianping.picassomodule.items.PicassoModuleViewItem viewItemForMaskView;
    public com.dianping.picassomodule.items.PicassoModuleViewItem viewItemForBackgroundView;
    public int xGap;
    public int yGap;
    public int colCount;
    public int selectionStyle;
    public int separatorLineStyle;
    public String separatorLineColor;
    public ArrayList<com.dianping.picassomodule.items.PicassoModuleViewItem> viewItemList;
    /**
     * Items keyed by non-empty identifier; diffs only add or replace entries, so items from
     * earlier diffs stay here even after they leave viewInfos.
     */
    HashMap<String, com.dianping.picassomodule.items.PicassoModuleViewItem> viewItemMap;
    /**
     * Per-column width computed in updateCellItemData and copied into each newly created view
     * item.
     */
    public int picassoViewWidth;

    public PicassoModuleGridCellItem(Context context) {
        super(context);
        mContext = context;
        mCellItemData = new PicassoModuleCellItemData();
        viewItemMap = new HashMap<String, com.dianping.picassomodule.items.PicassoModuleViewItem>();
        viewItemList = new ArrayList<com.dianping.picassomodule.items.PicassoModuleViewItem>();
    }

    @Override
    public void updateCellItemData() {
        // Fields are refreshed only for a positive colCount; for 0 or a missing key every previous
        // value, picassoViewWidth included, is kept.
        colCount = mCellInfo.optInt("colCount");
        if (colCount > 0) {
            xGap = mCellInfo.optInt("xGap");
            yGap = mCellInfo.optInt("yGap");
            selectionStyle = mCellInfo.optInt("gridSelectionStyle");
            separatorLineStyle = mCellInfo.optInt("gridSeparatorLineStyle");
            separatorLineColor = mCellInfo.optString("gridSeparatorLineColor");

            // Holds left plus right margins, as returned by getCellMargin.
            int leftMargin = getCellMargin();
            int allGap = (colCount - 1) * xGap;
            int allSpace = leftMargin + allGap;
            int cellWidth = PMUtils.px2dipCut(mContext, com.dianping.picassomodule.utils.PMViewUtils.getContainerWidth(mContext)) - allSpace;
            // Example: container 375 after conversion, margins 15 and 15, colCount 3, xGap 10:
            // allSpace = 30 + 20 = 50, cellWidth = 325, and integer division gives 108, dropping
            // the remainder.
            picassoViewWidth = cellWidth / colCount;
        }
    }

    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<PicassoModuleViewItemInterface> actionViewItems = new ArrayList<>();
        // Applying the cell info first recomputes picassoViewWidth, so items created below get the
        // current width.
        setCellInfo(cellInfo);
        JSONArray viewInfoArray = mCellInfo.optJSONArray("viewInfos");
        // With no view infos the method returns early and viewItemList keeps the items from the
        // previous diff.
        if (viewInfoArray == null || viewInfoArray.length() == 0) {
            return actionViewItems;
        }
        // A fresh list is rebuilt in viewInfos order; entries that are not JSON objects are
        // skipped.
        viewItemList = new ArrayList<com.dianping.picassomodule.items.PicassoModuleViewItem>();
        for (int i = 0; i < viewInfoArray.length(); i++) {
            JSONObject viewInfo = viewInfoArray.optJSONObject(i);
            if (viewInfo == null) {
                continue;
            }
            String identifier = viewInfo.optString("identifier");
            PicassoModuleViewItem existItem = null;
            // Items without an identifier can never be reused, so they are recreated and reported
            // on every diff.
            if (!TextUtils.isEmpty(identifier)) {
                existItem = viewItemMap.get(identifier);
            }
            if (existItem == null) {
                existItem = createViewItemForViewInfo(viewInfo);
                actionViewItems.add(existItem);
            } else {
                JSONObject existItemViewInfo = existItem.getViewItemData().viewInfo;
                String existItemViewInfoData = existItemViewInfo.optString("data");
                String newItemViewInfoData = viewInfo.optString("data");
                // Reuse needs the same identifier and the same "data" string. Example: a stored
                // item "a" with data "x" and new infos a/"x" and b/"y" return only b, while
                // viewItemList becomes [a, b].
                if (!existItemViewInfoData.equals(newItemViewInfoData)) {
                    existItem = createViewItemForViewInfo(viewInfo);
                    actionViewItems.add(existItem);
                }
            }
            viewItemList.add(existItem);
            if (!TextUtils.isEmpty(identifier)) {
                viewItemMap.put(identifier, existItem);
            }
        }
        
        JSONObject backgroundInfo = mCellInfo.optJSONObject("backgroundViewInfo");
        // A non-null result replaces the stored background item and is reported; null keeps the
        // current one.
        PicassoModuleViewItem backgroundViewItem = com.dianping.picassomodule.utils.PMViewUtils
                .computeDiffAttachedView(mContext, backgroundInfo, viewItemForBackgroundView);
        if (backgroundViewItem != null) {
            viewItemForBackgroundView = backgroundViewItem;
            actionViewItems.add(backgroundViewItem);
        }
    

        // The mask view follows the same replace-and-report rule as the background.
        JSONObject maskInfo = mCellInfo.optJSONObject("maskViewInfo");
        PicassoModuleViewItem maskViewItem = com.dianping.picassomodule.utils.PMViewUtils
                .computeDiffAttachedView(mContext, maskInfo, viewItemForMaskView);
        if (maskViewItem != null) {
            viewItemForMaskView = maskViewItem;
            actionViewItems.add(maskViewItem);
        }

        return actionViewItems;
    }

    /**
     * The viewInfo goes to the constructor and is also copied into the item data with its jsName,
     * "data" string and "context" object; width is fixed at the picassoViewWidth current at
     * creation.
     */
    private PicassoModuleViewItem createViewItemForViewInfo(JSONObject viewInfo) {
        PicassoModuleViewItem viewItem = new PicassoModuleViewItem(viewInfo);
        viewItem.getViewItemData().viewInfo = viewInfo;
        viewItem.getViewItemData().width = picassoViewWidth;
        viewItem.getViewItemData().jsName = viewInfo.optString("jsName");
        viewItem.getViewItemData().jsonData = viewInfo.optString("data");
        viewItem.getViewItemData().jsContextInject = viewInfo.optJSONObject("context");
        return viewItem;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> actionViewItems = new ArrayList<PicassoModuleViewItemInterface>();
        for (com.dianping.picassomodule.items.PicassoModuleViewItem viewItem : viewItemList) {
            if (viewItem.getViewItemData().jsName.equals(jsName)) {
                actionViewItems.add(viewItem);
            }
        }
        if (viewItemForBackgroundView != null && viewItemForBackgroundView.getViewItemData().jsName.equals(jsName)) {
            actionViewItems.add(viewItemForBackgroundView);
        }
        if (viewItemForMaskView != null && viewItemForMaskView.getViewItemData().jsName.equals(jsName)) {
            actionViewItems.add(viewItemForMaskView);
        }
        return actionViewItems;
    }

    @Override
    public void onExpose(int section, int row) {
        // Each grid item is reported with its list position as "index"; a missing "data" or
        // context becomes an empty object. Each item needs an expose listener set before this
        // runs.
        for (int i = 0; i < viewItemList.size(); i++) {
            PicassoModuleViewItem viewItem = viewItemList.get(i);
            PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();
            JSONObject viewInfo = viewItemData.viewInfo;
            JSONObject param = new JSONObject();

            try {
                param.put("index", i);
                param.put("row", row);
                param.put("section", section);
                param.put("data", viewInfo.has("data")?viewInfo.opt("data"):new JSONObject());
                param.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject :new JSONObject());
            } catch (JSONException e) {
            }

            viewItem.getViewItemData().exposeItemListener.onItemExpose(viewItem, viewItemData, param);
            JSONObject viewMgeInfo = viewInfo.optJSONObject("viewMgeInfo");
            // The item's optional "viewMgeInfo" is passed on as well, and may be null.
            PMViewUtils.exposeView(viewMgeInfo, mContext);
        }
    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        com.dianping.picassomodule.items.PicassoModuleViewItem result = null;
        for (com.dianping.picassomodule.items.PicassoModuleViewItem viewItem : viewItemList) {
            String vIdentifier = viewItem.mViewItemInfo.optString("identifier");
            if (identifier.equals(vIdentifier)) {
                result = viewItem;
                break;
            }
        }
        if (result == null) {
            if (viewItemForBackgroundView != null) {
                if (identifier.equals(viewItemForBackgroundView.mViewItemInfo.optString("identifier"))) {
                    result = viewItemForBackgroundView;
                }
            }
        }
        if (result == null) {
            if (viewItemForMaskView != null) {
                if (identifier.equals(viewItemForMaskView.mViewItemInfo.optString("identifier"))) {
                    result = viewItemForMaskView;
                }
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        PicassoModuleGridCellItem picassoGridCell = null;
        try {
            // The base clone has already given the copy its own cell item data.
            picassoGridCell = (PicassoModuleGridCellItem) super.clone();
            if (viewItemList != null) {
                // List and map get their own shallow copies, so membership changes stay separate
                // while the contained view items are shared; the background and mask items are
                // cloned individually below.
                picassoGridCell.viewItemList = (ArrayList<com.dianping.picassomodule.items.PicassoModuleViewItem>) viewItemList.clone();
            }
            if(viewItemMap != null) {
                picassoGridCell.viewItemMap = (HashMap<String, PicassoModuleViewItem>) viewItemMap.clone();
            }
            if (viewItemForBackgroundView != null) {
                picassoGridCell.viewItemForBackgroundView = (PicassoModuleViewItem) viewItemForBackgroundView.clone();
            }
            if (picassoGridCell.viewItemForMaskView != null) {
                picassoGridCell.viewItemForMaskView = (PicassoModuleViewItem) viewItemForMaskView.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return picassoGridCell;
    }

}
