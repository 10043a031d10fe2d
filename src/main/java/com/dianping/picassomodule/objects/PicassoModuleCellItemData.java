/*
 * Base cell data holding a view type and a hover flag; clone gives a shallow copy of both fields.
 */
package com.dianping.picassomodule.objects;

/**
 * Description: picassomodule cell item' base data
 */
public class PicassoModuleCellItemData implements Cloneable {
    public int viewType;
    public boolean isHover = false;

    public Object clone() throws CloneNotSupportedException {
        return (PicassoModuleCellItemData) super.clone();
    }
}
