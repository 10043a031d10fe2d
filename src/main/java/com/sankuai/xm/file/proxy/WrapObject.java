/*
 * Mutable holder through which proxy methods hand back a parsed result alongside their returned
 * error.
 */
package com.sankuai.xm.file.proxy;

public class WrapObject<T> {
    private T mObject;

    public WrapObject() {
        mObject = null;
    }

    public WrapObject(T object) {
        mObject = object;
    }

    public T getObject() {
        return mObject;
    }

    public void setObject(T object) {
        mObject = object;
    }
}
