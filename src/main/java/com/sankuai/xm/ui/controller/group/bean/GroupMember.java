package com.sankuai.xm.ui.controller.group.bean;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;

/**
 * 群成员，保存在个人数据库的group_member表中
 */
@Table(name = "group_member")
public class GroupMember {

    /**
     * Row key "gid_uid", kept in step by setGid and setUid, so one user has one row per group.
     */
    @Column(name = "member_key", primaryKey = true)
    private String memberKey;

    @Column(name = "gid")
    private long gid;

    @Column(name = "uid")
    private long uid;

    /** 成员角色，由服务端下发 */
    @Column(name = "role")
    private String role;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
        memberKey = gid + "_" + uid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
        memberKey = gid + "_" + uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
