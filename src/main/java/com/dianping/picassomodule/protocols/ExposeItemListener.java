package com.dianping.picassomodule.protocols;

import com.dianping.picassomodule.objects.PicassoModuleViewItemData;

import org.json.JSONObject;

/**
 * Told when a module's view item is exposed.
 */
public interface ExposeItemListener {

    void onItemExpose(PicassoModuleViewItemInterface viewItem, PicassoModuleViewItemData data, JSONObject extraData);
}
