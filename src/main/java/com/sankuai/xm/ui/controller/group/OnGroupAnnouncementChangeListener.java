package com.sankuai.xm.ui.controller.group;

import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;

/**
 * Notified when a group's announcement is fetched anew or marked read.
 */
public interface OnGroupAnnouncementChangeListener {
    void onGroupAnnouncementChange(long gid, GroupAnnouncement announcement);
}
