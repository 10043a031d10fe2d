package com.sankuai.xm.im.db.bean;

import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.im.message.bean.SyncRead;

/**
 * 已读同步表 sync_read 的一行, 以会话键为键
 */
@Table(name = "sync_read")
public class DBSyncRead extends SyncRead {
}
