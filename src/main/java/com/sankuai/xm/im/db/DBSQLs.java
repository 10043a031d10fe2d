package com.sankuai.xm.im.db;

public class DBSQLs {
    /**
     * Fill %s with a table name. This adds an integer channel column whose default is 0.
     */
    public static final String ALERT_ADD_CHANNEL = "alter table %s add COLUMN channel integer default 0";
}
