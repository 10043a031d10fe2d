package com.sankuai.xm.ui.controller.group;

/**
 * Notified when the server reports that the group itself changed.
 */
public interface OnGroupStatusChangeListener {
    void onGroupStatusChange(long gid);
}
