/*
 * Maps one group's announcement to a row of group_announcement for TinyORM, keyed by gid.
 * GroupController fills the stamp from the server's cts value and clears the read mark when the
 * stamp changes.
 */
package com.sankuai.xm.ui.controller.group.bean;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;

/**
 * 群公告，每个群一条，保存在个人数据库的group_announcement表中
 */
@Table(name = "group_announcement")
public class GroupAnnouncement {

    /**
     * As the primary key, it makes insertOrUpdate replace the group's earlier announcement instead
     * of adding a row.
     */
    @Column(name = "gid", primaryKey = true)
    private long gid;

    @Column(name = "content")
    private String content;

    /** 公告更新时间 */
    @Column(name = "stamp")
    private long stamp;

    /** 本人是否已读 */
    @Column(name = "is_read")
    private boolean read;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
