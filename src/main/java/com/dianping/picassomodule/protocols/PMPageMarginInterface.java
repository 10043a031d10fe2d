package com.dianping.picassomodule.protocols;

import android.graphics.Rect;

/**
 * Description: provide PicassoModuleAgent's cellcollection page margin for its holo recover
 */
public interface PMPageMarginInterface {
    /**
     * Each side of the returned Rect is one side of the page margin.
     */
    public Rect getPageMargin();
}
