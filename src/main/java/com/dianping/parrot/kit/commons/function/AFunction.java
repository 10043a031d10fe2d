/*
 * Holds the shared state of an IFunction (display name, remote icon path, JS view-controller name,
 * ordering and display flags) in mutable fields with plain accessors. Subclasses supply the
 * default icon, the listener and getType. By default an item is not shown, has order 0, has no new
 * marker or pop, is never always shown, and generate returns null.
 */
package com.dianping.parrot.kit.commons.function;

import com.dianping.parrot.kit.commons.interfaces.IFunction;

public abstract class AFunction implements IFunction {

    boolean isShow;
    String name;
    String remoterIcon;
    protected String jsVCName;
    /**
     * Stays -1 until setType is called; the subclasses here return their own constant from getType
     * instead of this field.
     */
    protected int type = -1;
    int order;
    protected boolean isShowNew = false;
    protected boolean hasPop = false;

    /**
     * defName becomes the initial name; setName can replace it later.
     */
    public AFunction(String defName) {
        this.name = defName;
    }

    public String getJsVCName() {
        return jsVCName;
    }

    @Override
    public void setJsVcName(String vcName) {
        this.jsVCName = vcName;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setRemoterIcon(String path) {
        this.remoterIcon = path;
    }

    @Override
    public String getRemoteIcon() {
        return remoterIcon;
    }

    @Override
    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void loadResource() {

    }


    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean isAlwaysShow() {
        return false;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public IFunction generate() {
        return null;
    }

    @Override
    public boolean isShowNew() {
        return isShowNew;
    }

    public void setIsShowNew(boolean isShowNew) {
        this.isShowNew = isShowNew;
    }

    @Override
    public boolean isShowPop() {
        return hasPop;

    }

    public void setHasPop(boolean hasPop) {
        this.hasPop = hasPop;

    }

}
