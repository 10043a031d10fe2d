/*
 * Models a tab bar cell: it reads tab settings from the cell JSON, turns each entry of viewInfos
 * into a tab button, and reports tab exposure. updateCellItemData parses sizes, colours and
 * indexes, computes the width offered to new buttons, and records the list position each tab
 * anchors to. diffViewItemsForCellInfo then rebuilds the button list, reusing cached buttons by
 * identifier so that only new buttons contribute view items. Lookups by JS name or identifier
 * search the buttons first and then the background and tab items, and onExpose stores the position
 * that exposeItem reports for each tab.
 */
package com.dianping.picassomodule.items;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picassomodule.objects.PicassoModuleCellItemData;
import com.dianping.picassomodule.objects.PicassoModuleTabButtonData;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModuleTabCellItem extends PicassoModuleBaseCellItem implements Cloneable {
    /**
     * selectIndex takes this value when the JSON has no selectIndex key.
     */
    public static final int SELECT_INDEX_NO_EXIST = -1;
    public List<String> buttonTitles;
    public String titleColor;
    public String selectedTitleColor;
    public String slideBarColor;

    public int textSize;
    public int initialSelectedIndex;
    public int selectIndex;
    public int slideBarHeight;
    public int slideBarWidth;
    public int tabWidth;
    public int tabHeight;
    public int xGap;
    /**
     * Width handed to each tab button created in diffViewItemsForCellInfo.
     */
    public int picassoViewWidth;

    /**
     * Position last passed to onExpose and reported by exposeItem; both are 0 before the first
     * call.
     */
    private int section;
    private int row;

    public PicassoModuleViewItem viewItemForBackgroundView;

    public PicassoModuleViewItem viewItemForTab;
    public ArrayList<PicassoModuleTabButtonData> tabButtonList;
    /**
     * Caches tab buttons by identifier across diffs, so a repeated identifier reuses its button
     * instead of producing new view items.
     */
    HashMap<String, PicassoModuleTabButtonData> tabButtonMap;

    /**
     * Maps the string of section followed by row to the tab's position in viewInfos.
     */
    public HashMap<String, Integer> sectionRowToIndexMap;
    public ArrayList<CellInfo> targetCells;
    /**
     * Tab positions exposed again on every onExpose.
     */
    public Set<Integer> firstScreenExposeSet;
    public boolean needExposeReset;

    public boolean enableHover;//是否开启hover
    public int hoverOffset;//吸顶偏移

    /**
     * Anchor row values that point at a section header or footer rather than a normal row.
     */
    private static final int ROW_HEADER = -1;
    private static final int ROW_FOOTER = -2;
    /**
     * Slide bar height or width used when the JSON leaves that key out.
     */
    private static final int DEFAULT_TAB_DIMENSION = -1;

    public PicassoModuleTabCellItem(Context context) {
        super(context);
        mCellItemData = new PicassoModuleCellItemData();
        buttonTitles = new ArrayList<>();
        tabButtonMap = new HashMap<>();
        sectionRowToIndexMap = new HashMap<>();
        viewItemForTab = new PicassoModuleViewItem(mCellInfo);
        targetCells = new ArrayList<>();
        firstScreenExposeSet = new HashSet<>();
        needExposeReset=false;
    }

    @Override
    public void updateCellItemData() {
        // tabConfigs, when present, replaces the titles read from buttonTitles.
        buttonTitles = PMUtils.changeJsonArrayToList(mCellInfo.optJSONArray("buttonTitles"));
        if (mCellInfo.has("tabConfigs")) {
            buttonTitles = PMUtils.getTabConfigsTitle(mCellInfo);
        }
        textSize = mCellInfo.optInt("textSize");
        titleColor = mCellInfo.optString("titleColor");
        selectedTitleColor = mCellInfo.optString("selectedTitleColor");
        tabHeight = mCellInfo.optInt("tabHeight");
        xGap = mCellInfo.optInt("xGap");
        slideBarColor = mCellInfo.optString("slideBarColor");
        if (!mCellInfo.has("slideBarHeight")) {
            slideBarHeight = DEFAULT_TAB_DIMENSION;
        } else {
            slideBarHeight = mCellInfo.optInt("slideBarHeight");
            // Read in dp and stored in pixels; the same holds for slideBarWidth below.
            slideBarHeight = ViewUtils.dip2px(mContext, slideBarHeight);
        }
        if (!mCellInfo.has("slideBarWidth")) {
            slideBarWidth = DEFAULT_TAB_DIMENSION;
        } else {
            slideBarWidth = mCellInfo.optInt("slideBarWidth");
            slideBarWidth = ViewUtils.dip2px(mContext, slideBarWidth);
        }
        initialSelectedIndex = mCellInfo.optInt("initialSelectedIndex");
        if (mCellInfo.has("selectIndex")) {
            selectIndex = mCellInfo.optInt("selectIndex");
        } else {
            selectIndex = SELECT_INDEX_NO_EXIST;
        }

        enableHover = mCellInfo.optBoolean("enableHover");
        hoverOffset = mCellInfo.optInt("hoverOffset");

        // An explicit tabWidth is used directly; otherwise the width is split evenly. Example with
        // a 375 dp container, getCellMargin() of 30, three titles and xGap 10: margin 30 + 2 * 10
        // = 50, and (375 - 50) / 3 = 108 in integer division. With neither tabWidth nor titles,
        // picassoViewWidth keeps its previous value.
        if (mCellInfo.has("tabWidth")) {
            tabWidth = mCellInfo.optInt("tabWidth");
            picassoViewWidth = tabWidth;
        } else if (buttonTitles.size() > 0) {
            int totalMargin = getCellMargin();
            totalMargin += (buttonTitles.size() - 1) * xGap;
            picassoViewWidth = (ViewUtils.px2dip(mContext, PMViewUtils.getContainerWidth(mContext)) - totalMargin) / buttonTitles.size();
        }

        viewItemForTab.getViewItemData().viewInfo = mCellInfo;

        //获取目标Cell
        updateAnchorMap();
    }

    /**
     * Rebuilds targetCells from each viewInfos entry that has an anchorIndexPath;
     * sectionRowToIndexMap is only added to here, so keys from earlier calls remain.
     */
    private void updateAnchorMap() {
        targetCells = new ArrayList<>();
        JSONArray tabViewInfoArray = mCellInfo.optJSONArray("viewInfos");
        if (tabViewInfoArray == null || tabViewInfoArray.length() == 0) {
            return;
        }
        for (int i = 0; i < tabViewInfoArray.length(); i++) {
            JSONObject tabViewInfo = tabViewInfoArray.optJSONObject(i);
            if (tabViewInfo == null) {
                continue;
            }
            JSONObject objAnchorIndexPath = tabViewInfo.optJSONObject("anchorIndexPath");
            if (objAnchorIndexPath == null) {
                continue;
            }
            // A missing section or row reads as 0.
            int section = objAnchorIndexPath.optInt("section");
            int row = objAnchorIndexPath.optInt("row");
            // For section 2 and row 3 the key is "23" and maps to i, the entry's position in
            // viewInfos, which counts skipped entries too.
            String sectionRow = String.valueOf(section) + row;
            sectionRowToIndexMap.put(sectionRow, i);
            CellType cellType;
            // Row -1 targets the section header, -2 its footer, and any other row a normal cell.
            if (row == ROW_HEADER) {
                cellType = CellType.HEADER;
            } else if (row == ROW_FOOTER) {
                cellType = CellType.FOOTER;
            } else {
                cellType = CellType.NORMAL;
            }
            CellInfo cellInfo = new CellInfo(section, row, cellType);
            targetCells.add(cellInfo);
        }

    }

    /**
     * True once any anchor has been recorded in sectionRowToIndexMap.
     */
    public boolean isAnchorTab() {
        return sectionRowToIndexMap.size()>0;
    }

    @Override
    public PicassoModuleCellItemData getCellItemData() {
        return mCellItemData;
    }

    @Override
    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo) {
        List<PicassoModuleViewItemInterface> diffViewItems = new ArrayList<>();
        // The tab item comes first in the result whenever it exists, added before setCellInfo
        // replaces the cell JSON.
        if (viewItemForTab != null) {
            diffViewItems.add(viewItemForTab);
        }
        setCellInfo(cellInfo);
        JSONObject viewInfoForBackgroundView = mCellInfo.optJSONObject("backgroundViewInfo");
        // A non-null result replaces the stored background item and is reported as changed.
        PicassoModuleViewItem backgroundDiffViewItem = PMViewUtils.computeDiffAttachedView(mContext, viewInfoForBackgroundView, viewItemForBackgroundView);
        if (backgroundDiffViewItem != null) {
            viewItemForBackgroundView = backgroundDiffViewItem;
            diffViewItems.add(backgroundDiffViewItem);
        }
        JSONArray viewInfos = mCellInfo.optJSONArray("viewInfos");
        // With no viewInfos the method returns here and tabButtonList keeps its previous contents.
        if (viewInfos == null || viewInfos.length() == 0) {
            return diffViewItems;
        }

        // Rebuilt in viewInfos order, skipping entries that are not JSON objects.
        tabButtonList = new ArrayList<>();
        for (int i = 0; i < viewInfos.length(); i++) {
            JSONObject viewInfo = viewInfos.optJSONObject(i);
            if (viewInfo == null) {
                continue;
            }
            String cellIdentifier = viewInfo.optString("identifier");
            PicassoModuleTabButtonData tabButtonData = null;
            if (!TextUtils.isEmpty(cellIdentifier)) {
                tabButtonData = tabButtonMap.get(cellIdentifier);
            }

            // Only new buttons, those without an identifier or not yet cached, get the current
            // picassoViewWidth and add their view items to the diff; cached buttons are reused
            // unchanged.
            if (tabButtonData == null) {
                tabButtonData = new PicassoModuleTabButtonData(viewInfo);
                tabButtonData.setRecommendViewWidth(picassoViewWidth);
                diffViewItems.addAll(tabButtonData.diffViewItems());
            }

            tabButtonList.add(tabButtonData);
            if (!TextUtils.isEmpty(cellIdentifier)) {
                tabButtonMap.put(cellIdentifier, tabButtonData);
            }
        }
        return diffViewItems;
    }

    @Override
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> list = new ArrayList<>();
        for (PicassoModuleTabButtonData tabButtonData : tabButtonList != null ? tabButtonList : new ArrayList<PicassoModuleTabButtonData>()) {
            list.addAll(tabButtonData.viewItemsForJSName(jsName));
        }
        if (viewItemForBackgroundView != null && viewItemForBackgroundView.getViewItemData().jsName.equals(jsName)) {
            list.add(viewItemForBackgroundView);
        }
        return list;
    }

    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        for (PicassoModuleTabButtonData tabButton : tabButtonList != null ? tabButtonList : new ArrayList<PicassoModuleTabButtonData>()) {
            PicassoModuleViewItemInterface viewItem = tabButton.findPicassoViewItemByIdentifier(identifier);
            if (viewItem != null) {
                return viewItem;
            }
        }
        if (viewItemForBackgroundView != null && identifier.equals(viewItemForBackgroundView.mViewItemInfo.optString("identifier"))) {
            return viewItemForBackgroundView;
        } else if (viewItemForTab != null && identifier.equals(viewItemForTab.mViewItemInfo.optString("identifier"))) {
            return viewItemForTab;
        }
        return null;
    }

    @Override
    public Object clone() {
        PicassoModuleTabCellItem item = null;
        try {
            item = (PicassoModuleTabCellItem) super.clone();
            if (item.tabButtonList != null && item.tabButtonList.size() > 0) {
                item.tabButtonList = (ArrayList<PicassoModuleTabButtonData>) tabButtonList.clone();
            }
            if (item.tabButtonMap != null && item.tabButtonMap.size() > 0) {
                item.tabButtonMap = (HashMap<String, PicassoModuleTabButtonData>) tabButtonMap.clone();
            }
            if (item.sectionRowToIndexMap != null && item.sectionRowToIndexMap.size() > 0) {
                item.sectionRowToIndexMap = (HashMap<String, Integer>) sectionRowToIndexMap.clone();
            }
            if (item.viewItemForTab != null) {
                item.viewItemForTab = (PicassoModuleViewItem) viewItemForTab.clone();
            }
            if (item.viewItemForBackgroundView != null) {
                item.viewItemForBackgroundView = (PicassoModuleViewItem) viewItemForBackgroundView.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public void onExpose(int section, int row) {
        this.section=section;
        this.row = row;
        needExposeReset=true;
        for(int pos:firstScreenExposeSet){
            exposeItem(pos);
        }
    }

    /**
     * position must be a valid index into tabButtonList; a null or empty list makes this a no-op.
     */
    public void exposeItem(int position) {
        if (tabButtonList == null || tabButtonList.size() <= 0) {
            return;
        }
        PicassoModuleViewItem viewItem = tabButtonList.get(position).viewItemForNormalStatus;
        PicassoModuleViewItemData viewItemData = viewItem.getViewItemData();
        JSONObject viewInfo = viewItemData.viewInfo;
        // Missing data or JS context become empty objects; a JSONException is caught and the
        // listener still runs with whatever was put so far.
        JSONObject params = new JSONObject();
        try {
            params.put("index", position);
            params.put("row", row);
            params.put("section", section);
            params.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            params.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {

        }
        // Needs the normal-status view item's exposeItemListener to be set; the view's
        // viewMgeInfo, which may be null, then goes to PMViewUtils.exposeView.
        viewItem.getViewItemData().exposeItemListener.onItemExpose(viewItem, viewItemData, params);
        JSONObject jsonViewMgeInfo = viewInfo.optJSONObject("viewMgeInfo");
        PMViewUtils.exposeView(jsonViewMgeInfo, mContext);
    }

}
