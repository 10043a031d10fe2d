/*
 * Holds a name, a resource id and an optional tag, which stays null with the two-argument
 * constructor.
 */
package com.sankuai.xm.chatkit.panel.entity;

public class Plugin {
    public String mName;
    public int mResId;
    public Object mTag;

    public Plugin(String name, int resId) {
        mName = name;
        mResId = resId;
    }

    public Plugin(String name, int resId, Object tag) {
        mName = name;
        mResId = resId;
        mTag = tag;
    }
}
