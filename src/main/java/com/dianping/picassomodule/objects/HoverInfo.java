/*
 * Groups a cell's JSON description with its hover type, default cell type and view type.
 */
package com.dianping.picassomodule.objects;

import com.dianping.picassomodule.utils.PMConstant;

import org.json.JSONObject;

public class HoverInfo {
    public JSONObject cellInfo;
    public PMConstant.HoverType hoverType;
    public PMConstant.DefaultCellType cellType;
    public int viewType;
}
