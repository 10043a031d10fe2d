package com.sankuai.xm.ui.controller.group;

import com.sankuai.xm.ui.controller.group.bean.GroupMember;

import java.util.List;

/**
 * Notified with a group's member list after it is fetched from the server.
 */
public interface OnGroupMemberChangeListener {
    void onGroupMemberChange(long gid, List<GroupMember> members);
}
