/*
 * Contract for a cell built from a JSON cell description. The cell exposes and replaces that
 * description, checks it against another one, and lists the view items that would change for a new
 * description or that use a given JS name. It can also clone itself, find a view item by
 * identifier, take the visible position range on exposure, and return its base cell data.
 */
package com.dianping.picassomodule.protocols;

import com.dianping.picassomodule.objects.PicassoModuleCellItemData;

import java.util.List;

import org.json.JSONObject;

/**
 * Description: protocol for picassomodule Cell Item
 */
public interface PicassoModuleCellItemInterface {
    public JSONObject getCellInfo();

    public void setCellInfo(JSONObject cellInfo);

    public boolean isAccordWithCellInfo(JSONObject anotherCellInfo);

    public List<PicassoModuleViewItemInterface> diffViewItemsForCellInfo(JSONObject cellInfo);

    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName);

    public PicassoModuleCellItemInterface cloneCell();

    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier);

    public void onExpose(int firstVisiblePosition, int lastVisiblePosition);

    public PicassoModuleCellItemData getCellItemData();
}
