/*
 * Turns one section's JSON info into a header cell, a footer cell and an ordered list of body
 * cells, and returns the view items that changed. Body cells are reused by identifier from the
 * previous update, cloned first and kept only while they still accord with their new info;
 * otherwise a cell class is chosen from the converted cell type. Every cell gets a view type from
 * the injected ReuseIdentifierManager, which must be set before updating, and top or bottom hover
 * cells are also registered with it as hover info. findPicassoViewItemByIdentifier searches the
 * body, header and footer cells in that order, and clone copies every cell through cloneCell.
 */
package com.dianping.picassomodule.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dianping.picassomodule.objects.HoverInfo;
import com.dianping.picassomodule.protocols.PicassoModuleCellItemInterface;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloneable so a whole section, with copies of its cells, can be kept apart from later updates.
 */
public class PicassoModuleSectionItem implements Cloneable {
    protected Context mContext;
    public JSONObject sectionInfo;

    public float sectionHeaderHeight;
    public float sectionFooterHeight;

    public PicassoModuleCellItemInterface headerCellItem;
    public Drawable headerBackgroundColor;

    public PicassoModuleCellItemInterface footerCellItem;
    public Drawable footerBackgroundColor;

    public List<PicassoModuleCellItemInterface> cellItemList;
    /**
     * Body cells by identifier from the last update. It is replaced as a whole at the end of each
     * full update, so cells whose identifier has left the info are dropped.
     */
    Map<String, PicassoModuleCellItemInterface> cellItemMap;

    /**
     * Supplies view types and stores hover info; it has no default, so setReuseIdentifierManager
     * must be called before updateSectionItemAndGetDiffViewItems.
     */
    private ReuseIdentifierManager mReuseIdentifierManager;
    public int linkType;
    public String sectionIndexTitle;

    public PicassoModuleSectionItem(Context aContext) {
        mContext = aContext;
        cellItemMap = new HashMap<String, PicassoModuleCellItemInterface>();
    }

    public List<PicassoModuleViewItemInterface> updateSectionItemAndGetDiffViewItems() {

        // The body list is rebuilt every time. New identifiers go into a separate map so lookups
        // in this pass still see the previous cells.
        this.cellItemList = new ArrayList<PicassoModuleCellItemInterface>();
        Map<String, PicassoModuleCellItemInterface> newCellItemMap = new HashMap<String, PicassoModuleCellItemInterface>();

        List<PicassoModuleViewItemInterface> diffCellItems = new ArrayList<PicassoModuleViewItemInterface>();

        // Header and footer are handled before the body cells, so their diff items come first in
        // the result.
        addSectionHeader(diffCellItems);
        addSectionFooter(diffCellItems);

        JSONArray cellInfos = this.sectionInfo.optJSONArray("cellInfos");
        // With no "cellInfos" the method returns after the header and footer, leaving the body
        // list empty but cellItemMap unchanged.
        if (cellInfos == null || cellInfos.length() == 0) {
            return diffCellItems;
        }

        for (int i = 0; i < cellInfos.length(); i++) {
            JSONObject cellInfo = cellInfos.optJSONObject(i);
            if (cellInfo == null) {
                continue;
            }
            String cellInfoIdentifier = cellInfo.optString("identifier");
            // The raw "type" and "scrollStyle" are merged into one view cell type, which picks the
            // cell class and is checked below against the view cell type enum.
            int viewCellType = PMUtils.changeCellType(cellInfo.optInt("type"), cellInfo.optInt("scrollStyle"));
            PicassoModuleCellItemInterface cellItem = null;
            if (!TextUtils.isEmpty(cellInfoIdentifier)) {
                cellItem = cellItemMap.get(cellInfoIdentifier);
                if (cellItem != null) {
                    // The cached cell is cloned before it is diffed, so the previous cell object,
                    // which a cloned section may still hold, is not changed by this update.
                    cellItem = cellItem.cloneCell();
                }
            }
            // A new cell is made when nothing is cached or the cached cell no longer accords with
            // its info; either way the cell is diffed against the info below.
            if (cellItem == null || !cellItem.isAccordWithCellInfo(cellInfo)) {
                cellItem = createCellItemForCellInfo(viewCellType, cellInfo);
            }
            diffCellItems.addAll(cellItem.diffViewItemsForCellInfo(cellInfo));

            // The view type comes from the manager, keyed by identifier and "reuseIdentifier", and
            // is stored on the cell.
            int viewType = mReuseIdentifierManager.saveCellReuseIdentifier(cellInfo.optString("identifier"),
                    cellInfo.optString("reuseIdentifier"), viewCellType);
            // isHover is decided from the raw "type" against the cell type enum: hover-top cells,
            // and tab cells with "enableHover", are hover cells.
            if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == cellInfo.optInt("type")
                    || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == cellInfo.optInt("type") && cellInfo
                    .optBoolean("enableHover"))) {
                cellItem.getCellItemData().isHover = true;
            } else {
                cellItem.getCellItemData().isHover = false;
            }
            cellItem.getCellItemData().viewType = viewType;

            this.cellItemList.add(cellItem);
            if (!TextUtils.isEmpty(cellInfoIdentifier)) {
                newCellItemMap.put(cellInfoIdentifier, cellItem);
            }
            // Hover info uses the converted view cell type instead: hover-top, or tab with
            // "enableHover", is saved as a top hover, and hover-bottom as a bottom hover.
            if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal()
                    || (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() && cellInfo
                    .optBoolean("enableHover"))) {
                saveHoverInfo(PMConstant.HoverType.TOP, cellInfo, viewType, PMConstant.DefaultCellType.CELL);
            }
            if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                saveHoverInfo(PMConstant.HoverType.BOTTOM, cellInfo, viewType, PMConstant.DefaultCellType.CELL);
            }
        }
        // The swap happens only after all cells are processed, so identifiers missing from the new
        // info are forgotten.
        this.cellItemMap = newCellItemMap;
        return diffCellItems;
    }

    private void addSectionHeader(List<PicassoModuleViewItemInterface> diffCellItems) {
        addSectionHeaderOrFooter(diffCellItems, this.headerCellItem, "headerCellInfo");
    }

    private void addSectionFooter(List<PicassoModuleViewItemInterface> diffCellItems) {
        addSectionHeaderOrFooter(diffCellItems, this.footerCellItem, "footerCellInfo");
    }

    /**
     * Shared by header and footer; the key passed in decides which field is cleared or set and
     * which manager method gives the view type.
     */
    private void addSectionHeaderOrFooter(List<PicassoModuleViewItemInterface> diffCellItems,
                                          PicassoModuleCellItemInterface headerFooterCell, String headerOrFooterKey) {
        JSONObject headerOrFooterCellInfo = this.sectionInfo.optJSONObject(headerOrFooterKey);
        // A missing header or footer info removes the existing header or footer cell.
        if (headerOrFooterCellInfo == null) {
            if ("headerCellInfo" == headerOrFooterKey) {
                this.headerCellItem = null;
            } else if ("footerCellInfo" == headerOrFooterKey) {
                this.footerCellItem = null;
            }
        } else {
            int viewCellType = PMUtils.changeCellType(headerOrFooterCellInfo.optInt("type"), headerOrFooterCellInfo.optInt("scrollStyle"));
            // An existing header or footer cell is diffed again while it still matches its info;
            // otherwise a new one is created.
            if (headerFooterCell == null || !headerFooterCell.isAccordWithCellInfo(headerOrFooterCellInfo)) {
                // Unlike body cells, an existing header or footer cell is diffed in place and not
                // cloned first.
                headerFooterCell = createCellItemForCellInfo(viewCellType, headerOrFooterCellInfo);
            }
            diffCellItems.addAll(headerFooterCell.diffViewItemsForCellInfo(headerOrFooterCellInfo));

            if ("headerCellInfo" == headerOrFooterKey) {
                // The identifiers are read back from the cell's own info, which is the info just
                // passed to it.
                headerFooterCell.getCellItemData().viewType = mReuseIdentifierManager.saveHeaderReuseIdentifier(headerFooterCell.getCellInfo().optString("identifier"),
                        headerFooterCell.getCellInfo().optString("reuseIdentifier"), viewCellType);
                if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == headerOrFooterCellInfo.optInt("type")
                        || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == headerOrFooterCellInfo.optInt("type") && headerOrFooterCellInfo
                        .optBoolean("enableHover"))) {
                    headerFooterCell.getCellItemData().isHover = true;
                } else {
                    headerFooterCell.getCellItemData().isHover = false;
                }
                this.headerCellItem = headerFooterCell;
                if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal()
                        || (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() && headerOrFooterCellInfo
                        .optBoolean("enableHover"))) {
                    // Hover info for a header is tagged as HEADER so the manager can tell it apart
                    // from body cells.
                    saveHoverInfo(PMConstant.HoverType.TOP, headerOrFooterCellInfo, headerFooterCell.getCellItemData().viewType,
                            PMConstant.DefaultCellType.HEADER);
                }
                if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                    saveHoverInfo(PMConstant.HoverType.BOTTOM, headerOrFooterCellInfo, headerFooterCell.getCellItemData().viewType,
                            PMConstant.DefaultCellType.HEADER);
                }
            } else if ("footerCellInfo" == headerOrFooterKey) {
                headerFooterCell.getCellItemData().viewType = mReuseIdentifierManager.saveFooterReuseIdentifier(headerFooterCell.getCellInfo().optString("identifier"),
                        headerFooterCell.getCellInfo().optString("reuseIdentifier"), viewCellType);
                if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeHoverTop.ordinal() == headerOrFooterCellInfo.optInt("type")
                        || (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == headerOrFooterCellInfo.optInt("type") && headerOrFooterCellInfo
                        .optBoolean("enableHover"))) {
                    headerFooterCell.getCellItemData().isHover = true;
                } else {
                    headerFooterCell.getCellItemData().isHover = false;
                }
                this.footerCellItem = headerFooterCell;
                if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal()
                        || (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() && headerOrFooterCellInfo
                        .optBoolean("enableHover"))) {
                    // Footer hover info uses the same top/bottom rules as the header but is tagged
                    // as FOOTER.
                    saveHoverInfo(PMConstant.HoverType.TOP, headerOrFooterCellInfo, headerFooterCell.getCellItemData().viewType,
                            PMConstant.DefaultCellType.FOOTER);
                }
                if (viewCellType == PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal()) {
                    saveHoverInfo(PMConstant.HoverType.BOTTOM, headerOrFooterCellInfo, headerFooterCell.getCellItemData().viewType,
                            PMConstant.DefaultCellType.FOOTER);
                }
            }
        }
    }

    private void saveHoverInfo(PMConstant.HoverType hoverType, JSONObject cellInfo, int viewType,
                               PMConstant.DefaultCellType cellType) {
        // Bundles the hover type, cell info, view type and cell kind into one HoverInfo and hands
        // it to the manager.
        HoverInfo hoverTopInfo = new HoverInfo();
        hoverTopInfo.hoverType = hoverType;
        hoverTopInfo.cellInfo = cellInfo;
        hoverTopInfo.viewType = viewType;
        hoverTopInfo.cellType = cellType;
        mReuseIdentifierManager.saveHoverInfo(hoverTopInfo);
    }

    /**
     * Maps a converted view cell type to its cell class; any type not listed, including unknown
     * values, becomes a normal cell. The new cell gets its info at once.
     */
    private PicassoModuleCellItemInterface createCellItemForCellInfo(int cellType, JSONObject mCellinfo) {
        PicassoModuleCellItemInterface cellItem;
        if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeGrid.ordinal() == cellType) {
            cellItem = new PicassoModuleGridCellItem(this.mContext);
        } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeTab.ordinal() == cellType) {
            cellItem = new PicassoModuleTabCellItem(this.mContext);
        } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop.ordinal() == cellType) {
            cellItem = new PicassoModuleHoverTopCellItem(this.mContext);
        } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom.ordinal() == cellType) {
            cellItem = new PicassoModuleHoverBottomCellItem(this.mContext);
        } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal.ordinal() == cellType) {
            cellItem = new PicassoModuleScrollCellItem(this.mContext);
        } else if (PMConstant.PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager.ordinal() == cellType) {
            cellItem = new PicassoModulePagerCellItem(this.mContext);
        } else {
            cellItem = new PicassoModuleNormalCellItem(this.mContext);
        }
        cellItem.setCellInfo(mCellinfo);

        return cellItem;
    }

    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        PicassoModuleViewItemInterface pmViewItem = null;
        // The first body cell with a match wins; the header and footer are searched only when no
        // body cell matches, header before footer.
        for (PicassoModuleCellItemInterface item : this.cellItemList) {
            pmViewItem = item.findPicassoViewItemByIdentifier(identifier);
            if (pmViewItem != null) {
                return pmViewItem;
            }
        }
        if (pmViewItem == null && this.headerCellItem != null) {
            pmViewItem = this.headerCellItem.findPicassoViewItemByIdentifier(identifier);
        }

        if (pmViewItem == null && this.footerCellItem != null) {
            pmViewItem = this.footerCellItem.findPicassoViewItemByIdentifier(identifier);
        }

        return pmViewItem;
    }

    public void setReuseIdentifierManager(ReuseIdentifierManager aReuseIdentifierManager) {
        this.mReuseIdentifierManager = aReuseIdentifierManager;
    }

    /**
     * Implemented by the owner of the sections. Each save method returns the int view type to
     * store on the cell, and hover infos are collected through saveHoverInfo.
     */
    public interface ReuseIdentifierManager {
        int saveCellReuseIdentifier(String identifier, String aReuseIdentifier, int viewCellType);

        int saveHeaderReuseIdentifier(String identifier, String aReuseIdentifier, int viewCellType);

        int saveFooterReuseIdentifier(String identifier, String aReuseIdentifier, int viewCellType);

        void saveHoverInfo(HoverInfo hoverInfo);
    }

    @Override
    public Object clone() {
        PicassoModuleSectionItem sectionItem = null;
        try {

            // super.clone shares sectionInfo, the context and the reuse manager with the original;
            // only the cells are copied below.
            sectionItem = (PicassoModuleSectionItem) super.clone();
            if (this.headerCellItem != null) {
                sectionItem.headerCellItem = this.headerCellItem.cloneCell();
            }
            if (this.footerCellItem != null) {
                sectionItem.footerCellItem = this.footerCellItem.cloneCell();
            }
            // Every body cell is copied with cloneCell, so updating the copy does not touch the
            // original's cells.
            List<PicassoModuleCellItemInterface> newCellItemList = new ArrayList<PicassoModuleCellItemInterface>();
            if (this.cellItemList != null && this.cellItemList.size() > 0) {
                for (PicassoModuleCellItemInterface cellItem : this.cellItemList) {
                    PicassoModuleCellItemInterface newCellItem = cellItem.cloneCell();
                    newCellItemList.add(newCellItem);
                }
            }
            sectionItem.cellItemList = newCellItemList;
            // Map entries are cloned separately from the list, so in the copy the list and the map
            // hold different objects for the same identifier.
            Map<String, PicassoModuleCellItemInterface> newCellItemMap = new HashMap<String, PicassoModuleCellItemInterface>();
            if (this.cellItemMap != null && this.cellItemMap.size() > 0) {
                for (String key : this.cellItemMap.keySet()) {
                    PicassoModuleCellItemInterface cellItem = this.cellItemMap.get(key);
                    PicassoModuleCellItemInterface newCellItem = cellItem.cloneCell();
                    newCellItemMap.put(key, newCellItem);
                }
            }
            sectionItem.cellItemMap = newCellItemMap;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            sectionItem = null;
        }

        // Null when cloning is refused.
        return sectionItem;
    }
}
