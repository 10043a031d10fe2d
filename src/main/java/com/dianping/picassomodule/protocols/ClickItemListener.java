package com.dianping.picassomodule.protocols;

import com.dianping.picassomodule.objects.PicassoModuleViewItemData;

import org.json.JSONObject;

/**
 * Told when a module's view item is clicked.
 */
public interface ClickItemListener {

    void onItemClick(PicassoModuleViewItemInterface viewItem, PicassoModuleViewItemData data, JSONObject clickData);
}
