/*
 * Single-method callback that receives a group id through onGVCardChange.
 */
package com.sankuai.xm.ui.controller.group;

public interface OnGroupVCardChangeListener {
    void onGVCardChange(long gid);
}
