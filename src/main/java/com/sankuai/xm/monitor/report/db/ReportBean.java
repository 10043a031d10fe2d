package com.sankuai.xm.monitor.report.db;

import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.Table;

/**
 * One queued monitoring report: an event name, its type ("ele"...), the JSON value, the priority
 * that decides when it is sent, its send status and the time it was made.
 */
@Table(name = "statistics_report")
public class ReportBean {
    @Column(name = "id", primaryKey = true, autoIncrement = true)
    public int id;

    @Column(name = "name")
    public String name;

    @Column(name = "statistics_type")
    public String type;

    @Column(name = "value")
    public String value;

    @Column(name = "priority")
    public int priority;

    @Column(name = "status")
    public int status;

    @Column(name = "time")
    public long time;
}
