/*
 * Keeps a module's layout state and turns string reuse identifiers into the integer view types a
 * list adapter works with. Each of the three save methods handles one kind of row (cell, header or
 * footer) in its own pair of maps: one from reuse identifier to view type, one from reuse
 * identifier to cell type. getCellType reverses the first map for a view type and then reads the
 * second, so a view type must be saved before it is looked up. Hover settings live in a separate
 * map keyed by hover type, cell type and view type.
 */
package com.dianping.picassomodule.items;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.picassomodule.objects.HoverInfo;
import com.dianping.picassomodule.utils.PMConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PicassoModuleStruct {

    /**
     * Prefixes give cell, header and footer keys distinct forms; an explicit reuseIdentifier is
     * used as is, without a prefix.
     */
    static final String PREFIX_REUSE_IDENTIFIER = "Android_RI_";
    static final String PREFIX_HEADER_REUSE_IDENTIFIER = "Android_Header_RI_";
    static final String PREFIX_FOOTER_REUSE_IDENTIFIER = "Android_Footer_RI_";
    static final String PREFIX_AUTO_INCREMENT = "AUTO_INCREMENT";

    public JSONObject moduleInfo;

    public String hoverStatusChangedCallBack;
    public boolean autoStopHover;

    public PicassoModuleHoverViewItem hoverViewItem;

    public PicassoModulePopViewItem popViewItem;

    public List<PicassoModuleSectionItem> sectionItemList;
    /**
     * Reuse identifier to view type; a new identifier receives the map's size at that moment, so
     * while entries are only added by the save methods the types run 0, 1, 2 and so on.
     */
    public Map<String, Integer> mapCellReuseIdentifierViewType;
    public Map<String, Integer> mapHeaderReuseIdentifierViewType;
    public Map<String, Integer> mapFooterReuseIdentifierViewType;

    public Map<String, Integer> mapCellReuseIdentifierCellType;
    public Map<String, Integer> mapHeaderReuseIdentifierCellType;
    public Map<String, Integer> mapFooterReuseIdentifierCellType;

    public Map<String, PicassoModuleSectionItem> sectionItemMap;
    public Map<String, HoverInfo> typeHoveInfoMap;

    public CellStatus.LoadingStatus loadingStatus;
    public CellStatus.LoadingMoreStatus loadingMoreStatus;

    /**
     * The six maps are kept as the caller's objects, not copies, so registrations made here are
     * seen by any other holder of those maps; the section and hover maps start empty.
     */
    public PicassoModuleStruct(Map<String, Integer> mapCellReuseIdentifierViewType,
                               Map<String, Integer> mapHeaderReuseIdentifierViewType,
                               Map<String, Integer> mapFooterReuseIdentifierViewType,
                               Map<String, Integer> mapCellReuseIdentifierCellType,
                               Map<String, Integer> mapHeaderReuseIdentifierCellType,
                               Map<String, Integer> mapFooterReuseIdentifierCellType) {

        this.mapCellReuseIdentifierViewType = mapCellReuseIdentifierViewType;
        this.mapHeaderReuseIdentifierViewType = mapHeaderReuseIdentifierViewType;
        this.mapFooterReuseIdentifierViewType = mapFooterReuseIdentifierViewType;
        this.mapCellReuseIdentifierCellType = mapCellReuseIdentifierCellType;
        this.mapHeaderReuseIdentifierCellType = mapHeaderReuseIdentifierCellType;
        this.mapFooterReuseIdentifierCellType = mapFooterReuseIdentifierCellType;
        this.sectionItemMap = new HashMap<>();
        this.typeHoveInfoMap = new HashMap<>();
    }

    /**
     * The key is chosen in order: a non-empty reuseIdentifier, else the prefixed identifier, else
     * an auto-increment key. Example with two cells saved and both strings empty: viewType is 2,
     * the key becomes Android_RI_AUTO_INCREMENT2, it is not yet mapped, so it is stored as 2 and 2
     * is returned. A known key keeps its old view type, while its cell type is overwritten by the
     * latest call.
     */
    public int saveCellReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
        int viewType;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                viewType = mapCellReuseIdentifierViewType.size();
                reuseIdentifier = PREFIX_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + viewType;
            } else {
                reuseIdentifier = PREFIX_REUSE_IDENTIFIER + identifier;
            }
        }
        mapCellReuseIdentifierCellType.put(reuseIdentifier, cellType);
        if (mapCellReuseIdentifierViewType.get(reuseIdentifier) != null) {
            viewType = mapCellReuseIdentifierViewType.get(reuseIdentifier);
        } else {
            viewType = mapCellReuseIdentifierViewType.size();
            mapCellReuseIdentifierViewType.put(reuseIdentifier, viewType);
        }
        return viewType;
    }

    /**
     * Same steps as saveCellReuseIdentifier, applied to the header maps and header prefix.
     */
    public int saveHeaderReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
        int viewType;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                viewType = mapHeaderReuseIdentifierViewType.size();
                reuseIdentifier = PREFIX_HEADER_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + viewType;
            } else {
                reuseIdentifier = PREFIX_HEADER_REUSE_IDENTIFIER + identifier;
            }
        }
        mapHeaderReuseIdentifierCellType.put(reuseIdentifier, cellType);
        if (mapHeaderReuseIdentifierViewType.get(reuseIdentifier) != null) {
            viewType = mapHeaderReuseIdentifierViewType.get(reuseIdentifier);
        } else {
            viewType = mapHeaderReuseIdentifierViewType.size();
            mapHeaderReuseIdentifierViewType.put(reuseIdentifier, viewType);
        }
        return viewType;
    }

    /**
     * Same steps as saveCellReuseIdentifier, applied to the footer maps and footer prefix.
     */
    public int saveFooterReuseIdentifier(String identifier, String reuseIdentifier, int cellType) {
        int viewType;
        if (TextUtils.isEmpty(reuseIdentifier)) {
            if (TextUtils.isEmpty(identifier)) {
                viewType = mapFooterReuseIdentifierViewType.size();
                reuseIdentifier = PREFIX_FOOTER_REUSE_IDENTIFIER + PREFIX_AUTO_INCREMENT + viewType;
            } else {
                reuseIdentifier = PREFIX_FOOTER_REUSE_IDENTIFIER + identifier;
            }
        }
        mapFooterReuseIdentifierCellType.put(reuseIdentifier, cellType);
        if (mapFooterReuseIdentifierViewType.get(reuseIdentifier) != null) {
            viewType = mapFooterReuseIdentifierViewType.get(reuseIdentifier);
        } else {
            viewType = mapFooterReuseIdentifierViewType.size();
            mapFooterReuseIdentifierViewType.put(reuseIdentifier, viewType);
        }
        return viewType;
    }

    /**
     * HEADER and FOOTER read their own maps and any other type uses the normal-cell maps. If the
     * view type was never saved, the lookup yields null and unboxing it to int throws
     * NullPointerException.
     */
    public int getCellType(int viewType, PMConstant.DefaultCellType cellType) {
        if (cellType == PMConstant.DefaultCellType.HEADER) {
            String reuseIdentifier = getReuseIdentifierByViewType(mapHeaderReuseIdentifierViewType, viewType);
            return mapHeaderReuseIdentifierCellType.get(reuseIdentifier);
        } else if (cellType == PMConstant.DefaultCellType.FOOTER) {
            String reuseIdentifier = getReuseIdentifierByViewType(mapFooterReuseIdentifierViewType, viewType);
            return mapFooterReuseIdentifierCellType.get(reuseIdentifier);
        } else {
            String reuseIdentifier = getReuseIdentifierByViewType(mapCellReuseIdentifierViewType, viewType);
            return mapCellReuseIdentifierCellType.get(reuseIdentifier);
        }
    }

    /**
     * Linear scan over the keys; returns the first key in the map's iteration order whose view
     * type equals viewType, or null when none does.
     */
    private String getReuseIdentifierByViewType(Map<String, Integer> map, int viewType) {
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String reuseIdentifier = iterator.next();
            if (viewType == map.get(reuseIdentifier)) {
                return reuseIdentifier;
            }
        }
        return null;
    }

    public void saveHoverInfo(HoverInfo hoverInfo) {

        if (hoverInfo.cellType == null || hoverInfo.cellInfo == null) {
            return;
        }
        // The key format must match getHoverTopInfo; a later hover info with the same hover type,
        // cell type and view type replaces the earlier one.
        typeHoveInfoMap.put(hoverInfo.hoverType.name() + "_" + hoverInfo.cellType.name() + "_" + hoverInfo.viewType, hoverInfo);

        // The callback name is only replaced by a non-empty value, while autoStopHover is
        // overwritten on every save and becomes false when the key is absent.
        if(!TextUtils.isEmpty(hoverInfo.cellInfo.optString("hoverStatusChangedCallBack"))) {
            hoverStatusChangedCallBack = hoverInfo.cellInfo.optString("hoverStatusChangedCallBack");
        }
        autoStopHover = hoverInfo.cellInfo.optBoolean("autoStopHover");

    }

    public HoverInfo getHoverTopInfo(PMConstant.HoverType hoverType, int viewType, PMConstant.DefaultCellType cellType) {
        return typeHoveInfoMap.get(hoverType.name() + "_" + cellType.name() + "_" + viewType);
    }
}
